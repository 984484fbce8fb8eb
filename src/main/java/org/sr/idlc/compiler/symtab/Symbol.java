package org.sr.idlc.compiler.symtab;

import org.sr.djcc.engine.util.TreeNode;

/**
 * A named symbol of the IDL compiler, with the documentation comment written before it.
 */
public class Symbol extends org.sr.djcc.engine.symtab.Symbol
{
	private String documentation;

	public Symbol(int type, String name)
	{
		super(type, name);
	}

	/**
	 * A link to symbol; it carries the name of its target.
	 */
	public Symbol(Symbol symbol)
	{
		super(symbol);
		// The link takes its target's name, so it is found under that name.
		name = symbol.getName();
	}

	public String getDocumentation()
	{
		return documentation;
	}

	public void setDocumentation(String documentation)
	{
		this.documentation = documentation;
	}

	/**
	 * A symbol that stands in a symbol tree holds the given one in its scope there.
	 */
	protected void addToScope(Symbol symbol)
	{
		// A symbol outside any tree has no node, and the call then does nothing.
		if (getNode() != null)
		{
			symbol.setNode(new TreeNode<Symbol>(getNode(), symbol));
		}
	}
}
