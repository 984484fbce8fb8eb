/*
 * Declares what a concrete scanner provides besides the TokenStream contract: a new scanner for a
 * Source, reverse lookup of operator and keyword spellings, and line and position queries for
 * diagnostics.
 */
package org.sr.djcc.engine.scan;

import java.io.IOException;

import org.sr.djcc.engine.language.Token;
import org.sr.djcc.engine.language.TokenStream;
import org.sr.djcc.engine.source.Source;

public abstract class Scanner<T extends Token>
  implements TokenStream
{
  public abstract Scanner<T> instantiate(Source src)
    throws Exception;

  public abstract String findOperator(int op);
  public abstract String findKeyword(int kw);
  public abstract void restartLine();
  public abstract void parseLine()
    throws IOException;
  public abstract int getLineNumber();
  public abstract int getLinePosition();
  public abstract String getLine()
    throws IOException;
  public abstract String getLineForComment()
    throws IOException;
  public abstract String getLineForComment(int linenumber)
    throws IOException;
  public abstract String getSourceName();
  public abstract Source getSource();
  /**
   * Forwards to getSourceName, so a stream's name is the name of the source it reads.
   */
  public String getName() {
    return getSourceName();
  }
}
