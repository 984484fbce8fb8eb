package org.sr.idlc.compiler.sym;

/**
 * A local variable of a method body.
 */
public class LocalVariableSym extends VariableSym
{
	public LocalVariableSym(String name)
	{
		// Type code 7 keeps locals apart from members (5) and parameters (6).
		super(7, name);
	}
}
