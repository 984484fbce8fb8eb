/*
 * Separates preprocessor directives from ordinary tokens and hands the ordinary ones to a nested
 * CPPParser. parseLanguage reads tokens until an EMPTY token, sends each '#' to
 * PreProcessorDeclaration, and appends everything else to code. The list, closed with a new EMPTY
 * token, is then run through cppParser. Directives leave no tokens behind; a #define of WITH_STM
 * or COMPILER_STM only registers a compiler directive.
 */
package org.sr.idlc.cppcompiler.parser;

import org.sr.djcc.engine.compiler.Compiler;
import org.sr.djcc.engine.parser.DescentParser;
import org.sr.idlc.compiler.language.Token;
import org.sr.idlc.cppcompiler.CPPCompiler;

public class PreprocessorParser extends DescentParser<Token> 
{
	private CPPParser cppParser;
	
	/**
	 * The compiler must be a CPPCompiler, because its reverse-compiling flag is copied to the
	 * nested parser.
	 */
	public PreprocessorParser(Compiler c) 
	{
		super(c);
		
		cppParser = new CPPParser(c);
		cppParser.setReverseCompiling(((CPPCompiler) c).isReverseCompiling());
		
		cppParser.initialize();
	}

	
	@Override
	public void initialize() {}
	
	@Override
	public void reset() 
	{		
		super.reset();
	}
	
	@Override
	public void parseLanguage() throws Exception 
	{
		if(compiler.isVerbosing())
			System.out.println("preprocessing '"+sourceCode.getSource().getName()+"'");
		
		Token t=follow();
		
		while(!t.checkOperator(Token.EMPTY))
		{
			if(t.checkOperator(Token.HASHMARK))
			{
				PreProcessorDeclaration();
			}
			else
			{
				if(compiler.isVerbosing())
					System.out.print(t.value+" ");
				
				code.add(t);
				shiftTokens();
			}
			
			t=follow();
		}
		
		if(compiler.isVerbosing())
			System.out.println("");
		
		// The loop stops on EMPTY without storing it, so the terminator for cppParser is added
		// here.
		code.add(new Token(Token.EMPTY));
		cppParser.run(code, null);
	}

	private void PreProcessorDeclaration() throws Exception 
	{
		parseOperator(Token.HASHMARK);
		
		Token t=follow();
		
		// include has no keyword entry in CPPScanner, so it is matched by its text.
		if(t.value.compareTo("include")==0)
		{
			IncludeDeclaration();
		}
		else if(t.checkKeyword(100))
		{
			DefineDeclaration();
		}
		else if(t.checkKeyword(66))
		{
			// skip everything up to the closing #endif, or to the end of input when none follows
parse:		while(true)
			{
				t=follow();

				if(t.checkOperator(Token.EMPTY))
				{
					break parse;
				}
				
				// In CPPScanner 66 is else and 104 is endif, so this ends a skipped #else block at
				// its #endif and consumes both tokens.
				if(t.checkOperator(Token.HASHMARK) &&
						follow(2).checkKeyword(104))
				{
					parseOperator(Token.HASHMARK);
					parseOperator(104);
					break parse;
				}
				
				shiftTokens();
			}
		}
		else
		{
			parseLine();
		}
	}
	
	private void IncludeDeclaration() throws Exception
	{
		shiftTokens();
		parseLine();
	}
	
	private void DefineDeclaration() throws Exception
	{
		// Skips the define keyword; the macro name is now next, and the rest of the line is not
		// kept.
		shiftTokens();
		Token t=follow();
		String s=t.value;

		if(s.compareTo("WITH_STM")==0)
		{
			Compiler.getInstance().addDirective("stm");
		}
		
		if(s.compareTo("COMPILER_STM")==0)
		{
			Compiler.getInstance().addDirective("no-stm");
		}				
		
		parseLine();
	}
	
	private void parseLine() throws Exception
	{
		emptyFollows();
		scan.parseLine();
	}

	@Override
	public void handleError() throws Exception 
	{
		super.handleError();
	}

}
