/*
 * Output step bound to one source: the compiler runs it, calls fail() after any error, or deletes
 * its files.
 */
package org.sr.djcc.engine.cgen;

import java.io.IOException;

import org.sr.djcc.engine.source.Source;

public interface CodeGenerator {

	public boolean run() throws Exception;

	public void fail() throws IOException;

	public Source getSource();

	public void deleteFiles() throws IOException;

}
