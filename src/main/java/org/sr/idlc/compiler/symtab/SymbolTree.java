package org.sr.idlc.compiler.symtab;

import java.util.HashMap;
import java.util.Map;

import org.sr.djcc.engine.util.TreeNode;
import org.sr.idlc.compiler.sym.ClassSym;
import org.sr.idlc.compiler.sym.TypeSym;

/**
 * Symbol tree of the IDL compiler: packages hold classes, classes hold the scopes of their
 * methods. Basic types and classes are also kept by name.
 */
public class SymbolTree extends org.sr.djcc.engine.symtab.SymbolTree<Symbol>
{
	private static final long serialVersionUID = 1L;

	public static final int PACKAGE = 3;

	/**
	 * Known by name from construction on, and again after every reset.
	 */
	private static final String[] BASIC_TYPES =
	{ "int", "void", "byte", "char", "short", "long", "float", "double", "string", "unicode", "boolean" };

	/**
	 * Made on first use. Tests reset this one object and never replace it.
	 */
	private static SymbolTree instance;

	private Map<String, ClassSym> classes = new HashMap<String, ClassSym>();

	/**
	 * Maps a hash code to the first member name recorded with it.
	 */
	private Map<Integer, String> classMembers = new HashMap<Integer, String>();

	public SymbolTree()
	{
		addBasicTypes();
	}

	public static SymbolTree getInstance()
	{
		if (instance == null)
		{
			instance = new SymbolTree();
		}
		return instance;
	}

	/**
	 * Forgets every package, class and member; the basic types are known again.
	 */
	public void reset()
	{
		removeAll();
		classes.clear();
		classMembers.clear();
		// Runs after removeAll and the map clears, so the basic types go into the emptied tree.
		addBasicTypes();
	}

	private void addBasicTypes()
	{
		for (String name : BASIC_TYPES)
		{
			addType(name, new TypeSym(name));
		}
	}

	/**
	 * The package node of that name under the current node, made if missing, becomes current.
	 */
	public void addPackage(String name)
	{
		setCurrent(packageNode(current, name));
	}

	/**
	 * The class of that name in the current package becomes current.
	 */
	public ClassSym setClass(String name)
	{
		TreeNode<Symbol> node = current;
		// Walks up to the nearest package. At the root, where data is null, the class goes into
		// the default package with path "".
		while (node.data != null && !node.data.isType(PACKAGE))
		{
			node = node.parent;
		}
		return setClass(name, getPackagePath(node), node);
	}

	/**
	 * The class of that name at the '/'-separated package path becomes current.
	 */
	public ClassSym setClass(String name, String packagePath)
	{
		return setClass(name, packagePath, packageNode(packagePath));
	}

	private ClassSym setClass(String name, String packagePath, TreeNode<Symbol> packageNode)
	{
		ClassSym classSym = classNode(name, packagePath, packageNode);
		setCurrent(classSym.getNode());
		return classSym;
	}

	/**
	 * The class at that path, made if missing, and made visible from the current scope. The
	 * current node does not move.
	 */
	public ClassSym addImportedClass(String name, String packagePath)
	{
		ClassSym classSym = classNode(name, packagePath, packageNode(packagePath));
		// Adds a link rather than the class, so the class node stays under its own package.
		addSymbol(new Symbol(classSym));
		return classSym;
	}

	public ClassSym findClass(String name)
	{
		return classes.get(name);
	}

	/**
	 * Records the name under its hash code. Gives the other name already recorded under the same
	 * hash code, or null.
	 */
	public String testAndAddClassMember(String name)
	{
		// putIfAbsent keeps the first name. Example: "Aa" and "BB" both hash to 2112, so recording
		// "BB" after "Aa" returns "Aa". The same name given twice is no conflict.
		String oldName = classMembers.putIfAbsent(name.hashCode(), name);
		if (oldName == null || oldName.equals(name))
		{
			return null;
		}
		return oldName;
	}

	/**
	 * A ClassCastException when the symbol of that name is not a class.
	 */
	private ClassSym classNode(String name, String packagePath, TreeNode<Symbol> packageNode)
	{
		// Any symbol type matches, which is why a package of that name reaches the cast and
		// throws.
		Symbol symbol = child(packageNode, Symbol.ANY, name);
		if (symbol == null)
		{
			symbol = new ClassSym(name, packagePath);
			symbol.setNode(leaf(packageNode, symbol));
		}
		ClassSym classSym = (ClassSym) symbol;
		// Keyed by simple name alone, so a same-named class from another package takes over in
		// findClass.
		classes.put(name, classSym);
		return classSym;
	}

	private TreeNode<Symbol> packageNode(String packagePath)
	{
		TreeNode<Symbol> node = root;
		for (String name : packagePath.split("/"))
		{
			// Empty segments are skipped: "" gives the root, and "a//b" is read as "a/b".
			if (!name.isEmpty())
			{
				node = packageNode(node, name);
			}
		}
		return node;
	}

	private TreeNode<Symbol> packageNode(TreeNode<Symbol> parent, String name)
	{
		Symbol symbol = child(parent, PACKAGE, name);
		if (symbol == null)
		{
			symbol = new Symbol(PACKAGE, name);
			symbol.setNode(leaf(parent, symbol));
		}
		return symbol.getNode();
	}

	private Symbol child(TreeNode<Symbol> parent, int type, String name)
	{
		for (TreeNode<Symbol> node : parent.getChildren())
		{
			// Links are passed over so that an imported class's link is never taken for the class
			// itself.
			if (!node.data.isLinked() && node.data.equals(type, name))
			{
				return node.data;
			}
		}
		return null;
	}

	private String getPackagePath(TreeNode<Symbol> node)
	{
		// The root gives "". Otherwise the trailing '/' is cut, e.g. "p/q/" becomes "p/q".
		return node.data == null ? "" : getSymbolPath(node.data).replaceAll("/$", "");
	}
}
