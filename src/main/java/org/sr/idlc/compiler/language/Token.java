package org.sr.idlc.compiler.language;

import org.sr.djcc.engine.symtab.Symbol;

/**
 * Token of the IDL and C++ languages; the parsers attach symbols to some of them.
 */
public class Token extends org.sr.djcc.engine.language.Token
{
	public Token()
	{
	}

	public Token(int type)
	{
		super(type);
	}

	public Token(int type, String value)
	{
		super(type, value);
	}

	public Token(int type, Symbol sym)
	{
		super(type, sym);
	}

	/**
	 * The scanners hand out clones, which the parsers cast to this class.
	 */
	@Override
	public Object clone()
	{
		// The clone is built from type and value alone; the symbol is not passed on.
		return new Token(type, value);
	}
}
