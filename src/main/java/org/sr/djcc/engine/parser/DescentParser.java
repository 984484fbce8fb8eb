/*
 * Drives a recursive-descent parse over a scanner's token stream and turns failures into located
 * error messages. run takes a scanner as source and a string as target, clears the buffered state
 * and starts a fresh sentence. It then calls the subclass's parseLanguage and requires the stream
 * to be exhausted afterwards. Parser exceptions are recorded through addErrorMessage, which adds
 * the source name, line and a caret. Subclasses share the operator and keyword checks and a rule
 * table keyed by token sequences.
 */
package org.sr.djcc.engine.parser;

import java.util.Map;
import java.util.TreeMap;

import org.sr.djcc.engine.compiler.Compiler;
import org.sr.djcc.engine.language.Rule;
import org.sr.djcc.engine.language.Sentence;
import org.sr.djcc.engine.language.Token;
import org.sr.djcc.engine.language.Tokens;
import org.sr.djcc.engine.language.TokensComparator;
import org.sr.djcc.engine.scan.Scanner;
import org.sr.djcc.engine.source.Source;

public abstract class DescentParser<T extends Token> extends Parser<T> {

	protected Scanner<T> scan;
	protected Source source;
	protected String target;

	protected String[] classPath;

	/**
	 * Lookups in getRule match keys by TokensComparator, not by equals, because TreeMap compares
	 * with its comparator.
	 */
	protected Map<Tokens<T>, Rule<T>> rules = new TreeMap<Tokens<T>, Rule<T>>(
			new TokensComparator());

	public DescentParser(Compiler compiler) {
		super(compiler);
	}

	public void reset() {
		super.reset();
		// Each run gets a new sentence, so no code from an earlier source carries over; run then
		// attaches the current source to it.
		code = new Sentence<T>();
	}

	public boolean run(Object source, Object target) throws Exception {
		scan = (Scanner) source;
		setTokenStream(scan);
		this.source = scan.getSource();
		this.target = (String) target;

		reset();
		code.setSource(this.source);

		try {
			parseLanguage();

			//	check no tokens left
			Token t = follow();
			// A token that is not empty after parseLanguage means input remained; the syntax error
			// is recorded by the catch below.
			if ( ! t.isEmpty() )
					syntaxError("unexpected end of file");

		} catch (ParserException e) {
			// Only a message exactly equal to "parsing ended" stops parsing silently; any other
			// parser exception is recorded and checked below.
			if (e.getMessage().compareTo("parsing ended") != 0)
				addErrorMessage(e);
		} catch (Exception e) {
			// Other exceptions print the location and line at once, dump the stack trace, and
			// return false without printing buffered errors.
			String errormsg = e.getMessage();

			Compiler.out.println(scan.getSourceName() + "("
					+ scan.getLineNumber() + "): " + errormsg);
			String line = scan.getLine();
			Compiler.out.print("\t" + line + "\n\t");

			e.printStackTrace();
			return false;
		}

		if (hasErrorMessages()) {
			handleError();
			return false;
		}

		return true;
	}

	/**
	 * Tries to recover from an error. Has to reset parser specific variables
	 * when that's the case.
	 * 
	 * @param e
	 *            Exception previously thrown.
	 */
	public void recoverError(Exception e) throws Exception {
		if (e instanceof SyntaxException)
			recoverSyntaxError((ParserException) e);
		else if (e instanceof SemanticException)
			recoverSemanticError((ParserException) e);
		else
			throw e;
	}

	private void recoverSyntaxError(ParserException e) throws Exception {
		addErrorMessage(e);
		// skip tokens until operator 8 or operator 0 comes next
		Token t = follow();
		while ( ! ( t.checkOperator(Token.SEMICOLON)
				|| t.checkOperator(Token.EMPTY) ) ) {
			shiftTokens();
			t = follow();
		}
	}

	private void recoverSemanticError(ParserException e) throws Exception {
		addErrorMessage(e);
	}

	public void addErrorMessage(Exception e) throws Exception {
		String exceptionMessage = e.getMessage();
		String errorMessage;
		// An exception with no message still produces an entry, with the scanner's current line.
		if (exceptionMessage == null || exceptionMessage.length() == 0) {
			errorMessage = scan.getSourceName() + "("
					+ scan.getLineNumber() + "): "
					+ "Unreported exception\n\t\t" + scan.getLine() + "\n";
		} else {
			errorMessage = scan.getSourceName() + "(" + scan.getLineNumber() + "): "
					+ exceptionMessage;

			int linePosition = scan.getLinePosition();
			String line = scan.getLine();
			errorMessage += "\n\t" + line + "\n\t";

			// The caret is indented by the line position plus four spaces; for example, position 3
			// puts 7 spaces after the tab before '^'.
			for (int i = 0; i < linePosition + 4; i++)
				errorMessage += " ";
			errorMessage += "^\n";
		}
		super.addErrorMessage(errorMessage);
	}

	public T parseOperator(int op, String errormsg) throws Exception {
		Token t = follow();

		if (!t.checkOperator(op)) {
			if (errormsg == null)
				errormsg = "'" + scan.findOperator(op)
						+ "' expected, got '" + t.value + "'";

			syntaxError(errormsg);
		}
		// syntaxError always throws, so a token is consumed only when it matches, and the token
		// seen before shifting is returned.
		shiftTokens();

		return (T) t;
	}
	
	public T parseOperator(int op) throws Exception {
		return parseOperator(op, null);
	}

	public T parseKeyword(int kw, String errormsg) throws Exception {
		Token t = follow();

		// The match is tested with checkOperator, as in parseOperator; only the default message
		// differs, naming the keyword through findKeyword.
		if (!t.checkOperator(kw)) {
			if (errormsg == null)
				errormsg = "'" + scan.findKeyword(kw)
						+ "' expected, got '" + t.value + "'";

			syntaxError(errormsg);
		}
		shiftTokens();

		return (T) t;
	}
	
	public T parseKeyword(int kw) throws Exception {
		return parseKeyword(kw, null);
	}

	public void addRule(Tokens<T> tokens, Rule<T> rule) {
		rules.put(tokens, rule);
	}

	public Rule<T> getRule(Tokens<T> tokens) {
		return rules.get(tokens);
	}

	public Sentence<T> getCode() {
		return code;
	}

}
