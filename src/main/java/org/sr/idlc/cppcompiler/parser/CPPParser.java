/*
 * Parses a stream of C++ header tokens by recursive descent and records each class it meets, with
 * its ancestors, methods, constructors, members and parameters, in a SymbolTree. run casts the
 * source, calls reset and then descends from LanguageDeclarations through per-construct methods
 * that look ahead with follow, consume with shiftTokens or the parse helpers, and skip bodies they
 * do not model. The methods share the current class, method and constructor symbols, the array
 * flag and the machine, so a method body's parameters land on whichever MethodSym was set last.
 * When reverse compiling is active, the same walk also feeds an IDLMachine, opening the class,
 * writing each method's signature pieces in token order and closing it afterwards. Parsing stops
 * early once the class named after the source has been read, by throwing an exception that run
 * treats as normal completion.
 */
package org.sr.idlc.cppcompiler.parser;

import java.io.IOException;

import org.sr.djcc.engine.language.TokenStream;
import org.sr.djcc.engine.parser.Parser;
import org.sr.djcc.engine.parser.ParserException;
import org.sr.djcc.engine.parser.SemanticException;
import org.sr.idlc.compiler.language.Token;
import org.sr.idlc.compiler.language.Type;
import org.sr.idlc.compiler.parser.ShiftTable;
import org.sr.idlc.compiler.sym.ClassSym;
import org.sr.idlc.compiler.sym.ConstructorSym;
import org.sr.idlc.compiler.sym.MemberSym;
import org.sr.idlc.compiler.sym.MethodSym;
import org.sr.idlc.compiler.sym.ModifiersSym;
import org.sr.idlc.compiler.sym.ParameterSym;
import org.sr.idlc.compiler.sym.TypeSym;
import org.sr.idlc.compiler.sym.VariableSym;
import org.sr.idlc.compiler.symtab.Symbol;
import org.sr.idlc.compiler.symtab.SymbolTree;
import org.sr.idlc.cppcompiler.cgen.IDLMachine;

/**
 * Parser for C++ class declarations. It provides extension for language specific
 * error handling and symbol table extensions.
 */
public class CPPParser extends Parser<Token> {
	/**
	 * Not replaced by reset, so findClass in Type and ClassExtenderDefinition resolves against
	 * every class declared earlier in this parser's lifetime.
	 */
	private SymbolTree symbolTree = new SymbolTree();
	/**
	 * Non-null only while reverse compiling is in effect; isReverseCompiling tests this field
	 * rather than the flag, so any exception in reset turns the mirror off.
	 */
	private IDLMachine machine;
	private ShiftTable shiftTable;
	/**
	 * Current class; members, methods and constructors found in a class body are added to it.
	 */
	private ClassSym classSymbol;
	/**
	 * Target for parameters read by ParameterBody; set by both ClassMethodBody and
	 * ClassConstructorBody.
	 */
	private MethodSym methodSymbol;
	/**
	 * Non-null only right after a constructor; ClassMethodBody clears it, and ClassFieldBody reads
	 * it to decide on a default constructor.
	 */
	private ConstructorSym constructorSymbol;
	/**
	 * Name of the class the source is named after; ClassDeclaration ends the whole parse when a
	 * class of this name is finished.
	 */
	private String className;
	/**
	 * Request only: reset acts on it when it builds the machine, so a change takes effect on the
	 * next run.
	 */
	private boolean reverseCompiling = false;
	/**
	 * Set by ClassMemberOrMethodDeclaration from brackets after the type and reused by
	 * ClassMemberBody, which only looks for brackets again when none were found.
	 */
	private boolean array;

	public CPPParser(org.sr.djcc.engine.compiler.Compiler compiler) {
		super(compiler);
		// The shift table is built once per parser and survives every reset.
		shiftTable = new ShiftTable();
		shiftTable.initialize();
	}

	@Override
	public void initialize() {
	}

	@Override
	public boolean run(Object source, Object target) throws Exception {
		sourceCode = (TokenStream<Token>) source;
		// reset reads sourceCode.getSource(), so it must come after sourceCode is assigned.
		reset();
		try {
			parseLanguage();
		} catch (ParserException e) {
			// "parsing ended" is the normal end once the class named after the source is read.
			if (e.getMessage().compareTo("parsing ended") != 0)
				addErrorMessage(e);
		}
		// Errors may come from the catch above or from earlier addErrorMessage calls; any of them
		// makes run report failure after handleError.
		if (hasErrorMessages()) {
			handleError();
			return false;
		}
		return true;
	}

	@Override
	public void reset() {
		super.reset();
		machine = null;
		try {
			// If getSource or getClassName throws, the catch below keeps the machine null, so the
			// run proceeds without the mirror.
			className = sourceCode.getSource().getClassName();
			if (reverseCompiling && className.endsWith("Implementation")) {
				// In reverse compiling the class name loses its "Implementation" suffix, whose
				// length is 14, so "FooImplementation" (17 chars) becomes "Foo". This lets it
				// match the declared class name tested at the end of ClassDeclaration. The
				// machine writes "<package path>/Foo.idl" beside the header.
				className = className.substring(0, className.length() - 14);
				String target = sourceCode.getSource().getPackagedName();
				machine = new IDLMachine(sourceCode.getSource().getParentPath() + "/" + target.substring(0, target.length() - 14));
			}
		} catch (Exception e) {
			machine = null;
		}
		classSymbol = null;
		methodSymbol = null;
		constructorSymbol = null;
	}

	@Override
	public void parseLanguage() throws Exception {
		LanguageDeclarations();
	}

	/**
	 * Reads one declaration, then repeats until the next token is EMPTY or a closing brace;
	 * stopping at the brace lets NamespaceDeclaration consume its own '}'. With the "stm"
	 * directive only one declaration is read.
	 */
	private void LanguageDeclarations() throws Exception {
		LanguageDeclaration();
		if (org.sr.djcc.engine.compiler.Compiler.getInstance().hasDirective("stm"))
			return;
		Token t = follow();
		if (!t.checkOperator(Token.EMPTY) && !t.checkOperator(Token.BRACERIGHT))
			LanguageDeclarations();
	}

	/**
	 * Keyword 101 and any unrecognized first token both fall through to GlobalVariableDeclaration,
	 * which skips the statement.
	 */
	private void LanguageDeclaration() throws Exception {
		Token t = follow();
		if (t.checkKeyword(97) || t.checkKeyword(64)) {
			ClassOrImportDeclaration();
		} else if (t.checkKeyword(75)) {
			StructDeclaration();
		} else if (t.checkKeyword(93)) {
			NamespaceDeclaration();
		} else if (t.checkKeyword(95)) {
			UsingNamespaceDeclaration();
		} else if (t.checkKeyword(101)) {
			GlobalVariableDeclaration();
		} else {
			GlobalVariableDeclaration();
		}
	}

	/**
	 * After the optional template prefix and keyword 64, a semicolon two tokens ahead means the
	 * shape "keyword name ;", e.g. follow() is the name and follow(2) is ';', which is read as an
	 * import; anything else is a class declaration.
	 */
	private void ClassOrImportDeclaration() throws Exception {
		Token t = follow();
		if (t.checkKeyword(97))
			TemplateDeclaration();
		parseKeyword(64);
		t = follow(2);
		if (t.checkOperator(Token.SEMICOLON)) {
			ImportDeclaration();
		} else {
			ClassDeclaration();
		}
	}

	private void ImportDeclaration() throws Exception {
		// Moves the symbol tree back to its root, skips the name token and requires the semicolon;
		// nothing is recorded.
		symbolTree.setRoot();
		Token t = follow();
		shiftTokens();
		parseOperator(Token.SEMICOLON);
	}

	private void StructDeclaration() throws Exception {
		// After keyword 75 a struct is handled exactly as a class, including the end-of-parse
		// check.
		parseKeyword(75);
		ClassDeclaration();
	}

	private void NamespaceDeclaration() throws Exception {
		// The leading keyword and the name are consumed; the emptiness check is needed because
		// LanguageDeclarations always reads at least one declaration.
		shiftTokens();
		parseIdentifier();
		parseOperator(Token.BRACELEFT);
		Token t = follow();
		if (!t.checkOperator(Token.BRACERIGHT))
			LanguageDeclarations();
		parseOperator(Token.BRACERIGHT);
	}

	private void UsingNamespaceDeclaration() throws Exception {
		// Skips the first token, then requires keyword 93 and a qualified name ending in ';'.
		shiftTokens();
		parseKeyword(93);
		NamespaceNodes();
		parseOperator(Token.SEMICOLON);
	}

	/**
	 * Reads identifiers separated by '::', e.g. a::b::c reads three identifiers by recursing
	 * twice.
	 */
	private void NamespaceNodes() throws Exception {
		NamespaceNode();
		Token t = follow();
		if (t.checkOperator(Token.COLONCOLON)) {
			shiftTokens();
			NamespaceNodes();
		}
	}

	private void NamespaceNode() throws Exception {
		parseIdentifier();
	}

	private void TemplateDeclaration() throws Exception {
		parseKeyword(97);
		TemplateOpt();
	}

	/**
	 * Skips every token up to the one matched as Token.SEMICOLON, then consumes it; nothing
	 * reaches the symbol tree.
	 */
	private void GlobalVariableDeclaration() throws Exception {
		Token t = follow();
		if (compiler.isVerbosing())
			System.out.println("processing global variable '" + t.value + "'");
		while (!t.checkKeyword(Token.SEMICOLON)) {
			shiftTokens();
			t = follow();
		}
		parseKeyword(Token.SEMICOLON);
	}

	private void ClassDeclaration() throws Exception {
		String name = ClassName();
		if (compiler.isVerbosing())
			System.out.println("processing class '" + name + "'");
		// The class is registered under the source file's package path and marked native before
		// its body is read, so its own members can refer to it.
		classSymbol = symbolTree.setClass(name, sourceCode.getSource().getPackagePath());
		classSymbol.setNative();
		Token t = follow();
		if (t.checkKeyword(Token.COLON)) {
			shiftTokens();
			ClassExtenderDefinitions(classSymbol);
		}
		// In reverse compiling, the machine's target is opened for the class and finished after it.
		if (isReverseCompiling()) {
			machine.start();
			machine.openClass(classSymbol);
		}
		t = follow();
		if (t.checkOperator(Token.BRACELEFT)) {
			ClassBody();
		} else {
			// Without a body only ';' is accepted, so a forward declaration still creates the
			// ClassSym.
			if (!t.checkOperator(Token.SEMICOLON))
				syntaxError("';' expected");
			shiftTokens();
		}
		if (isReverseCompiling()) {
			machine.closeClass();
			machine.finish();
		}
		// Only the class named after the source ends the parse; other classes in the stream are
		// read and parsing continues with the next declaration.
		if (name.compareTo(className) == 0) {
			throw new SemanticException("parsing ended");
		}
	}

	/**
	 * Reads a comma-separated base list, one ClassExtenderDefinition per entry, all attached to
	 * the same class symbol.
	 */
	private void ClassExtenderDefinitions(ClassSym csym) throws Exception {
		ClassExtenderDefinition(csym);
		Token t = follow();
		if (t.checkOperator(Token.COMMA)) {
			shiftTokens();
			ClassExtenderDefinitions(csym);
		}
	}

	private void ClassExtenderDefinition(ClassSym csym) throws Exception {
		Token t = follow();
		// An optional access token (52 or 53) and an optional token 79 may precede the base name
		// and are consumed without being recorded.
		if (t.checkOperator(52) || t.checkKeyword(53)) {
			shiftTokens();
		}
		t = follow();
		if (t.checkOperator(79)) {
			shiftTokens();
		}
		String name = ClassName();
		// A "Servant" suffix of 7 characters is removed, so "FooServant" becomes "Foo" before
		// lookup.
		if (name.endsWith("Servant")) {
			name = name.substring(0, name.length() - 7);
		}
		Symbol type = symbolTree.findClass(name);
		// An unknown base becomes a placeholder ClassSym with an empty package.
		if (type == null)
			type = new ClassSym(name, "");
		// The first base becomes the ancestor; every later base becomes a native ancestor.
		if (!csym.hasAncestor()) {
			csym.addAncestor((ClassSym) type);
		} else {
			csym.addNativeAncestor((ClassSym) type);
		}
		TemplateOpt();
	}

	private String ClassName() throws Exception {
		Token t = parseIdentifier();
		return t.value;
	}

	private void ClassBody() throws Exception {
		// Consumes '{', reads fields until '}', consumes the '}' and then requires the trailing
		// ';'.
		shiftTokens();
		Token t = follow();
		if (!t.checkOperator(Token.BRACERIGHT))
			ClassFieldDeclarations();
		shiftTokens();
		parseOperator(Token.SEMICOLON);
	}

	/**
	 * Repeats one field declaration at a time until the next token is the closing brace.
	 */
	private void ClassFieldDeclarations() throws Exception {
		ClassFieldDeclaration();
		Token t = follow();
		if (!t.checkOperator(Token.BRACERIGHT)) {
			ClassFieldDeclarations();
		}
	}

	private void ClassFieldDeclaration() throws Exception {
		Token t = follow();
		// Access labels (tokens 52, 53 or 87 followed by ':') are consumed, and the same call then
		// goes on to read the declaration after the label.
		if (t.checkOperator(52) || t.checkOperator(53) || t.checkOperator(87)) {
			shiftTokens();
			parseOperator(Token.COLON);
		} else if (t.checkOperator(Token.SEMICOLON)) {
			shiftTokens();
			return;
		}
		t = follow();
		if (!t.checkKeyword(106)) {
			ClassFieldBody();
		} else {
			EnumerationDeclaration();
		}
	}

	/**
	 * Consumes keyword 106, an optional tag name, the braced entries and ';'; enumerators are not
	 * recorded.
	 */
	private void EnumerationDeclaration() throws Exception {
		parseOperator(106);
		Token t = follow();
		if (t.isIdentifier()) {
			parseIdentifier();
		}
		parseOperator(Token.BRACELEFT);
		EnumerationDefinitions();
		parseOperator(Token.BRACERIGHT);
		parseOperator(Token.SEMICOLON);
	}

	private void EnumerationDefinitions() throws Exception {
		EnumerationDefinition();
		Token t = follow();
		if (t.checkOperator(Token.COMMA)) {
			shiftTokens();
			EnumerationDefinitions();
		}
	}

	/**
	 * Each entry is a name with an optional '=' and number, e.g. "A = 3".
	 */
	private void EnumerationDefinition() throws Exception {
		parseIdentifier();
		Token t = follow();
		if (t.checkOperator(Token.EQUAL)) {
			shiftTokens();
			parseNumerical();
		}
	}

	private void ClassFieldBody() throws Exception {
		// Modifiers are read first, so a constructor, friend or operator is recognized by the
		// token after them.
		ModifiersSym modifiers = new ModifiersSym();
		ModifiersOpt(modifiers);
		Token t = follow();
		// A constructor is the class name followed by '('; when it has no parameters the class is
		// marked as having a default constructor.
		if (classSymbol.equals(t.value) && follow(2).checkOperator(Token.PARLEFT)) {
			ClassConstructorBody();
			if (!constructorSymbol.hasParameters())
				classSymbol.setDefaultConstructor();
		} else if (t.checkKeyword(64) && modifiers.isFriend()) {
			FriendClassDeclaration();
		} else if (t.checkKeyword(102)) {
			OperatorOverload();
		} else {
			ClassMemberOrMethodDeclaration(modifiers);
		}
	}

	/**
	 * After the type and optional brackets, a name followed by '(' means a method, e.g. "int f("
	 * gives follow() = f and follow(2) = '('; keyword 102 means an operator; anything else is one
	 * or more members.
	 */
	private void ClassMemberOrMethodDeclaration(ModifiersSym modifiers) throws Exception {
		Symbol type = Type();
		array = BracketsOpt();
		Type fieldType = new Type(modifiers, (TypeSym) type);
		fieldType.setArray(array);
		if (follow(2).checkOperator(Token.PARLEFT)) {
			ClassMethodBody(fieldType);
		} else if (follow().checkKeyword(102)) {
			OperatorOverload();
		} else {
			ClassMemberBody(fieldType);
		}
	}

	private void ClassMethodBody(Type type) throws Exception {
		String name = ClassMethod();
		if (compiler.isVerbosing())
			System.out.println("processing class method '" + name + "'");
		// A new MethodSym becomes the parameter target, and constructorSymbol is cleared so
		// ClassFieldBody only sees constructors.
		methodSymbol = new MethodSym(name);
		methodSymbol.setType(type);
		constructorSymbol = null;
		classSymbol.addMethod(methodSymbol);
		// In reverse compiling the method is handed to the machine before MethodRest, so its
		// parentheses and parameters follow it in the output.
		if (isReverseCompiling()) {
			VariableSym method = new org.sr.idlc.cppcompiler.sym.VariableSym(name);
			method.setType(type);
			machine.addMethod(method);
		}
		MethodRest();
		Token t = follow();
		// An '=' after the parameter list is followed by a number, e.g. "= 0", which DefaultValue
		// consumes.
		if (t.checkOperator(Token.EQUAL)) {
			DefaultValue();
		}
		ModifiersSym modifiers = new ModifiersSym();
		ModifiersOpt(modifiers);
		t = follow();
		// Trailing modifiers are read and discarded; then either a body or ';' ends the method,
		// and in reverse compiling the machine gets " " before a body or ";\n" after a
		// declaration.
		if (t.checkOperator(Token.BRACELEFT)) {
			if (isReverseCompiling()) {
				machine.write(" ");
			}
			Block();
		} else {
			parseOperator(Token.SEMICOLON);
			if (isReverseCompiling()) {
				machine.writeln(";\n");
			}
		}
		symbolTree.setParent();
	}

	/**
	 * The operator's symbol tokens are skipped up to '(', the parameters go through MethodRest, an
	 * optional token 55 is consumed, and then a body or ';' ends it; no method symbol is created
	 * here.
	 */
	private void OperatorOverload() throws Exception {
		parseKeyword(102);
		Token t = follow();
		while (!t.checkOperator(Token.PARLEFT)) {
			shiftTokens();
			t = follow();
		}
		MethodRest();
		t = follow();
		if (t.checkOperator(55)) {
			shiftTokens();
		}
		t = follow();
		if (t.checkOperator(Token.BRACELEFT)) {
			Block();
		} else {
			parseOperator(Token.SEMICOLON);
		}
	}

	private void ClassConstructorBody() throws Exception {
		String name = ClassMethod();
		if (compiler.isVerbosing())
			System.out.println("processing constructor '" + name + "'");
		// The ConstructorSym is both the constructor and the current method, so its parameters are
		// added to it.
		methodSymbol = constructorSymbol = new ConstructorSym(name);
		classSymbol.addMethod(methodSymbol);
		if (isReverseCompiling()) {
			VariableSym constructor = new org.sr.idlc.cppcompiler.sym.VariableSym(name);
			machine.openConstructor(constructor);
		}
		MethodRest();
		// Any initializer list is skipped by ConstructorRest, leaving '{' for Block.
		ConstructorRest();
		Block();
		symbolTree.setParent();
	}

	/**
	 * After ':', every token up to the opening brace is skipped without being parsed.
	 */
	private void ConstructorRest() throws Exception {
		Token t = follow();
		if (t.checkOperator(Token.COLON)) {
			shiftTokens();
			t = follow();
			while (!t.checkOperator(Token.BRACELEFT)) {
				shiftTokens();
				t = follow();
			}
		}
	}

	private void ConstructorInitializers() throws Exception {
		ConstructorInitializer();
		Token t = follow();
		if (t.checkOperator(Token.COMMA)) {
			shiftTokens();
			ConstructorInitializers();
		}
	}

	/**
	 * Reads one initializer "name(args)" and counts nested parentheses, e.g. "a(f(1), 2)": the
	 * inner '(' raises depth to 1, the inner ')' is skipped while lowering it to 0, and the final
	 * ')' at depth 0 ends the loop.
	 */
	private void ConstructorInitializer() throws Exception {
		parseIdentifier();
		Token t = follow();
		if (t.checkKeyword(Token.LESS)) {
			TemplateOpt();
		}
		parseOperator(Token.PARLEFT);
		int parDepth = 0;
		t = follow();
		while (!t.checkOperator(Token.PARRIGHT) || parDepth != 0) {
			if (t.checkOperator(Token.PARLEFT)) {
				parDepth++;
			} else if (t.checkOperator(Token.PARRIGHT)) {
				parDepth--;
			}
			shiftTokens();
			t = follow();
		}
		parseOperator(Token.PARRIGHT);
	}

	private String ClassMethod() throws Exception {
		return parseIdentifier().value;
	}

	private void ClassMemberBody(Type type) throws Exception {
		// Brackets are looked for again only when none followed the type, and the result is stored
		// in the type shared by every name in the list.
		if (!array) {
			array = BracketsOpt();
		}
		type.setArray(array);
		TemplateOpt();
		ClassMembers(type);
		parseOperator(Token.SEMICOLON);
	}

	/**
	 * Comma-separated names such as "int a, b;" share one Type object and each get their own
	 * MemberSym.
	 */
	private void ClassMembers(Type type) throws Exception {
		ClassMember(type);
		Token t = follow();
		if (t.checkOperator(Token.COMMA)) {
			shiftTokens();
			ClassMembers(type);
		}
	}

	private void ClassMember(Type type) throws Exception {
		String name = parseIdentifier().value;
		if (compiler.isVerbosing())
			System.out.println("processing class member '" + name + "'");
		MemberSym member = new MemberSym(name);
		member.setType(type);
		classSymbol.addMember(member);
		if (isReverseCompiling()) {
			VariableSym memb = new org.sr.idlc.cppcompiler.sym.VariableSym(name);
			memb.setType(type);
			machine.addMember(memb);
		}
		// Brackets after the member name are consumed but do not change the shared type.
		BracketsOpt();
		Token t = follow();
		if (t.type == Token.EQUAL)
			MemberBodyRest(member);
	}

	/**
	 * Consumes '=' and skips the initializer up to ';', leaving the semicolon for ClassMemberBody.
	 */
	private void MemberBodyRest(VariableSym member) throws Exception {
		parseOperator(Token.EQUAL);
		Token t = follow();
		while (!t.checkOperator(Token.SEMICOLON)) {
			shiftTokens();
			t = follow();
		}
	}

	private void FriendClassDeclaration() throws Exception {
		// Reads keyword 64, a qualified name, optional template arguments and ';'; nothing is
		// recorded.
		parseKeyword(64);
		NamespaceNodes();
		TemplateOpt();
		parseOperator(Token.SEMICOLON);
	}

	/***********************************************************************************
	 * type stuff
	 * 
	 * @throws Exception
	 ***********************************************************************************/
	private Type ModifiedType() throws Exception {
		// The tokens are consumed in order: optional keyword 108, modifiers, then a type with
		// optional template arguments and brackets.
		Type type = new Type();
		Token t = follow();
		if (t.checkKeyword(108)) {
			shiftTokens();
		}
		ModifiersSym modifiers = new ModifiersSym();
		ModifiersOpt(modifiers);
		CompoundType();
		return type;
	}

	private void CompoundType() throws Exception {
		Type();
		TemplateOpt();
		BracketsOpt();
	}

	/**
	 * Fills the given ModifiersSym and returns that same object.
	 */
	private Symbol ModifiersOpt(ModifiersSym modifs) throws Exception {
		Modifier(modifs);
		return modifs;
	}

	/**
	 * Consumes a run of modifier tokens in any order by recursing after each one and stops,
	 * without consuming, at the first other token; tokens 79, 103 and 107 are consumed but not
	 * recorded, e.g. 88 then 54 sets inline and static.
	 */
	private void Modifier(ModifiersSym modifs) throws Exception {
		Token t = follow();
		switch (t.type) {
		case 94:
			modifs.setFriend();
			shiftTokens();
			break;
		case 79:
			shiftTokens();
			break;
		case 103:
			shiftTokens();
			break;
		case 88:
			shiftTokens();
			modifs.setInline(true);
			break;
		case 54:
			shiftTokens();
			modifs.setStatic(true);
			break;
		case 85:
			shiftTokens();
			modifs.setLocal(true);
			break;
		case 78:
			shiftTokens();
			modifs.setSigned(false);
			break;
		case 107:
			shiftTokens();
			break;
		case 55:
			shiftTokens();
			modifs.setFinal(true);
			break;
		default:
			return;
		}
		Modifier(modifs);
		return;
	}

	private Symbol Type() throws Exception {
		Symbol type = null;
		Token t = follow();
		// Named types (identifiers or keywords 64, 75, 97) are looked up in the symbol tree;
		// anything else must be a basic type.
		if (t.isIdentifier() || t.checkKeyword(64) || t.checkKeyword(75) || t.checkKeyword(97)) {
			if (t.checkKeyword(97))
				TemplateDeclaration();
			ModifiersSym modifiers = new ModifiersSym();
			ModifiersOpt(modifiers);
			t = follow();
			if (t.checkKeyword(64) || t.checkKeyword(75)) {
				shiftTokens();
				t = follow();
			}
			type = symbolTree.findClass(t.value);
			// An unknown class gets a placeholder ClassSym named after its own token.
			if (type == null)
				type = new ClassSym(t.value, "");
			shiftTokens();
			t = follow();
			// For a qualified name the recursive call parses the rest, so "a::b" yields the symbol
			// for b and the pointer and reference handling happens inside that call.
			if (t.checkOperator(Token.COLONCOLON)) {
				shiftTokens();
				return Type();
			}
			TemplateOpt();
		} else {
			type = BasicType();
		}
		t = follow();
		// Any number of '*' and then one '&' are consumed; they are not recorded in the returned
		// symbol.
		while (t.checkOperator(Token.TIMES)) {
			shiftTokens();
			t = follow();
		}
		t = follow();
		if (t.checkOperator(Token.AND)) {
			shiftTokens();
		}
		return type;
	}

	private Symbol BasicType() throws Exception {
		Token t = follow();
		// The listed token types are looked up by their token text after being consumed.
		switch (t.type) {
		case 59:
		case 60:
		case 61:
		case 62:
		case 74:
		case 80:
		case 81:
		case 82:
		case 86:
		case 109:
			break;
		// A single token 63 maps to the type named "int" and two in a row to the type named
		// "long".
		case 63:
			shiftTokens();
			if (follow().checkOperator(63)) {
				shiftTokens();
				return symbolTree.findType("long");
			}
			return symbolTree.findType("int");
		default:
			syntaxError("<basic type> expected");
			break;
		}
		shiftTokens();
		return symbolTree.findType(t.value);
	}

	private void TemplateOpt() throws Exception {
		Token t = follow();
		// Template arguments are '<' then a comma-separated list then '>'; nesting works because
		// TemplateDefinition reaches TemplateOpt again through ModifiedType and CompoundType.
		if (t.checkOperator(Token.LESS)) {
			shiftTokens();
			TemplateDefinitions();
			parseOperator(Token.MORE);
		}
	}

	private void TemplateDefinitions() throws Exception {
		TemplateDefinition();
		Token t = follow();
		if (t.checkOperator(Token.COMMA)) {
			shiftTokens();
			TemplateDefinitions();
		}
	}

	private void TemplateDefinition() throws Exception {
		Token t = follow();
		// A constant argument is consumed alone; otherwise a type is read, optionally followed by
		// a parenthesized list whose tokens are skipped up to the first ')'.
		if (t.isConstant()) {
			shiftTokens();
			return;
		}
		ModifiedType();
		t = follow();
		if (t.checkOperator(Token.PARLEFT)) {
			shiftTokens();
			t = follow();
			while (!t.checkOperator(Token.PARRIGHT)) {
				shiftTokens();
				t = follow();
			}
			parseOperator(Token.PARRIGHT);
		}
	}

	/**
	 * Skips one bracket pair with any content, e.g. "[N+1]" returns true; a second pair needs
	 * another call.
	 */
	private boolean BracketsOpt() throws Exception {
		boolean array = false;

		Token t = follow();
		if (t.checkOperator(Token.BRACKETLEFT)) {
			shiftTokens();
			t = follow();
			while (!t.checkOperator(Token.BRACKETRIGHT)) {
				shiftTokens();
				t = follow();
			}
			parseOperator(Token.BRACKETRIGHT);
			array = true;
		}
		return array;
	}

	private void DefaultValue() throws Exception {
		parseOperator(Token.EQUAL);
		parseNumerical();
	}

	/**
	 * In reverse compiling "(" and ")" are written around the parameters, which ParameterBody and
	 * ParameterDefinitions write in between, so the output follows the token order.
	 */
	private void MethodRest() throws Exception {
		parseOperator(Token.PARLEFT);
		if (isReverseCompiling()) {
			machine.write("(");
		}
		Token t = follow();
		if (!t.checkOperator(Token.PARRIGHT)) {
			ParameterDefinitions();
			parseOperator(Token.PARRIGHT);
		} else {
			shiftTokens();
		}
		if (isReverseCompiling()) {
			machine.write(")");
		}
	}

	private void ParameterDefinitions() throws Exception {
		ParameterDefinition();
		Token t = follow();
		if (t.checkOperator(Token.COMMA)) {
			shiftTokens();
			// The separator is written before the next parameter is read, keeping the machine's
			// output in order.
			if (isReverseCompiling()) {
				machine.write(", ");
			}
			ParameterDefinitions();
		}
	}

	private void ParameterDefinition() throws Exception {
		ModifiersSym modifiers = new ModifiersSym();
		ModifiersOpt(modifiers);
		Symbol type = Type();
		// Modifiers read before the type are folded into the parameter's Type.
		Type parameterType = new Type(modifiers, (TypeSym) type);
		ParameterBody(parameterType);
	}

	private void ParameterBody(Type type) throws Exception {
		// Brackets are checked before the name; brackets after the name are consumed by the second
		// BracketsOpt and do not change the type.
		boolean array = BracketsOpt();
		type.setArray(array);
		// An unnamed parameter gets an empty name but is still added to the method and the symbol
		// tree.
		String name = ParameterName();
		ParameterSym parameter = new ParameterSym(name);
		parameter.setType(type);
		methodSymbol.addParamater(parameter);
		if (isReverseCompiling()) {
			VariableSym param = new org.sr.idlc.cppcompiler.sym.VariableSym(name);
			param.setType(type);
			machine.insertParamater(param);
		}
		symbolTree.addSymbol(parameter);
		BracketsOpt();
		Token t = follow();
		// A parameter default is handled by ParameterBodyRest, which stores and consumes only the
		// single token after '='.
		if (t.type == Token.EQUAL)
			ParameterBodyRest(parameter);
	}

	private void ParameterBodyRest(ParameterSym parameter) throws Exception {
		shiftTokens();
		Token t = follow();
		parameter.setDefaultValue(t.value);
		shiftTokens();
	}

	private String ParameterName() throws Exception {
		Token t = follow();
		if (t.isIdentifier()) {
			return parseIdentifier().value;
		}
		return "";
	}

	private void Block() throws Exception {
		Token t = follow();
		// A ';' counts as an empty body and is consumed; in reverse compiling it also writes
		// ";\n".
		if (t.checkOperator(Token.SEMICOLON)) {
			if (isReverseCompiling()) {
				machine.writeln(";\n");
			}
			shiftTokens();
			return;
		}
		if (t.checkOperator(Token.BRACELEFT)) {
			shiftTokens();
		} else {
			syntaxError("operator ; or { expceted");
		}
		new Symbol(11, "_block");
		// Outside reverse compiling the body's tokens are skipped up to the matching '}',
		// recursing on each nested '{' so inner braces do not end the block early.
		if (!isReverseCompiling()) {
			t = follow();
			if (t.checkOperator(Token.BRACERIGHT)) {
				shiftTokens();
			} else {
				t = follow();
				while (true) {
					if (t.checkOperator(Token.BRACELEFT)) {
						Block();
					} else if (t.checkOperator(Token.BRACERIGHT)) {
						shiftTokens();
						break;
					} else {
						shiftTokens();
					}
					t = follow();
				}
			}
		}
		symbolTree.setParent();
	}

	/**
	 * When no message is given, a default one is built from the expected numeric code and the text
	 * of the token actually found.
	 */
	public Token parseOperator(int op, String errormsg) throws Exception {
		Token t = follow();
		if (!t.checkOperator(op)) {
			if (errormsg == null)
				errormsg = "'" + op + "' expected, got '" + t.value + "'";
			syntaxError(errormsg);
		}
		shiftTokens();
		return t;
	}

	@Override
	public Token parseOperator(int op) throws Exception {
		return parseOperator(op, null);
	}

	/**
	 * Uses the same check and message shape as parseOperator, including the checkOperator test.
	 */
	public Token parseKeyword(int kw, String errormsg) throws Exception {
		Token t = follow();
		if (!t.checkOperator(kw)) {
			if (errormsg == null)
				errormsg = "'" + kw + "' expected, got '" + t.value + "'";
			syntaxError(errormsg);
		}
		shiftTokens();
		return t;
	}

	@Override
	public Token parseKeyword(int kw) throws Exception {
		return parseKeyword(kw, null);
	}

	/**
	 * Each message is prefixed with the source name and current line number, e.g. "Name(12):
	 * message", followed by the source line with a caret at the parser's position.
	 */
	public void addErrorMessage(Exception e) throws Exception {
		String errorMessage;
		String exceptionMessage = e.getMessage();
		if ((exceptionMessage == null) || (exceptionMessage.length() == 0)) {

			// With no exception text, the message still shows the line as getLine builds it.
			errorMessage = sourceCode.getSource().getName() + "(" + sourceCode.getLineNumber() + "): Unreported exception\n\t\t" + getLine() + "\n";

		} else {

			errorMessage = sourceCode.getSource().getName() + "(" + sourceCode.getLineNumber() + "): " + exceptionMessage;
			String line = getLine();
			errorMessage += "\n\t" + line + "\n\t";
		}
		super.addErrorMessage(errorMessage);
	}

	/**
	 * Appends " ^ " and the next token's text to the source text from topToString, or " ^ EOF"
	 * when there is no token or no text.
	 */
	public String getLine() throws IOException {
		String line = topToString();
		Token t = follow();
		if ((t != null) && (t.value != null)) {
			line += " ^ " + t.value;
		} else {
			line += " ^ EOF";
		}
		return line;
	}

	@Override
	public void handleError() throws Exception {
		super.handleError();
	}

	/**
	 * Only read in reset, so the change applies from the next run onward.
	 */
	public void setReverseCompiling(boolean reverseCompiling) {
		this.reverseCompiling = reverseCompiling;
	}

	/**
	 * True while a header named "<Name>Implementation" is read with reverse compiling set.
	 */
	public boolean isReverseCompiling() {
		return machine != null;
	}

}
