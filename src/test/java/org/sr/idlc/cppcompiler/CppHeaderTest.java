/*
 * JUnit tests that run the idlc command line on source files written into an IdlcProject and check
 * its console output or the files it writes. One test imports C++ headers into an IDL class and
 * checks the verbose parse messages and the error count. The other runs reverse mode on an
 * implementation header and compares the IDL it writes.
 */
package org.sr.idlc.cppcompiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.sr.idlc.IdlcProject;

public class CppHeaderTest
{
	/**
	 * JUnit 4 builds a new test instance, and so a new project, for each test method.
	 */
	@Rule
	public IdlcProject project = new IdlcProject();

	@Test
	public void readsTheHeadersThatAClassImports() throws Exception
	{
		project.write("app/Wheel.h", "#ifndef WHEEL_H\n#include <vector>\nclass Wheel\n{\npublic:\n\tint size;\n};\n#endif\n");
		project.write("app/Broken.h", "class Broken\n{\npublic:\n\tint ;\n};\n");
		// With WITH_STM defined, the stm directive is set and only the first declaration is read.
		project.write("app/Stm.h", "#define WITH_STM\nclass First\n{\n};\nclass Second\n{\n};\n");
		project.write("app/Car.idl", "package app;\nimport app.Wheel;\nimport app.Broken;\nimport app.Stm;\npublic class Car\n{\n"
				+ "private Wheel wheel;\n}\n");
		// The run must still succeed even though Broken.h produces a parse error.
		assertTrue(project.output, project.run("-verbose", "-nocompile", "app/Car"));
		assertTrue(project.output, project.output.contains("processing class 'Wheel'\nprocessing class member 'size'"));
		// The line number inside the parentheses is not fixed, so the file prefix and the message
		// are checked separately.
		assertTrue(project.output, project.output.contains("app/Broken.h(") && project.output.contains("): <identifier> expected, got ';'"));
		assertTrue(project.output, project.output.contains("1 error\n"));
		assertTrue(project.output, project.output.contains("processing class 'First'"));
		assertFalse(project.output, project.output.contains("processing class 'Second'"));
	}

	@Test
	public void reverseWritesTheIdlOfAnImplementationHeader() throws Exception
	{
		project.write("r/WidgetImplementation.h", "#include \"r/Base.h\"\nclass WidgetImplementation : public Base\n{\npublic:\n"
				+ "\tWidgetImplementation(int size);\n\tint count;\n\tString label;\n\tvoid resize(int width, int height = 0);\n"
				+ "\tbool visible();\n};\n");
		// The classpath joins the project root and the stubs directory with ';'.
		assertTrue(project.output, project.runArguments("-reverse", "-cp", project.getRoot().getPath() + ";" + new File("stubs").getAbsolutePath(),
				"r/WidgetImplementation"));
		// The IDL drops the Implementation suffix and the parameter default, maps bool to boolean,
		// and ends each member with a tab-only line.
		assertEquals("class Widget extends Base {\n\tWidget(int size);\n\t\n\tint count;\n\t\n\tString label;\n\t\n"
				+ "\tvoid resize(int width, int height);\n\t\n\tboolean visible();\n\t\n};\n\n", project.read("r/Widget.idl"));
		// Only the generated IDL is added beside the header.
		assertEquals(Arrays.asList("Widget.idl", "WidgetImplementation.h"), Arrays.asList(project.file("r").list()).stream().sorted().toList());
		assertFalse(new File("stubs/system/platform.idl").exists());
	}
}
