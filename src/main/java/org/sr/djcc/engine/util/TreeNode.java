/*
 * A tree node holding data, a parent pointer and a vector of children. The two-argument
 * constructor links the new node into its parent's children at once, so creating a node is what
 * attaches it.
 */
package org.sr.djcc.engine.util;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

public class TreeNode<N> implements Serializable
{	
	public N data;
	
	public TreeNode<N> parent;
	
	public List<TreeNode<N>> children;
	
	private static final long serialVersionUID = 0;
	
	public TreeNode()
	{
		parent = null;
		children = new Vector<TreeNode<N>>();
	}

	/**
	 * parent must not be null because addChild is called on it; the no-argument constructor is the
	 * one for roots.
	 */
	public TreeNode(TreeNode<N> parent, N data)
	{
		this.data = data;
		
		this.parent = parent;
		parent.addChild(this);
		
		children = new Vector<TreeNode<N>>();
	}
	
	public void addChild(TreeNode<N> node)
	{
		children.add(node);
	}
	
	public N getData()
	{
		return data;
	}
	
	public TreeNode<N> getParent()
	{
		return parent;
	}
	
	public List<TreeNode<N>> getChildren()
	{
		return children;
	}
	
	public TreeNode<N> getChild(int i)
	{	
		return children.get(i);
	}
	
	public int childrenSize()
	{	
		return children.size();
	}
	
	public void removeParent()
	{
		parent = null;
	}
	
	public boolean removeChild(TreeNode<N> child)
	{
		return children.remove(child);
	}
	
	public void removeChildren()
	{
		children.clear();
	}
}
