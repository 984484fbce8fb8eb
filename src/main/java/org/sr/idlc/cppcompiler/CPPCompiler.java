package org.sr.idlc.cppcompiler;

import org.sr.djcc.engine.compiler.Compiler;
import org.sr.djcc.engine.source.Source;
import org.sr.idlc.cppcompiler.parser.PreprocessorParser;
import org.sr.idlc.cppcompiler.scanner.CPPScanner;

/**
 * Compiler that scans and preprocesses C++ sources.
 */
public class CPPCompiler extends Compiler {

	/**
	 * Builds a fresh scanner and preprocessor parser and initializes each before handing both to
	 * the base compiler, so the base class only ever receives ready components.
	 */
	public void initialize() throws Exception {
		CPPScanner scanner = new CPPScanner();
		scanner.initialize();
		PreprocessorParser parser = new PreprocessorParser(this);
		parser.initialize();
		super.initialize(scanner, parser);
	}

	@Override
	public void printProcessMessage(Source source) {
		// The verbose flag is read from the shared compiler instance, not from this object.
		if (Compiler.getInstance().isVerbosing()) {
			out.println("parsing '" + source + "'");
		}
	}

	// Sources are always treated as outdated.
	@Override
	public boolean checkSourceOutdated(Source source) {
		return true;
	}

	private boolean reverseCompiling = false;

	/**
	 * Set before initialize(), whose preprocessor parser hands it on to the C++ parser.
	 */
	public void setReverseCompiling(boolean reverse) {
		reverseCompiling = reverse;
	}

	public boolean isReverseCompiling() {
		return reverseCompiling;
	}
}
