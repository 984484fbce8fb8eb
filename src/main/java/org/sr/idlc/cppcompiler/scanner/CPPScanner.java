package org.sr.idlc.cppcompiler.scanner;

import org.sr.djcc.engine.scan.JSTScanner;
import org.sr.djcc.engine.source.Source;
import org.sr.idlc.compiler.language.Token;

public class CPPScanner extends JSTScanner<Token> 
{
	public CPPScanner() 
	{
		tok=new Token();
	}
	
	@Override
	public void initialize() 
	{
		// Character classes: 1 starts identifiers, 2 digits, 4 operator characters. '&' and '|'
		// are not in the class-4 list although operators using them are added below.
		setCharactersType('a','z',1);
		setCharactersType('A','Z',1);
		setCharacterType('_',1);
		setCharactersType('0','9',2);
	
		char[] chs={'{','}',';','.','*','(',
				')','=','+','-','<','>',
				'[',']','"','\'','\\','/',
				',','!','#',':'};
	
		setCharactersType(chs,4);

		addOperator("{",new Token(6,"{"));
		addOperator("}",new Token(7,"}"));
		addOperator(";",new Token(8,";"));
		addOperator(".",new Token(9,"."));
		addOperator("*",new Token(10,"*"));
		
		addOperator("&",new Token(30,"&"));
		
		addOperator("(",new Token(11,"("));
		addOperator(")",new Token(12,")"));
		addOperator("=",new Token(13,"="));
		addOperator("+",new Token(14,"+"));
		addOperator("-",new Token(15,"-"));

		addOperator("<",new Token(16,"<"));
		addOperator(">",new Token(17,">"));
		addOperator("[",new Token(18,"["));
		addOperator("]",new Token(19,"]"));
		
		addOperator("\\",new Token(20,"\\"));
		addOperator("/",new Token(21,"/"));
		addOperator(",",new Token(22,","));
		addOperator("!",new Token(29,"!"));
		
		addOperator("#",new Token(34,"#"));
		
		addOperator(":",new Token(35,":"));
		addOperator("*=",new Token(36,"*="));
		
		addOperator("==",new Token(23,"=="));
		addOperator("!=",new Token(24,"!="));
		
		addOperator("<=",new Token(25,"<="));
		addOperator(">=",new Token(26,">="));
		addOperator("<<",new Token(37,"<<"));
		addOperator(">>",new Token(38,">>"));
		
		addOperator("||",new Token(28,"||"));
		addOperator("&&",new Token(27,"&&"));
		addOperator("++",new Token(32,"++"));
		addOperator("--",new Token(33,"--"));
		addOperator("::",new Token(41,"::"));

		// Each keyword keeps its own numeric id, which the parsers compare against (e.g. 100 for
		// define, 104 for endif).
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
		// "virtual" and "bool" carry the values "abstract" and "boolean", so later stages see
		// those spellings instead of the source text.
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
		
		// These words are registered as operators rather than keywords, ids 160 to 162.
		addOperator("codedef",new Token(160,"codedef"));
		addOperator("codebeg",new Token(161,"codebeg"));
		addOperator("codeend",new Token(162,"codeend"));
	}

	@Override
	public CPPScanner instantiate(Source src) throws Exception 
	{
		// The new scanner is filled by clone() with this scanner's tables, so initialize() need
		// not run again per source.
		CPPScanner scan=new CPPScanner();
		
		clone(scan);
		scan.setSource(src);
			
		return scan;
	}
}
