/*
 * A generic tree with a fixed root, whose data stays null, and a movable current node that serves
 * as the default parent. leaf attaches a node without touching current, while node attaches one
 * and makes it current. remove detaches a whole subtree, and removeAll then resets current to the
 * root.
 */
package org.sr.djcc.engine.util;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

public class Tree<N> implements Serializable
{
	public TreeNode<N> root = new TreeNode<N>();
	public TreeNode<N> current;
	
	private static final long serialVersionUID = 0;
	
	public Tree()
	{
		current = root;
	}
	
	public TreeNode<N> leaf(TreeNode<N> parent, N data)
	{
		return new TreeNode<N>(parent, data);
	}
	
	public TreeNode<N> leaf(N data)
	{
		return leaf(current, data);
	}
	
	public TreeNode<N> node(TreeNode<N> parent, N data)
	{
		current = leaf(parent, data);
		return current;
	}
	
	public TreeNode<N> node(N data)
	{
		current = leaf(current, data);
		return current;
	}
	
	public void remove(TreeNode<N> node)
	{
		if(node == null)
		{
			return;
		}
		List<TreeNode<N>> nodes = new Vector<TreeNode<N>>();
		
		nodes.add(node);
		
		// The walk is breadth-first: each node is taken off its parent's list and its parent
		// pointer is cleared, then its children are queued. Each detached node keeps its own child
		// list.
		while(!nodes.isEmpty())
		{
			TreeNode<N> n = nodes.remove(0);
			
			removeNode(n);
			
			List<TreeNode<N>> children = n.getChildren();
			nodes.addAll(children);
		}
	}
	
	public void removeNode(TreeNode<N> node)
	{
		TreeNode<N> parent = node.getParent();
		
		if(parent != null)
		{
			parent.removeChild(node);
		}
		
		node.removeParent();
	}
	
	/**
	 * Empties the tree; the root becomes the insertion point again.
	 */
	public void removeAll()
	{
		remove(root);
		setRoot();
	}
	
	public void set(TreeNode<N> node, N data)
	{
		node.data = data;
	}
	
	public void setCurrent(TreeNode<N> node)
	{
		current = node;
	}
	
	public void setRoot()
	{
		setCurrent(root);
	}
	
	public void setParent()
	{
		if(current.parent != null)
		{
			setCurrent(current.parent);
		}
	}
	
	public TreeNode<N> getCurrent()
	{
		return current;
	}
	
	public TreeNode<N> getRoot()
	{
		return root;
	}
}
