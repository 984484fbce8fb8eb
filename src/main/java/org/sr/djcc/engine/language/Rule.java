/*
 * Grammar production made of a left-side token and its right-side token sequence, plus an optional
 * attached rule that getSDRule reads back.
 */
package org.sr.djcc.engine.language;

public class Rule<T extends Token> {

	private T lside;
	private Tokens<T> rside;
	private Rule<T> sdrule;

	public Rule(T lside, Tokens<T> rside) {
		this.lside = lside;
		this.rside = rside;
	}

	public void addSDRule(final Rule<T> sdrule) {
		this.sdrule = sdrule;
	}

	/**
	 * Orders by left-side token type first, then by the right sides' own comparison; the class
	 * does not implement Comparable.
	 */
	public int compareTo(final Rule<T> r) {
		int c1 = lside.compareTo(r.lside);
		if (c1 != 0) {
			return c1;
		}
		int c2 = rside.compareTo(r.rside);
		if (c2 != 0) {
			return c2;
		}
		return 0;
	}

	@Override
	public String toString() {
		return lside.toString() + " -> " + rside.toString();
	}

	public T getLeftSide() {
		return lside;
	}

	public Tokens<T> getRightSide() {
		return rside;
	}

	public Rule<T> getSDRule() {
		return sdrule;
	}
}
