package org.sr.idlc.compiler.sym;

/**
 * A member of a class, with its default value if it has one.
 */
public class MemberSym extends VariableSym
{
	/**
	 * The class this member belongs to; null until setClass is called after construction.
	 */
	private ClassSym classSymbol;

	public MemberSym(String name)
	{
		super(5, name);
	}

	/**
	 * Set separately from the constructor, which takes only the name.
	 */
	public void setClass(ClassSym classSymbol)
	{
		this.classSymbol = classSymbol;
	}
}
