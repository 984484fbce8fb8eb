package org.sr.idlc;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.rules.TemporaryFolder;
import org.sr.idlc.compiler.Compiler;
import org.sr.idlc.compiler.symtab.SymbolTree;

/**
 * A source folder for one test, and runs of idlc on it through Compiler.run, as main joins it.
 */
public class IdlcProject extends TemporaryFolder
{
	/**
	 * The engine's Compiler.getInstance() is the first Compiler built in the JVM, so every run
	 * goes through this one.
	 */
	private static final Compiler compiler = new Compiler();

	/**
	 * What the last run printed.
	 */
	public String output;

	public File file(String name)
	{
		return new File(getRoot(), name);
	}

	public void write(String name, String text) throws Exception
	{
		// Makes the package folders first, e.g. p for p/A.idl.
		file(name).getParentFile().mkdirs();
		// Written in the platform default charset, the same one read decodes with.
		Files.write(file(name).toPath(), text.getBytes());
	}

	public String read(String name) throws Exception
	{
		return new String(Files.readAllBytes(file(name).toPath()));
	}

	/**
	 * Runs idlc with the folder as source directory and the stubs on the class path, each run
	 * with a fresh symbol tree as a new process would have.
	 */
	public boolean run(String... args) throws Exception
	{
		SymbolTree.getInstance().reset();
		// The folder and stubs come first, and the caller's arguments follow them and may add more
		// options.
		List<String> arguments = new Vector<String>(Arrays.asList("-sd", getRoot().getPath(), "-cp", new File("stubs").getAbsolutePath()));
		arguments.addAll(Arrays.asList(args));
		return runArguments(arguments.toArray(new String[0]));
	}

	/**
	 * Runs idlc with these arguments alone.
	 */
	public boolean runArguments(String... args) throws Exception
	{
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// Autoflush pushes what is printed into the buffer before it is read.
		PrintStream print = new PrintStream(buffer, true);
		// The compiler's stream and System.out are both redirected, and both are restored in
		// finally, so a failing run still leaves later tests printing normally.
		Compiler.out = print;
		System.setOut(print);
		try
		{
			return compiler.run(args);
		}
		finally
		{
			// A run that throws skips the compiler's own reset, as the end of the process would.
			compiler.reset();
			Compiler.out = out;
			System.setOut(out);
			// Filled even when the run throws, so tests can check the output after an exception.
			output = buffer.toString();
		}
	}
}
