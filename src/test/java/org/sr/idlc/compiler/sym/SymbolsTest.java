/*
 * Checks that symbols resolve across methods after switch and for blocks, and that type and class
 * errors are reported with file and line.
 */
package org.sr.idlc.compiler.sym;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.sr.idlc.IdlcProject;

public class SymbolsTest
{
	@Rule
	public IdlcProject project = new IdlcProject();

	@Test
	public void importedClassIsKnownInEveryMethod() throws Exception
	{
		project.write("s/Part.idl", "package s;\npublic class Part\n{\npublic int pick(int n)\n{\nswitch (n)\n{\ncase 1:\nreturn 1;\ndefault:\nbreak;\n}\n"
				+ "return 0;\n}\n}\n");
		project.write("s/Whole.idl", "package s;\nimport s.Part;\npublic class Whole\n{\nprivate Part first;\nprivate int[] counts;\n"
				+ "public int count(Part p, int n)\n{\nswitch (n)\n{\ndefault:\nbreak;\n}\nPart local = new Part();\nint[] seen = counts;\n"
				+ "counts[n] = seen[n];\nreturn 0;\n}\n"
				+ "public void second(Part p)\n{\nfor (int i = 0; i < 2; i++)\n{\nPart other = p;\n}\n}\n"
				+ "public void third(int n)\n{\nswitch (n)\n{\n}\nswitch (n)\n{\n}\nswitch (n)\n{\n}\nPart more = first;\n}\n}\n");
		// Part is used in every method of Whole, after empty and filled switch statements and
		// inside a for block, and must resolve each time.
		assertTrue(project.output, project.run("-nocompile", "s/Part", "s/Whole"));
		assertFalse(project.output, project.output.contains("error"));
	}

	@Test
	public void reportsTypeAndClassErrors() throws Exception
	{
		project.write("n/Engine.h", "class Engine\n{\npublic:\n\tint speed;\n};\n");
		project.write("n/Base.idl", "package n;\npublic class Base\n{\n}\n");
		// 'Aa' and 'BB' share the String hash code 2112 (65*31+97 = 66*31+66); the message names
		// the later member first.
		String[][] cases =
		{
			{ "public class A\n{\nprivate Nope x;\n}\n", "type 'Nope' does not exists" },
			{ "public class Other\n{\n}\n", "the public type 'A' must be defined in its own file" },
			{ "public class A extends Nope\n{\n}\n", "unable to extend non-defined class 'Nope'" },
			{ "import n.Engine;\npublic class A extends Engine\n{\n}\n", "unable to extend native class 'Engine'. use implements instead" },
			{ "public class A\n{\nprivate int Aa;\nprivate int BB;\n}\n", "class member hash code conflict detected between A.BB and A.Aa please modify one" },
		};
		// Each case rewrites n/A.idl; run resets the symbol tree first, so members recorded by one
		// case cannot collide with those of the next.
		for (String[] c : cases)
		{
			project.write("n/A.idl", "package n;\n" + c[0]);
			assertFalse(c[1], project.run("-nocompile", "n/A"));
			assertTrue(project.output, project.output.contains("n/A.idl(") && project.output.contains("): " + c[1]));
		}
	}
}
