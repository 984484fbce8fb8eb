package org.sr.djcc.engine.language;

import java.util.Vector;

/**
 * A sequence of tokens, such as the right side of a Rule. Sequences are ordered by token type,
 * element by element; a sequence that begins another comes before it.
 */
public class Tokens<T extends Token> extends Vector<T> {

	private static final long serialVersionUID = 1L;

	/**
	 * Compares token by token and stops at the first difference. Only when one sequence begins the
	 * other does the shorter come first.
	 */
	public int compareTo(final Tokens<T> t) {
		int size = Math.min(size(), t.size());
		for (int i = 0; i < size; i++) {
			int c = get(i).compareTo(t.get(i));
			if (c != 0) {
				return c;
			}
		}
		return Integer.compare(size(), t.size());
	}

	/**
	 * Shows the token types, e.g. "151 14 151".
	 */
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < size(); i++) {
			if (i != 0) {
				buffer.append(' ');
			}
			buffer.append(get(i).type);
		}
		return buffer.toString();
	}
}
