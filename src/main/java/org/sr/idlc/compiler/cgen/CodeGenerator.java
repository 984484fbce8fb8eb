package org.sr.idlc.compiler.cgen;

import java.io.IOException;
import java.util.Vector;

import org.sr.djcc.engine.language.Sentence;
import org.sr.djcc.engine.source.Source;
import org.sr.idlc.compiler.language.Token;
import org.sr.idlc.compiler.sym.ClassSym;

/**
 * Writes the C++ header and source of one compiled class.
 */
public class CodeGenerator implements org.sr.djcc.engine.cgen.CodeGenerator
{
	private Source source;

	private String target;

	public CodeGenerator(Source source, String target) throws IOException
	{
		this.source = source;
		this.target = target;
	}

	public void setPackage(Vector<String> packagePath)
	{
	}

	public void importClass(ClassSym classSym)
	{
	}

	public void includeClass(ClassSym classSym)
	{
	}

	public void setClass(ClassSym classSym)
	{
	}

	public void setSentence(Sentence<Token> code)
	{
	}

	@Override
	public boolean run() throws Exception
	{
		return true;
	}

	@Override
	public void fail() throws IOException
	{
	}

	@Override
	public Source getSource()
	{
		return source;
	}

	@Override
	public void deleteFiles() throws IOException
	{
	}
}
