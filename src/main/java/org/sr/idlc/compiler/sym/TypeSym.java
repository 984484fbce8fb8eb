package org.sr.idlc.compiler.sym;

import org.sr.idlc.compiler.symtab.Symbol;

/**
 * A named type: a basic type, or a class through ClassSym.
 */
public class TypeSym extends Symbol
{
	public static final int TYPE = 4;

	public TypeSym(String name)
	{
		super(TYPE, name);
	}

	/**
	 * For subclasses that need a type code other than TYPE.
	 */
	protected TypeSym(int type, String name)
	{
		super(type, name);
	}
}
