/*
 * Configures the IDL lexer. initialize classifies characters as letters, digits or operator
 * characters. It then maps operator strings to Token types, maps reserved words to the numeric
 * codes that the parser and ShiftTable match on, and registers codedef, codebeg and codeend.
 * instantiate creates a new scanner, passes it to the inherited clone and binds it to one Source,
 * so one configured instance can serve many sources.
 */
package org.sr.idlc.compiler.scan;

import org.sr.djcc.engine.scan.JSTScanner;
import org.sr.djcc.engine.source.Source;
import org.sr.idlc.compiler.language.Token;

public class IDLScanner extends JSTScanner<Token>
{
	public IDLScanner()
	{
		// The tok field inherited from JSTScanner starts as an empty Token.
		tok = new Token();
	}

	/**
	 * sets character types and appends operators.
	 */
	@Override
	public void initialize()
	{
		// '_' counts as a letter, so names may begin or contain it. Digits form a separate class.
		setCharactersType( 'a', 'z', TypeTable.ALPHA );
		setCharactersType( 'A', 'Z', TypeTable.ALPHA );
		setCharacterType( '_', TypeTable.ALPHA );

		setCharactersType( '0', '9', TypeTable.NUM );

		// Every character that can begin or form an operator must be listed here for the operator
		// strings below to be recognised.
		char[] chs =
		{ '{', '}', ';', '.', '*', '(', ')', '=', '+', '-', '&', '|', '<', '>', '[', ']', '"', '\'', '\\', '/', ',', '!', ':', '@', '%' };
		setCharactersType( chs, TypeTable.OPERATOR );

		// Each entry pairs the source text with a Token carrying the same text as its value; the
		// parser prints that value in error messages.
		addOperator( "{", new Token( Token.BRACELEFT, "{" ) );
		addOperator( "}", new Token( Token.BRACERIGHT, "}" ) );
		addOperator( ";", new Token( Token.SEMICOLON, ";" ) );
		addOperator( ".", new Token( Token.DOT, "." ) );
		addOperator( "*", new Token( Token.TIMES, "*" ) );
		addOperator( "(", new Token( Token.PARLEFT, "(" ) );
		addOperator( ")", new Token( Token.PARRIGHT, ")" ) );
		addOperator( "=", new Token( Token.EQUAL, "=" ) );
		addOperator( "+", new Token( Token.PLUS, "+" ) );
		addOperator( "-", new Token( Token.MINUS, "-" ) );
		addOperator( "<", new Token( Token.LESS, "<" ) );
		addOperator( ">", new Token( Token.MORE, ">" ) );
		addOperator( "[", new Token( Token.BRACKETLEFT, "[" ) );
		addOperator( "]", new Token( Token.BRACKETRIGHT, "]" ) );
		addOperator( "\\", new Token( Token.BACKSLASH, "\\" ) );
		addOperator( "/", new Token( Token.SLASH, "/" ) );
		addOperator( ",", new Token( Token.COMMA, "," ) );
		addOperator( "!", new Token( Token.NOT, "!" ) );
		addOperator( "|", new Token( Token.OR, "|" ) );
		addOperator( "&", new Token( Token.AND, "&" ) );
		// Two-character operators are registered beside their one-character prefixes, e.g. "+="
		// and "++" beside "+".
		addOperator( "*=", new Token( Token.TIMESEQUAL, "*=" ) );
		addOperator( "+=", new Token( Token.PLUSEQUAL, "+=" ) );
		addOperator( "==", new Token( Token.EQUALEQUAL, "==" ) );
		addOperator( "!=", new Token( Token.NOTEQUAL, "!=" ) );
		addOperator( "<=", new Token( Token.LESSEQUAL, "<=" ) );
		addOperator( ">=", new Token( Token.MOREEQUAL, ">=" ) );
		addOperator( "<<", new Token( Token.LESSLESS, "<<" ) );
		addOperator( ">>", new Token( Token.MOREMORE, ">>" ) );
		addOperator( "||", new Token( Token.OROR, "||" ) );
		addOperator( "&&", new Token( Token.ANDAND, "&&" ) );
		addOperator( "++", new Token( Token.PLUSPLUS, "++" ) );
		addOperator( "--", new Token( Token.MINUSMINUS, "--" ) );
		addOperator( ":", new Token( Token.COLON, ":" ) );
		addOperator( "@", new Token( Token.AT, "@" ) );
		addOperator( "%", new Token( Token.PERCENT, "%" ) );

		// These codes are matched directly in the parser and ShiftTable: 57 new, 58 super, 70 to
		// 73 this, null, true and false. The cast path checks the type keywords int 59, void 60,
		// byte 61, char 62, long 63, boolean 74, float 82 and double 109.
		addKeyword( "package", new Token( 50, "package" ) );
		addKeyword( "import", new Token( 51, "import" ) );
		addKeyword( "include", new Token( 83, "include" ) );
		addKeyword( "public", new Token( 52, "public" ) );
		addKeyword( "private", new Token( 53, "private" ) );
		addKeyword( "protected", new Token( 87, "protected" ) );
		addKeyword( "final", new Token( 55, "final" ) );
		addKeyword( "abstract", new Token( 79, "abstract" ) );
		addKeyword( "unsigned", new Token( 78, "unsigned" ) );
		addKeyword( "native", new Token( 56, "native" ) );
		addKeyword( "static", new Token( 54, "static" ) );
		addKeyword( "transient", new Token( 98, "transient" ) );
		addKeyword( "synchronized", new Token( 99, "synchronized" ) );
		addKeyword( "new", new Token( 57, "new" ) );
		addKeyword( "super", new Token( 58, "super" ) );
		addKeyword( "int", new Token( 59, "int" ) );
		addKeyword( "void", new Token( 60, "void" ) );
		addKeyword( "byte", new Token( 61, "byte" ) );
		addKeyword( "char", new Token( 62, "char" ) );
		addKeyword( "short", new Token( 86, "short" ) );
		addKeyword( "long", new Token( 63, "long" ) );
		addKeyword( "float", new Token( 82, "float" ) );
		addKeyword( "double", new Token( 109, "double" ) );
		addKeyword( "string", new Token( 80, "string" ) );
		addKeyword( "unicode", new Token( 81, "unicode" ) );
		addKeyword( "class", new Token( 64, "class" ) );
		addKeyword( "extends", new Token( 76, "extends" ) );
		addKeyword( "implements", new Token( 77, "implements" ) );
		addKeyword( "if", new Token( 65, "if" ) );
		addKeyword( "else", new Token( 66, "else" ) );
		addKeyword( "for", new Token( 68, "for" ) );
		addKeyword( "while", new Token( 67, "while" ) );
		addKeyword( "return", new Token( 69, "return" ) );
		addKeyword( "this", new Token( 70, "this" ) );
		addKeyword( "null", new Token( 71, "null" ) );
		addKeyword( "true", new Token( 72, "true" ) );
		addKeyword( "false", new Token( 73, "false" ) );
		addKeyword( "boolean", new Token( 74, "boolean" ) );
		addKeyword( "switch", new Token( 89, "switch" ) );
		addKeyword( "case", new Token( 90, "case" ) );
		addKeyword( "default", new Token( 91, "default" ) );
		addKeyword( "break", new Token( 92, "break" ) );

		// These three words go through addOperator, not addKeyword, under codes 160 to 162.
		addOperator( "codedef", new Token( 160, "codedef" ) );
		addOperator( "codebeg", new Token( 161, "codebeg" ) );
		addOperator( "codeend", new Token( 162, "codeend" ) );
	}

	@Override
	public IDLScanner instantiate( Source src ) throws Exception
	{
		// The new scanner gets its configuration from the inherited clone call, not from running
		// initialize again. It is then bound to src.
		IDLScanner scan = new IDLScanner();
		super.clone( scan );
		scan.setSource( src );
		return scan;
	}
}
