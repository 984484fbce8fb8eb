package org.sr.djcc.engine.parser;

/*
 * Syntax exception to throw when a program has not been recognized as valid by the compiler.
 */
public class SyntaxException extends ParserException {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Exception creator.
	 * @param s Message to raise.
	 */
	public SyntaxException(String s) {
		// recoverError records this and then skips ahead to a synchronising operator.
		super(s);
	}
}
