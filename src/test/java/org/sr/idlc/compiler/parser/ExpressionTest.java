package org.sr.idlc.compiler.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.sr.djcc.engine.source.FileSource;
import org.sr.idlc.IdlcProject;
import org.sr.idlc.compiler.Compiler;
import org.sr.idlc.compiler.language.Token;
import org.sr.idlc.compiler.scan.IDLScanner;

public class ExpressionTest
{
	@Rule
	public IdlcProject project = new IdlcProject();

	@Test
	public void writesExpressionsInPrefixOrder() throws Exception
	{
		List<String> statements = parse("a + b * c;", "(a + b) * c;", "o.f(b);", "(int) b;", "a[i];", "b = new X(1);", "i++;",
				"0xff1-2-c;", "b = -1; \u20ac");
		// Tokens that the parser makes without text show their type: 14 '+', 10 '*', 170 and
		// 171 a group, 9 '.', 11 and 12 the parentheses of a call, 149 a cast, 13 '=', 167
		// postfix '++', 15 '-', 8 the end of a
		// statement or of the assignment that 'new' makes. The cast's token carries its type.
		// Without spaces a hexadecimal literal keeps its digits and '-' after an operand is the
		// operator; a character above 255 is passed over.
		assertEquals(Arrays.asList("14 a 10 b c 8", "10 170 14 a b 171 c 8", "9 o f 11 b 12 8", "149 b 8", "[ i ] a 8",
				"13 b 13 _ref0 new X 11 1 12 8 8", "167 i 8", "15 15 0xff1 2 c 8", "13 b -1 8"), statements);
		// The cast token's symbol names the target type.
		assertEquals("int", find(149).sym.getName());
	}

	/**
	 * Tokens of the last parse, searched by find.
	 */
	private Vector<Token> code;

	private Token find(int type)
	{
		for (Token t : code)
		{
			if (t.type == type)
			{
				return t;
			}
		}
		return null;
	}

	/**
	 * Parses the statements in a method of class X as the compiler does, and gives the code of
	 * each statement.
	 */
	private List<String> parse(String... body) throws Exception
	{
		project.write("X.idl", "public class X\n{\npublic void f(X o, int[] a, int b, int c, int i)\n{\n" + String.join("\n", body)
				+ "\n}\n}\n");
		Compiler compiler = new Compiler();
		// Parse only, so nothing is written.
		compiler.addDirective("nocompile");
		IDLScanner scanner = new IDLScanner();
		scanner.initialize();
		IDLParser parser = new IDLParser(compiler);
		parser.initialize();
		assertTrue(parser.run(scanner.instantiate(new FileSource(project.getRoot().getPath(), "X.idl")), "X"));
		code = new Vector<Token>(parser.getCode());
		List<String> statements = new Vector<String>();
		StringBuilder statement = null;
		for (Token t : code)
		{
			// A token of type 163 or 162 starts a new statement. Tokens before the first of them
			// are left out.
			if (t.type == 163 || t.type == 162)
			{
				if (statement != null)
				{
					// A statement is kept only when another start token follows it.
					statements.add(statement.toString().trim());
				}
				statement = new StringBuilder();
			}
			else if (statement != null)
			{
				// A token with text shows that text, and any other shows its type number.
				statement.append(' ').append(t.value != null ? t.value : String.valueOf(t.type));
			}
		}
		return statements;
	}
}
