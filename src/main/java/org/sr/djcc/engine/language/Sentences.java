/*
 * Reads a list of sentences as one token stream. Recursion skips empty sentences, and a fresh
 * EMPTY token, never null, is returned once all sentences are exhausted.
 */
package org.sr.djcc.engine.language;

import java.util.Vector;

public class Sentences extends Vector<Sentence> {

	private int current = 0;
	private Sentence sent = null;
	private static final long serialVersionUID = 1L;

	public Token nextToken() {
		if (sent == null) {
			if (!nextSentence()) {
				return new Token(Token.EMPTY);
			}
		}

		Token t = sent.nextToken();
		if (t == null) {
			if (!nextSentence()) {
				return new Token(Token.EMPTY);
			}
			t = nextToken();
		}

		return t;
	}

	private boolean nextSentence() {
		if (current >= size()) {
			return false;
		}
		sent = get(current++);
		return true;
	}

}
