/*
 * Keeps symbols in a tree of scopes, and each symbol holds its own node so a lookup can start from
 * any symbol. Name lookups walk from a scope up through its ancestors and check only the direct
 * children at each level, so the nearest scope wins. The tree's current node is both the default
 * parent for new symbols and the default scope for the no-argument lookups; addSymbolNode moves it
 * and addSymbol does not. A name-to-type map is kept apart from the tree.
 */
package org.sr.djcc.engine.symtab;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.sr.djcc.engine.compiler.Compiler;
import org.sr.djcc.engine.util.Tree;
import org.sr.djcc.engine.util.TreeNode;

public class SymbolTree<S extends Symbol> extends Tree<S>
{
	private Map<String,S> types = new HashMap<String,S>();
	
	private static final long serialVersionUID = 0;
	
	public SymbolTree()
	{
	}
	
	/**
	 * Attaches sym as a child of the current node and leaves current where it is.
	 */
	public void addSymbol(S sym)
	{
		sym.setNode(leaf(sym));
	}
	
	/**
	 * parent must already be in the tree, because its node is the attachment point.
	 */
	public void addSymbol(S parent, S sym)
	{
		TreeNode<S> node = parent.getNode();
		TreeNode<S> leaf = leaf(node, sym);
		sym.setNode(leaf);
	}
	
	/**
	 * Attaches sym under the current node and makes it the new current, so later addSymbol calls
	 * nest inside it.
	 */
	public void addSymbolNode(S sym)
	{
		sym.setNode(node(sym));
	}
	
	public void addSymbolNode(S parent, S sym)
	{
		TreeNode<S> parentnode = parent.getNode();
		sym.setNode(node(parentnode, sym));
	}
	
	public void removeSymbol(S sym)
	{	
		TreeNode<S> node = sym.getNode();
		remove(node);
	}
	
	/**
	 * Index 0 is always taken because remove detaches each child from this live list, which
	 * shrinks until it is empty.
	 */
	public void removeChildren(S symbol)
	{	
		TreeNode<S> node = symbol.getNode();
		List<TreeNode<S>> children = node.getChildren();
		
		while(!children.isEmpty())
		{
			remove(children.get(0));
		}
	}
	
	public List<S> visibleNodes(int type)
	{
		return visibleNodes(current.data, type);
	}
	
	/**
	 * Collects the direct children of the symbol's node, then those of each ancestor up to the
	 * root, so nearer scopes come first. Links are returned unresolved. With no symbol, as at the
	 * root, the list is empty.
	 */
	public List<S> visibleNodes(S symbol, int type)
	{
		List<S> nodes = new Vector<S>();
		
		if(symbol == null)
		{
			return nodes;
		}
		
		TreeNode<S> parent = symbol.getNode();
		
		while(parent != null)
		{
			for(int i = 0; i < parent.childrenSize(); i++)
			{
				TreeNode<S> node = parent.getChild(i);
				
				S sym = node.getData();
				
				if( type == Symbol.ANY || sym.isType(type) )
				{
					nodes.add(sym);
				}
			}
			parent = parent.parent;
		}
		
		return nodes;
	}
	
	public S visibleNode(int type, String name)
	{	
		return visibleNode(current.data, type, name);
	}
	
	/**
	 * Links are resolved before matching, so a link child is found by its target's type and name.
	 * For example, searching from B in root > A > B checks B's children, then A's, then the
	 * root's, and returns the first match.
	 */
	@SuppressWarnings("unchecked")
	public S visibleNode(S symbol, int type, String name)
	{		
		if(symbol == null)
		{
			return null;
		}
		
		TreeNode<S> parent = symbol.getNode();
		
		while(parent != null)
		{
			for(int i = 0; i < parent.childrenSize(); i++)
			{
				TreeNode<S> node = parent.getChild(i);
				
				S sym = node.getData();
				
				if(sym.isType(Symbol.LINK))
				{
					sym = (S)sym.getLinkedSymbol();
				}
				
				if( sym.equals(type, name) )
				{
					return sym;
				}
			}
			parent = parent.parent;
		}
		
		return null;
	}
	
	public S findDescendant(int type, String name)
	{	
		return findDescendant(current.data, type, name);
	}
	
	/**
	 * Only direct children are searched, not deeper levels, and links are not followed; a link
	 * without a name of its own matches nothing.
	 */
	public S findDescendant(S symbol, int type, String name)
	{	
		if(symbol == null)
		{
			return null;
		}
		
		TreeNode<S> parent = symbol.getNode();
		
		for(int i = 0; i < parent.childrenSize(); i++)
		{
			TreeNode<S> node = parent.getChild(i);
			
			S sym = node.getData();
			
			if( sym.getName() != null && sym.equals(type, name) )
			{
				return sym;
			}
		}
		
		return null;
	}
	
	/**
	 * Only direct children are returned, and the list is empty when the symbol has no node yet.
	 */
	public List<S> getDescendants(S symbol)
	{
		return getDescendants(symbol, Symbol.ANY);
	}
	
	public List<S> getDescendants(S symbol, int type)
	{
		List<S> nodes = new Vector<S>();
		
		TreeNode<S> parent = symbol.getNode();
		
		if(parent == null)
		{
			return nodes;
		}
		
		for(int i = 0; i < parent.childrenSize(); i++)
		{
			TreeNode<S> node = parent.getChild(i);
			
			S sym = node.getData();
			
			if( type == Symbol.ANY || sym.isType(type) )
			{
				nodes.add(sym);
			}
		}
		
		return nodes;
	}
	
	public String getSymbolPath()
	{
		return getSymbolPath(getCurrentSymbol());
	}
	
	/**
	 * Walks from the symbol up to the root, whose data is null, putting each name in front with a
	 * "/" after it: for root > A > B the path of B is "A/B/".
	 */
	public String getSymbolPath(S symbol)
	{
		String path = "";
		TreeNode<S> node = symbol.getNode();
		
		while(node.data != null)
		{
			S sym = node.data;
			path = sym.getName() + "/" + path;
			node = node.parent;
		}
		
		return path;
	}
	
	public String getSymbolByPath(String path)
	{
		TreeNode<S> node = getRoot();
		
		while(node.data != null)
		{
			S sym = node.data;
			path = sym.getName() + "/" + path;
			node = node.parent;
		}
		
		return path;
	}
	
	/**
	 * After null, current is null, so the no-argument lookups and getCurrentSymbol need a new
	 * current to be set first.
	 */
	public void setCurrentSymbol(S symbol)
	{
		if(symbol != null)
		{
			TreeNode<S> node = symbol.getNode();
			setCurrent(node);
		}
		else
		{
			setCurrent(null);
		}
	}
	
	public S getCurrentSymbol()
	{
		return current.data;
	}
	
	/**
	 * Kept apart from the tree; a second type with the same name replaces the first.
	 */
	public void addType(String name, S type)
	{
		types.put(name, type);
	}
	
	public S findType(String name)
	{
		return types.get(name);
	}
	
	public void print()
	{
		printNode(root, 0);
	}
	
	public void print(TreeNode<S> node)
	{
		printNode(node, 0);
	}
	
	/**
	 * A link returns before its children are visited, so neither it nor its subtree is printed.
	 * The root's null data is not printed, but indent is still raised, so top-level symbols start
	 * at one space.
	 */
	private void printNode(TreeNode<S> node, int indent)
	{
		S symbol = node.getData();
		
		if(symbol != null)
		{
			if(symbol.isLinked())
			{
				return;
			}
			
			for(int i = 0; i < indent; i++)
			{
				Compiler.out.print(" ");
			}
			Compiler.out.println(symbol.getName());
		}
		
		indent++;
		
		List<TreeNode<S>> children = node.getChildren();
		
		for(int i = 0; i < children.size(); i++)
		{
			TreeNode<S> child = children.get(i);
			printNode(child, indent);
		}
		
		indent--;
	}
}
