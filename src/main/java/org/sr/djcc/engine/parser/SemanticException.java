package org.sr.djcc.engine.parser;

/**
 * Semantic exception. It can be used in a standard manner as the parser
 * exception, for errors such as type checking.
 */
public class SemanticException extends ParserException {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Exception creator.
	 * @param s Message to raise.
	 */
	public SemanticException(String s) {
		// recoverError records this kind without skipping tokens.
		super(s);
	}
}
