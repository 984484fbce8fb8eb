/*
 * Variable symbol whose name-only constructor passes -1 as the type to the base symbol.
 */
package org.sr.idlc.cppcompiler.sym;

public class VariableSym extends org.sr.idlc.compiler.sym.VariableSym
{
	public VariableSym(String name) 
	{
		super(-1,name);
	}

	public VariableSym(int type,String name) 
	{
		super(type,name);
	}
}
