package org.sr.djcc.engine.parser;

import java.util.Vector;

import org.sr.djcc.engine.compiler.Compiler;
import org.sr.djcc.engine.language.Sentence;
import org.sr.djcc.engine.language.Token;
import org.sr.djcc.engine.language.TokenStream;

/**
 * Abstract class to be implemented by all parsers of the compiler.<br>
 * It includes facility methods for token handling, error handling.
 */
public abstract class Parser<T extends Token> {

	protected Compiler compiler;

	protected TokenStream sourceCode;
	private Vector<Token> tokenBuffer = new Vector<Token>();
	private Vector<Token> tokenTopBuffer = new Vector<Token>();

	protected Sentence<T> code;

	private Vector<String> errorMessages = new Vector<String>();

	private boolean lineBatched = false;

	public Parser(Compiler compiler) {
		this.compiler = compiler;
		errorMessages = new Vector<String>();
	}

	public abstract void initialize();

	public abstract boolean run(Object source, Object target) throws Exception;

	public void reset() {
		tokenBuffer.removeAllElements();
		tokenTopBuffer.removeAllElements();

		errorMessages.removeAllElements();
	}

	public abstract void parseLanguage() throws Exception;

	/**
	 * Parses input as an identifier, and returns the identifier as a token.
	 * 
	 * @return Token identifier parsed.
	 */
	public T parseIdentifier() throws Exception {
		Token t = follow();
		// Type codes 1, 2 and 4 mark identifiers, numerical literals and string literals
		// respectively in these checks.
		if (t.type != Token.IDENTIFIER)
			syntaxError("<identifier> expected, got '" + t.value + "'");
		shiftTokens();
		return (T) t;
	}

	public T parseStringLiteral() throws Exception {
		Token t = follow();
		if (t.type != Token.STRINGLITERAL)
			syntaxError("<string literal> expected");
		shiftTokens();
		return (T) t;
	}

	public T parseNumerical() throws Exception {
		Token t = follow();
		if (t.type != Token.NUMERICAL)
			syntaxError("<numerical literal> expected");
		shiftTokens();
		return (T) t;
	}

	public abstract T parseOperator(int op) throws Exception;
	
	public abstract T parseKeyword(int kw) throws Exception;
	
	public T nextToken() throws Exception {
		shiftTokens();
		return follow();
	}

	/**
	 * Looks at the next complete unit of tokens, without taking them out of the
	 * stream.
	 * 
	 * @return Current shift tokens.
	 */
	public T follow() {
		return follow(1);
	}

	/**
	 * Looks at the next given u units ahead of the stream (where a unit can be
	 * a set of 1 to n tokens).
	 * 
	 * @param i
	 *            Units
	 * @return Requested next units.
	 */
	public T follow(int i) {
		// Buffers lookahead lazily. Returns null when no stream is set, so callers dereferencing
		// the result must have set one.
		while (tokenBuffer.size() < i) {
			if (sourceCode == null) {
				return null;
			}
			int lineNo = sourceCode.getLineNumber();
			Token token = sourceCode.nextToken();
			tokenBuffer.add(token);
			// Marks that reading lookahead advanced past a line end, so getLineNumber reports the
			// previous line for the token being parsed.
			if (lineNo != sourceCode.getLineNumber())
				lineBatched = true;
		}

		return (T) tokenBuffer.get(i - 1);
	}

	/**
	 * Retrieves sequence of tokens parsed.
	 * 
	 * @param i
	 *            Position from the end to retrieve, counting backwards.
	 * @return Token at the position specified.
	 */
	public T top(int i) {
		// Counts back from the most recent shifted token; beyond the history it yields a fresh
		// type-0 token instead of failing.
		int index = tokenTopBuffer.size() - i;

		if (index < 0)
			return (T) new Token(Token.EMPTY);

		return (T) tokenTopBuffer.get(index);
	}

	/**
	 * @return Current tokens in the parsing buffer at the very top.
	 */
	public T top() {
		return top(1);
	}

	/**
	 * @return Stringified top tokens.
	 */
	public String topToString() {
		StringBuffer buffer = new StringBuffer();

		for (int i = 0; i < tokenTopBuffer.size(); i++) {
			Token t = tokenTopBuffer.get(i);
			buffer.append(t.value);
			if (i != tokenTopBuffer.size() - 1)
				buffer.append(' ');
		}

		return buffer.toString();
	}

	/**
	 * Shifts the next tokens in the stream.
	 * 
	 * @param count
	 *            Number of tokens to shift.
	 */
	public void shiftTokens(int count) throws Exception {

		int bufferSize = tokenBuffer.size();
		for (int i = 0; i < count; i++) {

			Token token = null;
			// Buffered lookahead is consumed first; any remaining count is read straight from the
			// stream.
			if (i < bufferSize)
				token = tokenBuffer.remove(0);
			else {
				token = sourceCode.nextToken();
			}

			// Keeps at most 11 shifted tokens, so top(i) is only meaningful for i up to 11.
			while (tokenTopBuffer.size() > 10)
				tokenTopBuffer.remove(0);
			tokenTopBuffer.add(token);
		}
		// Shifting consumes the token that caused the line change, so the correction flag is
		// cleared.
		lineBatched = false;
	}

	/**
	 * Shifts a 1 token unit in the stream.
	 */
	public void shiftTokens() throws Exception {
		shiftTokens(1);
	}

	/**
	 * Empties the buffered follow token units in the stream.
	 */
	public void emptyFollows() {
		tokenBuffer.removeAllElements();
	}

	public void flush() {
		emptyFollows();
		// After this, follow() returns null and shiftTokens() fails until setTokenStream is called
		// again.
		sourceCode = null;
	}

	/**
	 * Throws a syntax error exception given a message.
	 * 
	 * @param s
	 *            Error message to include.
	 */
	public void syntaxError(String s) throws Exception {
		throw new SyntaxException(s);
	}

	/**
	 * Throws a semantic error exception given a message.
	 * 
	 * @param s
	 *            Error message to include
	 */
	public void semanticError(String s) throws Exception {
		throw new SemanticException(s);
	}

	/**
	 * Adds an error message to the messages stack.
	 * 
	 * @param errorMessage
	 *            Error message to add.
	 */
	public void addErrorMessage(String errorMessage) throws Exception {
		errorMessages.add(errorMessage);
	}

	/**
	 * Writes down error messages available.
	 */
	public void handleError() throws Exception {
		int errorCount = errorMessages.size();
		for (int i = 0; i < errorCount; i++) {
			String errorMessage = errorMessages.get(i);
			Compiler.out.print(errorMessage);
		}

		// Only called when at least one message exists, so the singular form stands for exactly
		// one.
		if (errorCount > 1)
			Compiler.out.println(errorCount + " errors");
		else
			Compiler.out.println("1 error");
	}

	/**
	 * Checks whether there are any errors buffered.
	 * 
	 * @return True if yes, false if no.
	 */
	public boolean hasErrorMessages() {
		return (!errorMessages.isEmpty());
	}

	public void setTokenStream(TokenStream stream) {
		sourceCode = stream;
	}

	public int getLineNumber() {
		return getLineNumber(true);
	}

	public String getLastComment() {
		return sourceCode.getSourceReader().getComment();
	}

	public void clearCurrentComment() {
		sourceCode.getSourceReader().clearComment();
	}
	
	public int getLineNumber(boolean checkBatchedLine) {
		int lineNo = sourceCode.getLineNumber();
		// Subtracts one only when lookahead crossed a line since the last shift.
		if (checkBatchedLine && lineBatched)
			return lineNo - 1;
		return lineNo;
	}
}
