/*
 * Sets up the lexer for the C++ dialect this compiler reads. It defines character classes, one-
 * and two-character operators, and a keyword table that gives each reserved word a numeric token
 * code. The parsers check those same codes; for example, PreprocessorParser relies on 100 for
 * define, 66 for else and 104 for endif. initialize fills the tables on one scanner, and
 * instantiate copies that setup into a new scanner for each source.
 */
package org.sr.idlc.cppcompiler.scanner;

import org.sr.djcc.engine.scan.JSTScanner;
import org.sr.djcc.engine.source.Source;
import org.sr.idlc.compiler.language.Token;

public class CPPScanner extends JSTScanner<Token> 
{
	public CPPScanner() 
	{
		// Sets the inherited tok field to a Token of this compiler's token type.
		tok=new Token();
	}
	
	@Override
	public void initialize() 
	{
		setCharactersType('a','z',TypeTable.ALPHA);
		setCharactersType('A','Z',TypeTable.ALPHA);
		setCharacterType('_',TypeTable.ALPHA);
		setCharactersType('0','9',TypeTable.NUM);
	
		// Characters in this list are classed as operator characters; the addOperator calls below
		// map each operator text to its Token.
		char[] chs={'{','}',';','.','*','(',
				')','=','+','-','<','>',
				'[',']','"','\'','\\','/',
				',','!','#',':'};
	
		setCharactersType(chs,TypeTable.OPERATOR);

		addOperator("{",new Token(Token.BRACELEFT,"{"));
		addOperator("}",new Token(Token.BRACERIGHT,"}"));
		addOperator(";",new Token(Token.SEMICOLON,";"));
		addOperator(".",new Token(Token.DOT,"."));
		addOperator("*",new Token(Token.TIMES,"*"));
		
		addOperator("&",new Token(Token.AND,"&"));
		
		addOperator("(",new Token(Token.PARLEFT,"("));
		addOperator(")",new Token(Token.PARRIGHT,")"));
		addOperator("=",new Token(Token.EQUAL,"="));
		addOperator("+",new Token(Token.PLUS,"+"));
		addOperator("-",new Token(Token.MINUS,"-"));

		addOperator("<",new Token(Token.LESS,"<"));
		addOperator(">",new Token(Token.MORE,">"));
		addOperator("[",new Token(Token.BRACKETLEFT,"["));
		addOperator("]",new Token(Token.BRACKETRIGHT,"]"));
		
		addOperator("\\",new Token(Token.BACKSLASH,"\\"));
		addOperator("/",new Token(Token.SLASH,"/"));
		addOperator(",",new Token(Token.COMMA,","));
		addOperator("!",new Token(Token.NOT,"!"));
		
		addOperator("#",new Token(Token.HASHMARK,"#"));
		
		addOperator(":",new Token(Token.COLON,":"));
		addOperator("*=",new Token(Token.TIMESEQUAL,"*="));
		
		addOperator("==",new Token(Token.EQUALEQUAL,"=="));
		addOperator("!=",new Token(Token.NOTEQUAL,"!="));
		
		addOperator("<=",new Token(Token.LESSEQUAL,"<="));
		addOperator(">=",new Token(Token.MOREEQUAL,">="));
		addOperator("<<",new Token(Token.LESSLESS,"<<"));
		addOperator(">>",new Token(Token.MOREMORE,">>"));
		
		addOperator("||",new Token(Token.OROR,"||"));
		addOperator("&&",new Token(Token.ANDAND,"&&"));
		addOperator("++",new Token(Token.PLUSPLUS,"++"));
		addOperator("--",new Token(Token.MINUSMINUS,"--"));
		addOperator("::",new Token(Token.COLONCOLON,"::"));

		// Each keyword maps its source word to a Token with a fixed numeric code. Parsers test
		// those codes with checkKeyword, so renumbering an entry here changes what they match.
		addKeyword("package",new Token(50,"package"));
		addKeyword("namespace",new Token(93,"namespace"));
		addKeyword("using",new Token(95,"using"));
		addKeyword("import",new Token(51,"import"));
		addKeyword("define",new Token(100,"define"));
		addKeyword("endif",new Token(104,"endif"));
		addKeyword("inline",new Token(88,"inline"));
		addKeyword("typedef",new Token(105,"typedef"));
		addKeyword("typename",new Token(108,"typename"));
		addKeyword("friend",new Token(94,"friend"));
		addKeyword("enum",new Token(106,"enum"));

		addKeyword("public",new Token(52,"public"));
		addKeyword("private",new Token(53,"private"));
		addKeyword("protected",new Token(87,"protected"));
		addKeyword("const",new Token(55,"const"));
		// The token text can differ from the source word. virtual yields a token whose value is
		// "abstract", and bool below yields "boolean", so later stages that read value see those
		// spellings.
		addKeyword("virtual",new Token(79,"abstract"));
		addKeyword("unsigned",new Token(78,"unsigned"));
		addKeyword("native",new Token(56,"native"));
		addKeyword("static",new Token(54,"static"));
		addKeyword("extern",new Token(101,"extern"));
		addKeyword("local",new Token(85,"local"));
		addKeyword("volatile",new Token(103,"volatile"));
		addKeyword("mutable",new Token(107,"mutable"));
		addKeyword("new",new Token(57,"new"));
		addKeyword("super",new Token(58,"super"));

		addKeyword("int",new Token(59,"int"));
		addKeyword("void",new Token(60,"void"));
		addKeyword("byte",new Token(61,"byte"));
		addKeyword("char",new Token(62,"char"));
		addKeyword("short",new Token(86,"short"));
		addKeyword("long",new Token(63,"long"));
		addKeyword("float",new Token(82,"float"));
		addKeyword("double",new Token(109,"double"));
		addKeyword("string",new Token(80,"string"));
		addKeyword("unicode",new Token(81,"unicode"));
		
		addKeyword("template",new Token(97,"template"));
		addKeyword("class",new Token(64,"class"));
		addKeyword("struct",new Token(75,"struct"));
		addKeyword("extends",new Token(76,"extends"));
		addKeyword("implements",new Token(77,"implements"));
		
		addKeyword("if",new Token(65,"if"));
		addKeyword("else",new Token(66,"else"));
		addKeyword("for",new Token(68,"for"));
		addKeyword("while",new Token(67,"while"));
		addKeyword("return",new Token(69,"return"));
		addKeyword("this",new Token(70,"this"));
		
		addKeyword("null",new Token(71,"null"));
		addKeyword("true",new Token(72,"true"));
		addKeyword("false",new Token(73,"false"));
		
		addKeyword("bool",new Token(74,"boolean"));
		addKeyword("operator",new Token(102,"operator"));
		
		// These three words are entered through addOperator rather than addKeyword, with codes 160
		// to 162.
		addOperator("codedef",new Token(160,"codedef"));
		addOperator("codebeg",new Token(161,"codebeg"));
		addOperator("codeend",new Token(162,"codeend"));
	}

	@Override
	public CPPScanner instantiate(Source src) throws Exception 
	{
		// The new scanner gets this scanner's tables through clone instead of running initialize
		// again, and is then bound to src.
		CPPScanner scan=new CPPScanner();
		
		clone(scan);
		scan.setSource(src);
			
		return scan;
	}
}
