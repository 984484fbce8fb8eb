/*
 * Symbols carry an int type and a name, plus a back pointer to the tree node that holds them,
 * which the symbol tree sets when it adds the symbol. A link symbol, made by the copy-style
 * constructor, has no name of its own and points at another symbol instead.
 */
package org.sr.djcc.engine.symtab;

import org.sr.djcc.engine.util.TreeNode;

public class Symbol
{
	protected int type;
	protected String name;
	
	private TreeNode<Symbol> node;
	
	private Symbol linkedSymbol = null;
	
	/**
	 * The negative kinds have two uses: ANY is a wildcard in equals(int, String) and in the tree's
	 * type filters, and LINK marks symbols that stand for another symbol.
	 */
	public static final int ANY = -1;
	public static final int VARIABLE = -2;
	public static final int LINK = -3;
	
	public Symbol(int type)
	{
		this.type = type;
	}
	
	public Symbol(int type, String name)
	{
		this.type = type;
		this.name = name;
	}
	
	public Symbol(Symbol symbol)
	{
		type = LINK;
		linkedSymbol = symbol;
	}
	
	public boolean equals(int type, String name) 
	{
		return (this.type == type || type == ANY) && this.name.compareTo(name) == 0;
	}
	
	public boolean equals(String name)
	{
		return this.name.compareTo(name) == 0;
	}
	
	public boolean equals(Symbol symbol)
	{
		return name.compareTo(symbol.name) == 0;
	}
	
	public boolean isType(int type)
	{
		return this.type == type;
	}
	
	public boolean isLinked()
	{
		return type == LINK;
	}
	
	public int getType()
	{
		return type;
	}
	
	public String getName()
	{
		return name;
	}
	
	public Symbol getLinkedSymbol()
	{
		return linkedSymbol;
	}
	
	@SuppressWarnings("unchecked")
	public <S extends Symbol> TreeNode<S> getNode()
	{
		return (TreeNode<S>)(TreeNode<?>)node;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public <S extends Symbol> void setNode(TreeNode<S> node)
	{
		this.node = (TreeNode<Symbol>)(TreeNode<?>)node; // ugly code!
	}
}
