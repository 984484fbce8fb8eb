package org.sr.idlc.compiler.sym;

/**
 * A parameter of a method or an annotation, with its default value if it has one.
 */
public class ParameterSym extends VariableSym
{
	public ParameterSym(String name)
	{
		// Type code 6 keeps a parameter apart from a member (5) or a local (7).
		super(6, name);
	}
}
