/*
 * Runs idlc the way main would, on three small classes written fresh for each test, and checks the
 * command-line jobs: which sources are compiled, when up-to-date targets are skipped, deleting,
 * parse-only runs, Makefile registration, error reports and refused arguments. Each check reads
 * the printed output that IdlcProject captures and the files left in the temporary folder.
 */
package org.sr.idlc.compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.sr.idlc.IdlcProject;

/**
 * Each job of the command line, run through Compiler.run as main joins it.
 */
public class CompilerJobsTest
{
	@Rule
	public IdlcProject project = new IdlcProject();

	private static final String USAGE = "usage: idlc [-sd <dir>] [-od <dir>] [-cp <dir>] [-rb] <source>\n";

	@Before
	public void writeClasses() throws Exception
	{
		project.write("p/A.idl", "package p;\nimport p.B;\npublic class A\n{\nprivate B b;\n}\n");
		project.write("p/B.idl", "package p;\npublic class B\n{\n}\n");
		project.write("p/C.idl", "package p;\n@noMakefile\npublic class C\n{\n}\n");
	}

	@Test
	public void compilesTheNamedClassesOnly() throws Exception
	{
		// Sources may be named with or without ".idl"; the class path entry "missing" before the
		// stubs does not stop the run, and B, though imported by A, gets no header.
		assertTrue(project.runArguments("-sd", project.getRoot().getPath(), "-cp", "missing;" + new File("stubs").getAbsolutePath(), "-od", "out",
				"p/A.idl", "p/C"));
		assertTrue(project.file("out/p/A.h").exists() && project.file("out/p/A.cpp").exists() && project.file("out/p/C.cpp").exists());
		assertFalse(project.file("out/p/B.h").exists());
	}

	@Test
	public void compilesEveryIdlOfTheSourceDirectory() throws Exception
	{
		// Without -od the targets land next to their sources; once the folder is emptied, "*.idl"
		// fails with FileNotFoundException.
		assertTrue(project.run("*.idl"));
		assertTrue(project.file("p/A.cpp").exists() && project.file("p/B.cpp").exists() && project.file("p/C.cpp").exists());
		project.delete();
		project.create();
		assertNotFound("*.idl");
	}

	@Test
	public void skipsUpToDateClassesUnlessRebuilding() throws Exception
	{
		assertTrue(project.run("p/B"));
		// The second run finds B up to date and prints nothing.
		assertTrue(project.run("p/B"));
		assertEquals("", project.output);
		// A missing target is written again, though the other one is newer than the source.
		assertTrue(project.file("p/B.cpp").delete());
		assertTrue(project.run("p/B"));
		assertEquals("compiling 'p/B.idl'\n", project.output);
		assertTrue(project.run("-rebuild", "p/B"));
		assertEquals("compiling 'p/B.idl'\n", project.output);
		assertTrue(project.run("-rebuildcpp", "p/B"));
		assertEquals("compiling 'p/B.idl'\n", project.output);
	}

	@Test
	public void deletesTheGeneratedFiles() throws Exception
	{
		assertTrue(project.run("p/B"));
		assertTrue(project.run("-delete", "p/B"));
		assertEquals("deleting 'p/B.idl'\n", project.output);
		assertFalse(project.file("p/B.h").exists() || project.file("p/B.cpp").exists());
	}

	@Test
	public void nocompileParsesAndWritesNothing() throws Exception
	{
		// With -nocompile a run prints nothing and writes no target, yet a syntax error still
		// fails it.
		assertTrue(project.run("-nocompile", "p/A"));
		assertEquals("", project.output);
		assertFalse(project.file("p/A.h").exists() || project.file("p/A.cpp").exists());
		project.write("p/A.idl", "package p;\npublic class A\n{\nprivate int = 1;\n}\n");
		assertFalse(project.run("-nocompile", "p/A"));
		assertTrue(project.output, project.output.startsWith("p/A.idl(4): <identifier> expected, got '='"));
	}

	@Test
	public void registersCompiledClassesInTheMakefile() throws Exception
	{
		String makefile = project.file("Makefile.am").getPath();
		project.write("Makefile.am", "all:\n_IDLS = x.cpp\n");
		// C, marked @noMakefile, is not listed, and the later runs of B, one of them into
		// "engine", leave a single p/B.cpp entry before the existing x.cpp.
		assertTrue(project.run("-makefile", makefile, "p/B"));
		assertTrue(project.run("-rebuild", "-makefile", makefile, "p/C"));
		assertTrue(project.run("-rebuild", "-od", "engine", "-makefile", makefile, "p/B"));
		assertTrue(project.run("-rebuild", "-makefile", makefile, "p/B"));
		assertEquals("all:\n_IDLS =\tp/B.cpp \\\n\t\t\t x.cpp", project.read("Makefile.am"));
		project.write("Makefile.am", "");
		assertMakefileError("Could not register source file to Makefile.am! Empty file!?", makefile);
		project.file("Makefile.am").delete();
		assertMakefileError("Could not register source file to Makefile.am! Wrong path!?", makefile);
	}

	@Test
	public void reportsErrorsWithTheLineAndWritesNothing() throws Exception
	{
		project.write("p/A.idl", "package p;\npublic class A\n{\n\tprivate int x\n\tprivate int y;\n\tprivate int = 3;\n}\n");
		assertFalse(project.run("p/A"));
		assertEquals("p/A.idl(5): ';' expected, got 'private'\n\t\tprivate \n\t             ^\n"
				+ "p/A.idl(6): <identifier> expected, got '='\n\t\tprivate int = 3;\n\t                     ^\n2 errors\n", project.output);
		assertFalse(project.file("p/A.h").exists() || project.file("p/A.cpp").exists());
	}

	@Test
	public void refusesMissingSourcesAndOptionValues() throws Exception
	{
		// No arguments at all gives the usage line and false; an -od without a value throws
		// instead of returning.
		assertFalse(project.runArguments());
		assertEquals(USAGE, project.output);
		assertNotFound("p/Nothing");
		try
		{
			project.run("p/A", "-od");
			fail();
		}
		catch (Exception e)
		{
			assertEquals(" error: no output directory given", e.getMessage());
		}
	}

	@Test
	public void verboseAndSilence() throws Exception
	{
		assertTrue(project.run("-verbose", "-silence", "p/B"));
		// The verbose list starts with system/platform.h, ends with p/B.idl, and is followed by
		// the time in milliseconds.
		assertTrue(project.output, project.output.matches("(?s)parsing 'system/platform.h'\n.*parsing 'p/B.idl'\n\\d+ms\n"));
	}

	private void assertNotFound(String name) throws Exception
	{
		try
		{
			project.run(name);
			fail();
		}
		catch (FileNotFoundException e)
		{
			assertEquals(name, e.getMessage());
		}
	}

	private void assertMakefileError(String message, String makefile) throws Exception
	{
		try
		{
			// -rebuild makes B compile again although it is up to date from the run before.
			project.run("-rebuild", "-makefile", makefile, "p/B");
			fail();
		}
		catch (Exception e)
		{
			assertEquals(message, e.getMessage());
		}
	}
}
