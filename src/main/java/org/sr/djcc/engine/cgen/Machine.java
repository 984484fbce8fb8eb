/*
 * Writes generated text to a Target and puts one tab per indentation level before the text of each
 * line. write splits its input at newlines and tracks whether output sits at a line start, so
 * indentation is emitted only just before the next text. start must open the target before any
 * writing, and finish closes it.
 */
package org.sr.djcc.engine.cgen;

import java.io.IOException;

import org.sr.djcc.engine.language.Token;
import org.sr.djcc.engine.source.Target;

public class Machine {

	private Target target;
	protected int identation = 0;
	protected boolean atNewLine = true;

	public Machine(Target target) throws IOException {
		this.target = target;
	}

	public void start() throws IOException {
		target.open();
	}

	public void finish() throws IOException {
		target.close(false);
	}
	public void finish(final boolean force) throws IOException {
		target.close(force);
	}

	public void delete() throws IOException {
		target.delete();
	}

	public void nextline() throws IOException {
		target.write("\n");
		atNewLine = true;
	}

	public void writeToken(final Token t) throws IOException {
		write(t.value);
	}

	/**
	 * Example with identation 2 at a line start: write("a\nb") emits two tabs, "a", a newline, two
	 * tabs and "b", leaving atNewLine false. A segment ending in a newline is indented even when
	 * it is empty. The trailing segment is indented only if it has text, so writing "x\n" leaves
	 * the next line unindented until more text arrives.
	 */
	public void write(final String s) throws IOException {
		String token;

		int index = 0;
		while (true) {
			int endIndex = s.indexOf("\n", index);
			if (endIndex == -1) {
				token = s.substring(index, s.length());
				if (!token.isEmpty()) {
					if (atNewLine) {
						writeIdentations();
					}
				}
				target.write(token);
				break;
			}
			if (atNewLine) {
				writeIdentations();
			}
			token = s.substring(index, endIndex);
			target.write(token);
			nextline();

			index = endIndex + 1;
		}
	}

	public void writeln(final String s) throws IOException {
		write(s + "\n");
	}

	public void error(final String s) throws Exception {
		throw new Exception(s);
	}

	private void writeIdentations() throws IOException {
		for (int i = 0; i < identation; i++) {
			target.write("\t");
		}
		atNewLine = false;
	}

	public void increaseIdentation() throws IOException {
		++identation;
	}

	/**
	 * No lower bound is kept; a level at or below zero simply writes no tabs.
	 */
	public void decreaseIdentation() throws Exception {
		--identation;
	}
}
