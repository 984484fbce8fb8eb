package org.sr.djcc.engine.parser;

/**
 * Parser exception, base of the syntax and semantic exceptions.
 */
public class ParserException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Exception creator.
	 * @param s Message to raise.
	 */
	public ParserException(String s) {
		// Base for syntax and semantic errors; recoverError dispatches on the subclass.
		super(s);
	}
}
