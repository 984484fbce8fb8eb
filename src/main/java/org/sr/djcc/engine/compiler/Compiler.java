/*
 * Drives a compilation run. Sources are registered from a class path, and each one is scanned and
 * parsed under a target name. The code generators added through addCodeGenerator are then run, and
 * all state is cleared afterwards. Named directives steer the run: outdir prefixes target names,
 * delete removes outputs instead of compiling, rebuild and rebuildcpp bypass the outdated check,
 * nocompile drops generators, and verbose and silence control messages. initialize must supply a
 * scanner and a parser before run, and the first instance constructed is kept as a process-wide
 * singleton.
 */
package org.sr.djcc.engine.compiler;

import java.io.PrintStream;
import java.util.Date;
import java.util.Vector;

import org.sr.djcc.engine.cgen.CodeGenerator;
import org.sr.djcc.engine.parser.Parser;
import org.sr.djcc.engine.scan.Scanner;
import org.sr.djcc.engine.source.ClassPath;
import org.sr.djcc.engine.source.Source;
import org.sr.djcc.engine.util.Attribute;
import org.sr.djcc.engine.util.AttributeMap;

public abstract class Compiler {

	private static Compiler instance;

	protected ClassPath classPath = new ClassPath();
	protected Vector<Source> sources = new Vector<Source>();
	protected Vector<CodeGenerator> codeGenerators = new Vector<CodeGenerator>();
	/**
	 * Snapshot of the sources taken when processing starts; only generators for these sources are
	 * kept. It is null before processing and after reset.
	 */
	private Vector<Source> sourcesToCompile = null;
	private Scanner<?> scanner;
	private Parser<?> parser;
	public static PrintStream out = System.out;
	AttributeMap directives = new AttributeMap();

	public Compiler() {
		if (instance == null) {
			instance = this;
		}
	}

	public void initialize(Scanner<?> scanner, Parser<?> parser) {
		this.scanner = scanner;
		this.parser = parser;
	}

	public void reset() {
		directives.removeAll();
		classPath.clear();
		scanner = null;
		parser = null;
		sources.removeAllElements();
		sourcesToCompile = null;
		codeGenerators.removeAllElements();
	}

	public boolean run() throws Exception {
		Date start = new Date();
		boolean result = false;
		if (processSources()) {
			result = compileSources();
		}
		if (isVerbosing()) {
			long time = new Date().getTime() - start.getTime();
			out.println(time + "ms");
		}
		// Clears sources, directives, class path, scanner and parser after every run that does not
		// throw, so each run needs a fresh initialize, new sources and new directives.
		reset();
		return result;
	}

	public boolean processSources() throws Exception {
		boolean hasErrors = false;
		// If parsing adds sources, the loop re-reads size() and parses them too. The snapshot
		// excludes them, so addCodeGenerator ignores their generators.
		sourcesToCompile = (Vector<Source>) sources.clone();
		for (int i = 0; i < sources.size(); ++i) {
			Source source = sources.get(i);
			// Stops at the first source that fails to parse, leaving the remaining sources
			// unprocessed and skipping compilation.
			if (!processSource(source)) {
				return false;
			}
		}
		return !hasErrors;
	}

	public boolean compileSources() throws Exception {
		boolean hasErrors = false;

		for (int i = 0; i < codeGenerators.size(); ++i) {
			CodeGenerator codeGenerator = codeGenerators.get(i);
			// Every generator runs even after one fails; afterwards fail() is called on all of
			// them, including those that succeeded.
			if (!compileSource(codeGenerator)) {
				hasErrors = true;
			}
		}

		if (hasErrors) {
			for (int i = 0; i < codeGenerators.size(); ++i) {
				CodeGenerator codeGenerator = codeGenerators.get(i);
				codeGenerator.fail();
			}
			return false;
		}

		return true;
	}

	public boolean processSource(final Source source) throws Exception {
		printProcessMessage(source);

		Scanner<?> scan = scanner.instantiate(source);
		String targetname = source.getPackagedName();
		Attribute baseOutDir = getDirective("outdir");
		if (baseOutDir != null) {
			// With outdir "build", a packaged name N becomes "build/N".
			targetname = baseOutDir.getValue() + "/" + targetname;
		}
		return parser.run(scan, targetname);
	}

	public void printProcessMessage(final Source source) {
		// Reads the verbose directive of the singleton, which need not be this instance.
		if (instance.isVerbosing()) {
			out.println("parsing '" + source + "'");
		}
	}

	public boolean compileSource(final CodeGenerator target) throws Exception {
		Source source = target.getSource();
		// The delete directive takes precedence over compiling and counts as success.
		if (hasDirective("delete")) {
			if (!isSilenced()) {
				out.println("deleting '" + source + "'");
			}
			target.deleteFiles();
			return true;
		}

		// A skipped source counts as success; rebuild or rebuildcpp forces compilation whatever
		// the subclass's outdated check says.
		if (!isRebuilding() && !isRebuildingCPP() && !checkSourceOutdated(source)) {
			return true;
		}

		if (!isSilenced()) {
			out.println("compiling '" + source + "'");
		}
		return target.run();
	}

	public void addClassPath(final String path) {
		classPath.setPath(path);
	}

	public Source addSource(final String name) throws Exception {
		Source src = classPath.findSource(name);
		if (src == null) {
			throw new Exception("unable to locate file '" + name + "'");
		}

		return addSource(src);
	}

	public Source addSource(final Source src) throws Exception {
		// Duplicates are found with equals, and the already registered instance is returned so
		// that callers share one object.
		int index = sources.indexOf(src);
		if (index != -1) {
			return sources.get(index);
		}
		sources.add(src);
		return src;
	}

	public Vector<Source> addSources() throws Exception {
		Vector<Source> srcs = classPath.findSources();
		for (int i = 0; i < srcs.size(); ++i) {
			Source src = srcs.get(i);
			int index = sources.indexOf(src);
			if (index != -1) {
				src = sources.get(index);
				// Substitutes the registered instance so the returned list holds the same objects
				// as sources.
				srcs.set(i, src);
			} else {
				sources.add(src);
			}
		}
		return srcs;
	}

	public void addCodeGenerator(final CodeGenerator codeGenerator) {
		if (hasDirective("nocompile")) {
			return;
		}
		// Needs processSources to have begun, because sourcesToCompile is null before that and
		// after reset, and this call would then throw NullPointerException.
		if (sourcesToCompile.contains(codeGenerator.getSource())) {
			codeGenerators.add(codeGenerator);
		}
	}

	public Source findSource(final String name) {
		return classPath.findSource(name);
	}

	public boolean isSource(final String name) {
		return classPath.isSource(name);
	}

	public abstract boolean checkSourceOutdated(Source source);

	public void semanticError(final String error) throws Exception {
		parser.semanticError(error);
	}

	public static Compiler getInstance() {
		return instance;
	}

	public ClassPath getClassPath() {
		return classPath;
	}

	public void removeDirective(final String name) {
		directives.remove(name);
	}

	public void addDirective(final String name) {
		directives.add(name);
	}

	public void addDirective(final String name, final String value) {
		directives.add(name, value);
	}

	public Attribute getDirective(final String name) {
		return directives.get(name);
	}

	public boolean hasDirective(final String name) {
		return directives.contains(name);
	}

	public boolean isVerbosing() {
		return hasDirective("verbose");
	}

	public boolean isSilenced() {
		return hasDirective("silence");
	}

	public boolean isLogging() {
		return hasDirective("logging");
	}

	public boolean isRebuilding() {
		return hasDirective("rebuild");
	}

	public boolean isRebuildingCPP() {
		return hasDirective("rebuildcpp");
	}

	public void setClassPath(ClassPath classpath) {
		classPath = classpath;
	}

	public void setSourceExtension(final String extension) {
		classPath.setSourceFilter(extension);
	}
}
