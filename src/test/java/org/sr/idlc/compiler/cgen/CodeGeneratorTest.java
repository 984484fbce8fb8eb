/*
 * Compiles small IDL classes in a temporary folder and checks the C++ header and source written
 * next to them: declarations and types, statements, expressions, default values, pointers for
 * values of IDL classes, and when files are rewritten. assertLines compares a run of whole lines,
 * so each expectation pins exact tabs and order but not the text around it.
 */
package org.sr.idlc.compiler.cgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.sr.idlc.IdlcProject;

public class CodeGeneratorTest
{
	@Rule
	public IdlcProject project = new IdlcProject();

	@Test
	public void writesDeclarationsAndTypes() throws Exception
	{
		write("t/Vector.h", "template <class T> class Vector\n{\npublic:\n\tint size();\n};\n");
		write("t/Base.idl", "package t;\npublic class Base\n{\npublic Base(int n)\n{\n}\n}\n");
		write("t/Face.idl", "package t;\npublic class Face\n{\n}\n");
		write("t/Other.idl", "package t;\npublic class Other\n{\n}\n");
		write("t/A.idl", "package t;\n\ninclude t.Vector;\nimport t.Base;\nimport t.Face;\nimport t.Other;\n\n"
				+ "/** An A. */\npublic class A extends Base implements Face\n{\n"
				+ "\t/** Counted. */\n\tpublic static int count = 3;\n\tprotected unsigned long big;\n\tboolean flag;\n"
				+ "\tOther[] others;\n\t@rawTemplate(value = \"std::vector<int>\") public Other raw;\n\tpublic Vector<Other> list;\n"
				+ "\tpublic A(int n, Other o = null)\n\t{\n\t\tsuper(n);\n\t}\n"
				+ "\tpublic native void paint(char c);\n\tpublic string name(double d)\n\t{\n\t\treturn \"x\";\n\t}\n}\n");
		run("t/A");
		// Members are grouped under an access label that is repeated whenever the access changes,
		// and a member without one is private; a class only used (Other) is declared ahead in its
		// namespace, while included, extended and implemented classes get an #include. Values of
		// IDL classes become pointers and arrays of them double pointers, null becomes NULL, and
		// unsigned long becomes unsigned long long.
		assertLines(read("t/A.h"), "#ifndef T_A_H", "#define T_A_H", "", "#include \"t/Vector.h\"", "#include \"t/Base.h\"",
				"#include \"t/Face.h\"", "", "namespace t {", "class Other;", "} // namespace t", "", "using namespace t;", "",
				"namespace t {", "", "/** An A. */", "class A : public Base, public Face {", "public:", "\t/** Counted. */",
				"\tstatic int count;", "protected:", "\tunsigned long long big;", "private:", "\tbool flag;", "\tOther** others;",
				"public:", "\tstd::vector<int> raw;", "\tVector<Other*> list;", "\tA(int n, Other* o = NULL);", "\tvoid paint(char c);",
				"\tstring name(double d);", "};", "", "} // namespace t", "", "using namespace t;", "", "#endif");
		// The source defines the static member with its value, turns super(n) into an initializer
		// list, includes the header of the forward-declared Other, and leaves the native method
		// out.
		assertLines(read("t/A.cpp"), "#include \"t/A.h\"", "#include \"t/Other.h\"", "", "int A::count = 3;", "",
				"A::A(int n, Other* o) : Base(n)", "{", "}", "", "string A::name(double d)", "{", "\treturn \"x\";", "}");
		assertFalse(read("t/A.cpp").contains("paint"));
		// Imported classes are not compiled themselves.
		assertFalse(new File(project.getRoot(), "t/Base.h").exists());
		assertFalse(new File(project.getRoot(), "t/Other.cpp").exists());
	}

	@Test
	public void writesStatements() throws Exception
	{
		write("t/S.idl", "package t;\npublic class S\n{\nprivate int v = 4;\npublic S()\n{\n}\npublic int run(int n)\n{\n"
				+ "int total = 0;\nfor (int i = 0; i < n; i++)\n{\ntotal += i;\ntotal--;\n}\nwhile (total > 10) total = total - 1;\n"
				+ "if (n == 0)\n{\nreturn 1;\n}\nelse\n{\nswitch (n)\n{\ncase 1:\ntotal = 2;\nbreak;\ndefault:\nreturn 0;\n}\n}\n"
				+ "synchronized (this)\n{\ntotal = 3;\n}\nreturn total;\n}\n}\n");
		run("t/S");
		// assertLines drops these comment lines, so they are checked here: each statement is
		// preceded by its file, line and source text.
		assertTrue(read("t/S.cpp").contains("\n\t// t/S.idl(10):  int total = 0;\n\tint total = 0;\n"));
		assertTrue(read("t/S.cpp").contains("\n\t// t/S.idl(11):  for (int i = 0; i < n; i++)\n\tfor ("));
		// A single-statement while body is indented without braces, and synchronized becomes a
		// plain block holding a Lock on the object.
		assertLines(read("t/S.cpp"), "S::S()", "{", "}", "", "int S::run(int n)", "{", "\tint total = 0;", "\tfor (int i = 0; i < n; i++)", "\t{",
				"\t\ttotal += i;", "\t\ttotal--;", "\t}", "\twhile (total > 10)", "\t\ttotal = total - 1;", "\tif (n == 0)", "\t{", "\t\treturn 1;",
				"\t}", "\telse", "\t{", "\t\tswitch (n)", "\t\t{", "\t\t\tcase 1:", "\t\t\t\ttotal = 2;", "\t\t\t\tbreak;",
				"\t\t\tdefault:", "\t\t\t\treturn 0;", "\t\t}", "\t}", "\t{", "\t\tLock _lock(this);", "\t\ttotal = 3;", "\t}",
				"\treturn total;", "}");
	}

	@Test
	public void writesExpressions() throws Exception
	{
		write("t/P.idl", "package t;\npublic class P\n{\npublic int go(int a, int b)\n{\nreturn a;\n}\n"
				+ "public void take(P q)\n{\n}\n}\n");
		write("t/E.idl", "package t;\nimport t.P;\npublic class E extends P\n{\nprivate P other;\nprivate int[] arr;\n"
				+ "public int calc(P p, int a)\n{\nint x = a + 2 * (a - 1) % 3;\nx++;\n++x;\nx *= 2;\n"
				+ "boolean b = x >= 1 && x != 2 || x <= 3;\nb = !b;\nx = (int) x / 2;\nother = (P) p;\np.go(x, a << 1);\n"
				+ "this.go(1, 2);\nother.take(new P());\nx = super.go(1, 2);\nx = arr[x];\nstring s = \"s\";\n"
				+ "char c = 'c';\np = null;\nreturn x;\n}\n}\n");
		run("t/E");
		// The object of new P() goes into _ref0, declared at the top of the method as
		// MethodSym.getManagedReference names it; super.go becomes P::go, and access through an
		// IDL class value uses ->.
		assertLines(read("t/E.cpp"), "int E::calc(P* p, int a)", "{", "\tP* _ref0;", "\tint x = a + 2 * (a - 1) % 3;", "\tx++;",
				"\t++x;", "\tx *= 2;", "\tbool b = x >= 1 && x != 2 || x <= 3;",
				"\tb = !b;", "\tx = (int)x / 2;", "\tother = (P*)p;",
				"\tp->go(x, a << 1);", "\tthis->go(1, 2);", "\tother->take(_ref0 = new P());", "\tx = P::go(1, 2);",
				"\tx = arr[x];", "\tstring s = \"s\";", "\tchar c = 'c';", "\tp = NULL;", "\treturn x;", "}");
	}

	@Test
	public void writesDefaultValuesInTheHeader() throws Exception
	{
		write("t/D.idl", "package t;\npublic class D\n{\nprivate int height = 3;\nprivate string text = \"open\";\nchar mark = 'm';\n"
				+ "D next = null;\npublic static int count = 2;\npublic void f(string prefix = \"at\", char c = 'c', D d = null)\n{\n}\n}\n");
		run("t/D");
		// Defaults of instance members stay in the header; the static count gets its value only in
		// the source, and parameter defaults appear in the declaration but not the definition.
		assertLines(read("t/D.h"), "private:", "\tint height = 3;", "\tstring text = \"open\";", "\tchar mark = 'm';", "\tD* next = NULL;",
				"public:", "\tstatic int count;", "\tvoid f(string prefix = \"at\", char c = 'c', D* d = NULL);");
		assertLines(read("t/D.cpp"), "int D::count = 2;", "", "void D::f(string prefix, char c, D* d)");
	}

	@Test
	public void writesValuesOfIdlClassesAsPointers() throws Exception
	{
		write("t/Part.idl", "package t;\npublic class Part\n{\npublic int size;\npublic Part next;\npublic int[] cells;\n"
				+ "public Part(int s)\n{\n}\npublic static int unit()\n{\nreturn 1;\n}\npublic Part getNext()\n{\nreturn next;\n}\n"
				+ "public int work(Part p, int j)\n{\nPart n = new Part(1);\ncells = new int[j];\nPart[] parts = new Part[j];\n"
				+ "j = next.next.size;\nj = p.getNext().size;\nj = this.next.size;\nj = Part.unit();\nthis.cells[j] = 1;\n"
				+ "j = next.cells[j + 1];\nreturn j;\n}\n}\n");
		run("t/Part");
		// Arrays of IDL classes are allocated as pointer arrays (new Part*[j]), int arrays stay as
		// they are, chained member access uses -> at each step, and a static call uses ::.
		assertLines(read("t/Part.cpp"), "int Part::work(Part* p, int j)", "{", "\tPart* _ref0;", "\tPart* n = _ref0 = new Part(1);",
				"\tcells = new int[j];", "\tPart** parts = new Part*[j];", "\tj = next->next->size;", "\tj = p->getNext()->size;",
				"\tj = this->next->size;", "\tj = Part::unit();", "\tthis->cells[j] = 1;", "\tj = next->cells[j + 1];", "\treturn j;", "}");
	}

	@Test
	public void keepsUnchangedFilesUnlessRebuilding() throws Exception
	{
		write("t/T.idl", "package t;\npublic class T\n{\npublic int f()\n{\nreturn 1;\n}\n}\n");
		run("t/T");
		File header = new File(project.getRoot(), "t/T.h");
		File source = new File(project.getRoot(), "t/T.cpp");
		// A time 1000 s back, cut to whole seconds so that a file system keeping seconds gives
		// back the same value: at 5,000,700 ms it is (5000 - 1000) * 1000 = 4,000,000.
		long old = (System.currentTimeMillis() / 1000 - 1000) * 1000;
		for (String directive : new String[] { null, "-rebuild", "-rebuildcpp" })
		{
			assertTrue(header.setLastModified(old) && source.setLastModified(old));
			if (directive == null)
			{
				// Although both targets are now older than the source, a plain run keeps their
				// times.
				run("t/T");
				assertEquals(old, header.lastModified());
				assertEquals(old, source.lastModified());
			}
			else
			{
				run(directive, "t/T");
				assertNotEquals(old, header.lastModified());
				assertNotEquals(old, source.lastModified());
			}
		}
		assertFalse(new File(project.getRoot(), "t/T.h.tmp").exists());
	}

	private String read(String name) throws Exception
	{
		return project.read(name);
	}

	private void write(String name, String text) throws Exception
	{
		project.write(name, text);
	}

	private void run(String... args) throws Exception
	{
		assertTrue(project.run(args));
	}

	/**
	 * The lines stand one after another in the text, starting where the first of them is. The
	 * statements' comment lines are left out.
	 */
	private static void assertLines(String text, String... lines)
	{
		List<String> actual = new Vector<String>(Arrays.asList(text.split("\n", -1)));
		// Trimming first lets indented comment lines go too, while "} // namespace t" stays since
		// it starts with '}'.
		actual.removeIf(line -> line.trim().startsWith("// "));
		int start = actual.indexOf(lines[0]);
		assertTrue("missing line: " + lines[0] + "\n" + text, start >= 0);
		// Math.min keeps subList within the text when it ends early, so a short match fails the
		// assertion instead of throwing.
		assertEquals(text, Arrays.asList(lines), actual.subList(start, Math.min(actual.size(), start + lines.length)));
	}
}
