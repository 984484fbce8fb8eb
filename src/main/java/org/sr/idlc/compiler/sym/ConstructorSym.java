/*
 * A method symbol carrying its own kind code, not the plain method's.
 */
package org.sr.idlc.compiler.sym;

public class ConstructorSym extends MethodSym
{
	public ConstructorSym(String name)
	{
		super(10, name);
	}
}
