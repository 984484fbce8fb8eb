package org.sr.idlc.compiler.sym;

import org.sr.idlc.compiler.symtab.Symbol;

/**
 * A block of a method body.
 */
public class BlockSym extends Symbol
{
	public BlockSym()
	{
		// Every block has the kind 11 and the name "_block".
		super(11, "_block");
	}
}
