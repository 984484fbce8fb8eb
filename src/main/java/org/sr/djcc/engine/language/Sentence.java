/*
 * Token list that also serves as a TokenStream by keeping a read cursor, current, into itself.
 * nextToken advances the cursor and returns null at the end. getLine and getLineNumber report
 * positions as token indices rather than text lines, and no reader backs the stream.
 */
package org.sr.djcc.engine.language;

import java.io.IOException;
import java.util.Vector;

import org.sr.djcc.engine.source.Source;
import org.sr.djcc.engine.source.SourceReader;

public class Sentence<T extends Token> extends Vector<T> implements TokenStream {

	private Source source = null;
	private int current = 0;
	private static final long serialVersionUID = 1L;

	public Sentence() {
		super();
	}

	public void append(final int pos, final Sentence<T> sent) {
		addAll(pos, sent);
	}

	public void append(final Sentence<T> sent) {
		if (sent != null) {
			addAll(sent);
		}
	}

	/**
	 * Scans from the end and matches on type alone, so it returns the index of the last token of
	 * that type, or -1.
	 */
	public int findToken(final T tok) {
		for (int i = size() - 1; i >= 0; i--) {
			T t = get(i);
			if (t.type == tok.type) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Inserts toks in their order starting at pos, shifting later tokens right.
	 */
	public void flushTokens(int pos, final Tokens<T> toks) {
		for (int i = 0; i < toks.size(); i++) {
			add(pos++, (T) toks.get(i));
		}
	}

	@Override
	public T nextToken() {
		if (current >= size())
			return null;
		return get(current++);
	}

	public boolean hasToken() {
		if (current >= size()) {
			return false;
		}
		return true;
	}

	@Override
	public Source getSource() {
		return source;
	}

	@Override
	public SourceReader getSourceReader() {
		return null;
	}

	public void setSource(Source source) {
		this.source = source;
	}

	@Override
	public String getLine() throws IOException {
		StringBuffer line = new StringBuffer();
		// Shows up to ten tokens ending at the cursor: with current 12 it joins tokens 3 through
		// 12 with spaces. The token at current must exist.
		int startIndex = current - 9;
		if (startIndex < 0) {
			startIndex = 0;
		}
		for (int i = startIndex; i <= current; i++) {
			Token t = get(i);
			line.append(t.value);
			if (i != current) {
				line.append(' ');
			}
		}
		return line.toString();
	}

	@Override
	public int getLineNumber() {
		return current;
	}

}
