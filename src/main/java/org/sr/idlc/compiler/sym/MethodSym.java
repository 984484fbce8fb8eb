package org.sr.idlc.compiler.sym;

import java.util.List;
import java.util.Vector;

import org.sr.djcc.engine.util.Tree;
import org.sr.idlc.compiler.language.Type;
import org.sr.idlc.compiler.symtab.Symbol;

/**
 * A method: its parameters, and the blocks of its body with their local variables.
 */
public class MethodSym extends VariableSym
{
	/**
	 * Parameters stay in the order addParamater was called.
	 */
	private List<ParameterSym> parameters = new Vector<ParameterSym>();

	private Tree<Symbol> blocks = new Tree<Symbol>();

	/**
	 * Counts the names handed out by getManagedReference, so each method numbers them from _ref0.
	 */
	private int managedReferences = 0;

	public MethodSym(String name)
	{
		this(9, name);
	}

	/**
	 * Lets ConstructorSym reuse this body under its own type code.
	 */
	protected MethodSym(int type, String name)
	{
		super(type, name);
	}

	public boolean isNative()
	{
		// A method with no type set counts as not native.
		return getDeclaredType() != null && getDeclaredType().isNative();
	}

	public void addParamater(ParameterSym parameter)
	{
		parameters.add(parameter);
	}

	public boolean hasParameters()
	{
		return !parameters.isEmpty();
	}

	public List<ParameterSym> getParameters()
	{
		// This is the list itself, so whatever a caller adds to it becomes a parameter of the
		// method.
		return parameters;
	}

	/**
	 * The local goes into the block that is open and, for a method in a symbol tree, into the
	 * method's scope there, so that the statements after it see it.
	 */
	public void addLocalVariable(LocalVariableSym variable)
	{
		blocks.leaf(variable);
		addToScope(variable);
	}

	public void addBlock(BlockSym block)
	{
		blocks.node(block);
	}

	/**
	 * Pairs with addBlock and goes back to the enclosing block.
	 */
	public void closeBlock()
	{
		blocks.setParent();
	}

	/**
	 * The name of a new local that holds the object of a 'new' expression: _ref0, _ref1, ...
	 */
	public String getManagedReference(Type type)
	{
		// The type is not used, and each call gives the next number: _ref0, then _ref1.
		return "_ref" + managedReferences++;
	}
}
