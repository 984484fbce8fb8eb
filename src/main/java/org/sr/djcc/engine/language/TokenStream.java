/*
 * Sequential token source that also exposes its Source, its reader, and the current line text and
 * number.
 */
package org.sr.djcc.engine.language;

import java.io.IOException;

import org.sr.djcc.engine.source.Source;
import org.sr.djcc.engine.source.SourceReader;

public interface TokenStream<T extends Token> {
	public T nextToken();
	public Source getSource();
	public SourceReader getSourceReader();
	public String getLine() throws IOException;
	public int getLineNumber();
}
