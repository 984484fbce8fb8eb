/*
 * Parses one source file of the IDL language by recursive descent: an optional package clause, any
 * import or include declarations, then a single class whose header, members, constructors and
 * methods are recorded as symbols in the shared SymbolTree and on the ClassSym. Method and
 * constructor bodies are not kept as a tree; statements are translated into the inherited code
 * sentence as a flat token stream, with marker tokens for blocks, line comments and declarations.
 * Expressions are handed to IDLPrecedenceParser, which is given this parser and can use its public
 * methods such as Primary, Constant, BrackExpression and ConvertExpression, alongside the
 * reduction rules registered in initialize. reset must run before parseLanguage, since it builds
 * the CodeGenerator that parseLanguage binds to code and finally hands to the compiler. The fields
 * classSymbol, methodSymbol and constructorSymbol carry the class and member being parsed from one
 * descent method to the next.
 */
package org.sr.idlc.compiler.parser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Vector;

import org.sr.djcc.engine.language.Package;
import org.sr.djcc.engine.parser.DescentParser;
import org.sr.djcc.engine.parser.ParserException;
import org.sr.djcc.engine.source.Source;
import org.sr.idlc.compiler.Compiler;
import org.sr.idlc.compiler.cgen.CodeGenerator;
import org.sr.idlc.compiler.language.Annotation;
import org.sr.idlc.compiler.language.Rule;
import org.sr.idlc.compiler.language.Sentence;
import org.sr.idlc.compiler.language.Token;
import org.sr.idlc.compiler.language.Tokens;
import org.sr.idlc.compiler.language.Type;
import org.sr.idlc.compiler.sym.BlockSym;
import org.sr.idlc.compiler.sym.ClassSym;
import org.sr.idlc.compiler.sym.ConstructorSym;
import org.sr.idlc.compiler.sym.LocalVariableSym;
import org.sr.idlc.compiler.sym.MemberSym;
import org.sr.idlc.compiler.sym.MethodSym;
import org.sr.idlc.compiler.sym.ModifiersSym;
import org.sr.idlc.compiler.sym.ParameterSym;
import org.sr.idlc.compiler.sym.TypeSym;
import org.sr.idlc.compiler.symtab.Symbol;
import org.sr.idlc.compiler.symtab.SymbolTree;

/**
 * Token lookahead and consumption come from the DescentParser helpers follow, follow(n),
 * shiftTokens and the parse methods; the code sentence, source, target, scan and compiler used
 * below are not declared in this class and are read and written as inherited state.
 */
public class IDLParser extends DescentParser<Token> {

  /**
   * Fetched once from SymbolTree.getInstance(); setRoot, addSymbolNode and setParent move its
   * current position, so on a normal return each addSymbolNode call in this class is closed by a
   * setParent at the end of the construct that opened it: method, constructor, for statement or
   * switch block.
   */
  private SymbolTree symbolTree = SymbolTree.getInstance();

  /**
   * Built with this parser so the expression parser can reach the public methods below; the only
   * call into it, in Expression, is wrapped with error recovery.
   */
  private IDLPrecedenceParser precedenceParser = new IDLPrecedenceParser(this);

  /**
   * Created anew in reset for the current source and target; parseLanguage binds it to the code
   * sentence and later hands it to the compiler. It holds null until reset has run.
   */
  protected CodeGenerator cgen;

  /**
   * The class being declared in this file; set by ClassDeclaration, read by the member, method and
   * constructor steps, and used by handleError to mark the class processed.
   */
  private ClassSym classSymbol;

  /**
   * The method or constructor whose parameters, local variables, blocks and managed references are
   * being collected; ParameterBody, BlockBody, LocalVariableBody and ClassCreator write into it,
   * so they can only run after ClassMethodBody or ClassConstructorBody has set it.
   */
  private MethodSym methodSymbol;

  /**
   * Points to the same object as methodSymbol while a constructor is parsed and is set to null
   * when a method starts; ClassFieldBody and ConstructorBlock read it only right after a
   * constructor has been created.
   */
  private ConstructorSym constructorSymbol;

  public IDLParser(Compiler compiler) {
    super(compiler);
  }

  /**
   * Each parse gets a new code generator for the current source and target. An IOException is
   * passed on unchecked, and the per-class, per-method and per-constructor state is cleared.
   */
  @Override
  public void reset() {
    // The base class is reset first, and the generator is then built from the source and target as
    // they stand after that call; the per-member fields are cleared last so a new parse cannot see
    // symbols left over from the previous one.
    super.reset();
    try {
      cgen = new CodeGenerator(source, target);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    classSymbol = null;
    methodSymbol = null;
    constructorSymbol = null;
  }

  /**
   * The three top-level parts are read in a fixed order, so a package clause after an import is
   * not recognized. cgen shares the code sentence from the start, and it is registered with the
   * compiler only if the whole class parses without an exception escaping.
   */
  @Override
  public void parseLanguage() throws Exception {
    cgen.setSentence(code);
    PackageDefinition();
    ImportDeclarations();
    ClassDeclaration();
    compiler.addCodeGenerator(cgen);
  }

  // ///////////////////////////////////////////////////////////////////////////////////

  /**
   * <package-definition> ::= 'package' <package-body>
   */
  private void PackageDefinition() throws Exception {
    // Without the leading keyword nothing is consumed and PackageBody never runs, so for a file
    // without a package clause neither setRoot nor cgen.setPackage is called.
    Token t = follow();
    if (t.checkKeyword(50)) {
      shiftTokens();
    } else {
      return;
    }
    PackageBody();
  }

  /**
   * <package-body> ::= <package-nodes> ';' 
   */
  private void PackageBody() throws Exception {
    // setRoot comes before the nodes are read, so the addPackage calls for this path start from
    // the tree's root; cgen gets the path only after the terminating semicolon parses. For
    // 'package a.b.c;' the vector ends as [a, b, c] after three addPackage calls in that order.
    Vector<String> packagepath = new Vector<String>();
    symbolTree.setRoot();
    PackageNodes(packagepath);
    parseOperator(Token.SEMICOLON);
    cgen.setPackage(packagepath);
  }

  /**
   * <package-nodes> ::= <package-node> |
   *                     <package-node> <separator> <package-nodes>
   */
  private void PackageNodes(Vector<String> path) throws Exception {
    // Recurses once per dot, so a.b.c makes three PackageNode calls; a dot not followed by an
    // identifier fails inside parseIdentifier in the next PackageNode.
    PackageNode(path);
    Token t = follow();
    if (t.checkOperator(Token.DOT)) {
      shiftTokens();
      PackageNodes(path);
    }
  }

  /**
   * <package-node> ::= <identifier>
   */
  private void PackageNode(Vector<String> path) throws Exception {
    Token t = parseIdentifier();
    String name = t.value;
    path.add(name);
    symbolTree.addPackage(name);
  }

  // ////////////////////////////////////////////////////////////////////////////////////

  /**
   * <import-declarations> ::= ( <import-declaration> | <include-declaration> )+
   */
  private void ImportDeclarations() throws Exception {
    // Unlike the '+' in the grammar, zero declarations are accepted: any other leading token
    // returns without consuming anything. Imports and includes may be mixed in any order.
    Token t = follow();
    if (t.checkKeyword(51)) {
      ImportDeclaration();
    } else if (t.checkKeyword(83)) {
      IncludeDeclaration();
    } else {
      return;
    }
    // After one declaration the method recurses only if another import or include follows, so the
    // class declaration starts at the first token that is neither.
    t = follow();
    if ((t.checkKeyword(51)) || (t.checkKeyword(83))) {
      ImportDeclarations();
    }
  }

  /**
   * <import-declaration> ::= 'import' <import-body>
   */
  private void ImportDeclaration() throws Exception {
    // The leading keyword is consumed with parseOperator rather than re-tested. A ParserException
    // from the import body is passed to recoverError, and parsing then continues with the
    // terminating semicolon.
    parseOperator(51);
    try {
      ClassSym classSym = ImportBody();
      cgen.importClass(classSym);
    } catch (ParserException e) {
      recoverError(e);
    }
    parseOperator(Token.SEMICOLON);
  }

  /**
   * <include-declaration> ::= 'include' <import-body>
   */
  private void IncludeDeclaration() throws Exception {
    // The caller has already checked the keyword, so it is consumed unchecked. Unlike
    // ImportDeclaration there is no recovery here: a ParserException from the body leaves this
    // method and, through ImportDeclarations, parseLanguage.
    shiftTokens();
    ClassSym classSym = ImportBody();
    cgen.includeClass(classSym);
    parseOperator(Token.SEMICOLON);
  }

  /**
   * <import-body> ::= <import-nodes>
   */
  private ClassSym ImportBody() throws Exception {
    // Segments are joined with '/', so 'import a.b.C;' yields the path a/b/C, which
    // Package.getClassName and Package.getClassPath split into the class name and its package path
    // for the symbol tree.
    StringBuffer pathBuf = new StringBuffer();
    ImportNodes(pathBuf);
    String path = pathBuf.toString();
    String name = Package.getClassName(path);
    String packagePath = Package.getClassPath(path);
    ClassSym classSym = null;
    try {
      classSym = symbolTree.addImportedClass(name, packagePath);
    } catch (ClassCastException exc) {
      semanticError("class '" + Package.getPackagedClassName(path) + "' not found");
    }
    // Only classes not yet processed are looked up as sources; addSource queues the path with the
    // compiler, and a null result means no matching source was found in the source path.
    if (!classSym.isProcessed()) {
      Source source = compiler.addSource(path);
      if (source != null) {
        // compareTo is zero only for the exact, case-sensitive text .idl; a source with any other
        // extension marks the class native, which ClassExtenderDefinition later refuses as a
        // superclass.
        if (source.getNameExtension().compareTo(".idl") != 0) {
          classSym.setNative();
        }
      } else {
        // no source to compile was found in the source path
        semanticError("class '" + Package.getPackagedClassName(path) + "' not found");
      }
    }
    return classSym;
  }

  /**
   * <import-nodes> ::= <import-node> |
   *                    <import-node> <separator> <import-nodes>
   */
  private void ImportNodes(StringBuffer path) throws Exception {
    ImportNode(path);
    Token t = follow();
    if (t.checkOperator(Token.DOT)) {
      shiftTokens();
      ImportNodes(path);
    }
  }

  /**
   * <import-node> ::= <identifier>
   */
  private void ImportNode(StringBuffer path) throws Exception {
    // The length check puts '/' only between segments, so the first segment gets no leading
    // separator.
    Token t = parseIdentifier();
    if (path.length() != 0) {
      path.append("/");
    }
    path.append(t.value);
  }

  // ///////////////////////////////////////////////////////////////////////////////////

  /**
   * <class-declaration> ::= { <annotation-modifier> }opt 'class' <public-class-definition>
   */
  private void ClassDeclaration() throws Exception {
    // Annotations and modifiers are read before the class keyword; of the resulting Type only the
    // native flag and the annotations are copied onto the class symbol below.
    Type type = AnnotatedModifier();

    Token t = parseKeyword(64, "<keyword> 'class' expected");
    String name = ClassName();
    String className = source.getClassName();
    // The declared name must match the class name the source reports, so a file whose source class
    // name is Foo but which declares class Bar gets a semantic error.
    if (className.compareTo(name) != 0) {
      semanticError("the public type '" + className + "' must be defined in its own file");
    }
    // Documentation is checked right after the name so the pending comment attaches to the class
    // before any member can consume it.
    classSymbol = symbolTree.setClass(name);
    checkDocumentation(classSymbol);
    // The class is marked processed before its header clauses and body are read; ImportBody skips
    // the source lookup for classes marked this way.
    classSymbol.setProcessed(true);
    if (type.isNative()) {
      classSymbol.setNative();
    }
    classSymbol.addAnnotations(type.getAnnotations());

    // The clause parsed by ClassExtenderDefinition is tested before the one parsed by
    // ClassImplementsDefinitions, so only that order is accepted; a reversed order reaches the
    // body check below and reports that ';' is expected.
    t = follow();
    if (t.checkKeyword(76)) {
      shiftTokens();
      ClassExtenderDefinition(classSymbol);
    }

    t = follow();
    if (t.checkKeyword(77)) {
      shiftTokens();
      ClassImplementsDefinitions(classSymbol);
    }

    // The generator receives the class once its ancestors are attached and before any field is
    // parsed.
    cgen.setClass(classSymbol);
    // A class may end with a braced body or with a bare semicolon; the else branch consumes that
    // semicolon after checking it.
    t = follow();
    if (t.checkOperator(Token.BRACELEFT)) {
      ClassBody();
    } else {
      if (!t.checkOperator(Token.SEMICOLON)) {
        syntaxError("';' expected");
      }
      shiftTokens();
    }
  }

  /**
   * <class-extender-definition> ::= 'extends' <type>
   */
  private void ClassExtenderDefinition(ClassSym csym) throws Exception {
    // Only one name is read, so a second name after a comma is left for ClassDeclaration, which
    // then expects '{' or ';'. A name the tree does not know is a semantic error, and a native
    // class is refused as superclass.
    String name = ClassName();

    Symbol type = symbolTree.findClass(name);
    if (type == null) {
      semanticError("unable to extend non-defined class '" + name + "'");
    }
    ClassSym ancestor = (ClassSym) type;
    if (ancestor.isNative()) {
      semanticError("unable to extend native class '" + name + "'. use implements instead");
    }
    csym.addAncestor(ancestor);
  }

  /**
   * <class-implements-definition> ::= 'implements' <type> |
   *                                   'implements' <type> ',' <type> (',' <type>)*
   */
  private void ClassImplementsDefinitions(ClassSym csym) throws Exception {
    ClassImplementsDefinition(csym);
    Token t = follow();
    if (t.checkOperator(Token.COMMA)) {
      shiftTokens();
      ClassImplementsDefinitions(csym);
    }
  }

  /**
   * Same lookup as ClassExtenderDefinition, but a native class is accepted here and recorded with
   * addNativeAncestor, while a non-native one becomes an ordinary ancestor exactly as with the
   * superclass clause.
   */
  private void ClassImplementsDefinition(ClassSym csym) throws Exception {
    String name = ClassName();

    Symbol type = symbolTree.findClass(name);
    if (type == null) {
      semanticError("unable to extend non-defined class '" + name + "'");
    }
    ClassSym ancestor = (ClassSym) type;
    if (ancestor.isNative() == false) {
      csym.addAncestor(ancestor);
    } else {
      csym.addNativeAncestor(ancestor);
    }
  }

  /**
   * <class-name> ::= <identifier>
   */
  private String ClassName() throws Exception {
    Token t = parseIdentifier();
    return t.value;
  }

  /**
   * <class-body> ::= '{' <class-field>* '}'
   */
  private void ClassBody() throws Exception {
    // The first shiftTokens consumes the '{' that ClassDeclaration already saw; the last one
    // consumes the '}' at which ClassFieldDeclarations stopped, without checking it again. An
    // empty body {} skips the field loop.
    shiftTokens();
    Token t = follow();
    if (t.checkOperator(Token.BRACERIGHT) == false) {
      ClassFieldDeclarations();
    }
    shiftTokens();
  }

  private void ClassFieldDeclarations() throws Exception {
    ClassFieldDeclaration();
    Token t = follow();
    if (t.checkOperator(Token.BRACERIGHT) == false) {
      ClassFieldDeclarations();
    }
  }

  /**
   * A field that throws a ParserException goes to recoverError, and then a semicolon is demanded,
   * so parsing resumes with the field after that semicolon.
   */
  private void ClassFieldDeclaration() throws Exception {
    try {
      ClassFieldBody();
    } catch (ParserException e) {
      recoverError(e);
      parseOperator(Token.SEMICOLON);
    }
  }

  /**
   * <class-field-body> ::= <class-member> |
   *                        <class-class-constructor-body> |
   *                        <class-method-body>
   */
  private void ClassFieldBody() throws Exception {
    // Annotations and modifiers are read first, then the kind of field is chosen by lookahead: in
    // class Foo, 'Foo(' is a constructor, 'int size(' is a method because the token after the name
    // is '(', and 'int count;' is a member.
    Type type = AnnotatedModifier();
    Token t = follow();
    // The '(' check keeps a member whose type is the class itself, such as 'Foo next;', out of the
    // constructor branch, since there the second token is the name.
    if (classSymbol.equals(t.value) && follow(2).checkOperator(Token.PARLEFT)) {
      ClassConstructorBody(type);
      if (constructorSymbol.hasParameters() == false) {
        classSymbol.setDefaultConstructor();
      }
    } else {
      // For methods and members the type is parsed into the same Type that already holds the
      // annotations and modifiers; after it, follow(1) is the name and follow(2) decides between
      // method and member.
      CompoundType(type);
      if (follow(2).checkOperator(Token.PARLEFT)) {
        ClassMethodBody(type);
      } else {
        ClassMemberBody(type);
        parseOperator(Token.SEMICOLON);
      }
    }
  }

  /**
   * <class-method-body> ::= <class-method> <method-rest>
   */
  private void ClassMethodBody(Type type) throws Exception {
    // The method node is added under the class in the symbol tree and is closed again by the
    // setParent at the end of this method, after the parameters and body have been read.
    String name = ClassMethod();
    methodSymbol = new MethodSym(name);
    methodSymbol.setType(type);
    symbolTree.addSymbolNode(classSymbol, methodSymbol);
    constructorSymbol = null;
    MethodRest();
    // Here documentation is checked after the parameter list, whereas ClassConstructorBody checks
    // it before MethodRest.
    checkDocumentation(methodSymbol);
    classSymbol.addMethod(methodSymbol);
    Token t = follow();
    // A body is introduced in code by a 160 token and an identifier token carrying the method
    // symbol, before Block emits the statements; a declaration ending in ';' instead is accepted
    // only when the method symbol reports isNative.
    if (t.checkOperator(Token.BRACELEFT)) {
      code.add(new Token(160));
      code.add(new Token(Token.IDENTIFIER, methodSymbol));
      Block();
    } else {
      parseOperator(Token.SEMICOLON);
      if (methodSymbol.isNative() == false) {
        semanticError("missing method body, or declare abstract or native");
      }
    }
    symbolTree.setParent();
  }

  /**
   * methodSymbol and constructorSymbol point to the same new ConstructorSym, so ParameterBody,
   * BlockBody and the other writers of methodSymbol fill the constructor, while ConstructorBlock
   * can test constructorSymbol for native.
   */
  private void ClassConstructorBody(Type type) throws Exception {
    String name = ClassMethod();
    methodSymbol = constructorSymbol = new ConstructorSym(name);
    methodSymbol.setType(type);
    symbolTree.addSymbolNode(classSymbol, methodSymbol);
    checkDocumentation(methodSymbol);
    classSymbol.addMethod(methodSymbol);
    MethodRest();
    ConstructorBlock();
    symbolTree.setParent();
  }

  /**
   * <class-method> ::= <identifier>
   */
  private String ClassMethod() throws Exception {
    return parseIdentifier().value;
  }

  /**
   * <class-member-definition> ::= <class-members> |
   *                               <equals> <primary-expression>
   */
  private void ClassMemberBody(Type type) throws Exception {
    ClassMembers(type);
  }

  /**
   * <class-members> ::= <class-member> |
   *                 ::= <class-member> '=' <value>
   */
  private void ClassMembers(Type type) throws Exception {
    String name = ClassMember();

    SymbolTree symbolTree = SymbolTree.getInstance();

    MemberSym member = new MemberSym(name);
    member.setType(type);
    member.setClass(classSymbol);
    checkDocumentation(member);
    // The member is documented and checked for clashes before it is added to the class. The key is
    // the qualified name, such as Foo.count; a non-null return is the earlier name it clashes with
    // and is reported as a semantic error.
    String oldName = symbolTree.testAndAddClassMember(classSymbol.getName() + "." + name);
    if (oldName != null) {
      semanticError("class member hash code conflict detected between " + classSymbol.getName() + "." + name + " and " + oldName
          + " please modify one");
    }
    classSymbol.addMember(member);
    // The initializer is optional and starts only at '='; ClassFieldBody then demands the
    // semicolon.
    Token t = follow();
    if (t.type == Token.EQUAL) {
      MemberBodyRest(member);
    }
  }

  /**
   * The default value is the text of the single token after the assignment operator, a string or
   * character literal with its quotes. Longer expressions are not read here.
   */
  private void MemberBodyRest(MemberSym member) throws Exception {
    // The first shift consumes '=', the second the single value token; for 'String s = "hi";' the
    // default value becomes the text with its quotes restored, "hi".
    shiftTokens();
    Token t = follow();
    member.setDefaultValue(literal(t));
    shiftTokens();
  }

  /**
   * <class-member> ::= <identifier>
   */
  private String ClassMember() throws Exception {
    return parseIdentifier().value;
  }

  // /////////////////////////////////////////////////////////////////////////////////////////

  private Type ModifiedType() throws Exception {
    // Used for type arguments: modifiers and a type but no annotations, so an '@' inside '<...>'
    // reaches BasicType and is a syntax error.
    Type type = new Type();
    ModifiersOpt(type);
    CompoundType(type);
    return type;
  }

  /**
   * <annotations-modifier> ::= { <annotations-opt> }opt <modifiers-opt>
   */
  private Type AnnotatedModifier() throws Exception {
    // Annotations must come before modifiers: '@A public' is read fully, while in 'public @A' the
    // '@' is left for whatever follows, such as CompoundType or the class keyword check.
    Type type = new Type();
    AnnotationsOpt(type);
    ModifiersOpt(type);
    return type;
  }

  private Type AnnotatedModifiedType() throws Exception {
    Type type = AnnotatedModifier();
    CompoundType(type);
    return type;
  }

  /**
   * <compound-type> ::= <type> <template-opt> <brackets-opt>
   */
  private void CompoundType(Type type) throws Exception {
    // Type arguments are parsed before the type symbol is stored; a single '[]' pair is read, so
    // in 'int[][]' the second '[' is left for the caller.
    Symbol typesym = Type();
    TemplateOpt(type);
    type.setTypeSymbol((TypeSym) typesym);

    boolean array = BracketsOpt();
    type.setArray(array);
  }

  /**
   * <modifiers-opt> ::= <modifier-opt>
   */
  private void ModifiersOpt(Type type) throws Exception {
    Modifier(type);
  }

  private ModifiersSym ModifiersOpt() throws Exception {
    Type type = new Type();
    Modifier(type);
    return type.getModifiersSymbol();
  }

  /**
   * <modifier-opt> ::= 'public' |
   *                    'private' |
   *                    'protected' |
   *                    'transient' |
   *                    'native' |
   *                    'static' |
   *                    'final' |
   *                    'synchronized' |
   *                    'abstract'
   */
  private void Modifier(Type type) throws Exception {
    // Recurses after each modifier it recognizes, so a run of modifiers in any order is read and a
    // repeated modifier just sets the same flag again; the first unlisted token ends the run
    // without being consumed.
    Token t = follow();
    switch (t.type) {
      case 52:
        type.setPublic(true);
        break;
      case 53:
        type.setPrivate(true);
        break;
      case 87:
        type.setProtected(true);
        break;
      case 78:
        type.setSigned(false);
        break;
      case 98:
        type.setTransient(true);
        break;
      case 56:
        type.setNative(true);
        break;
      case 54:
        type.setStatic(true);
        break;
      case 55:
        type.setFinal(true);
        break;
      case 99:
        type.setSynchronized(true);
        break;
      case 79:
        type.setAbstract(true);
        break;
      default:
        return;
    }
    shiftTokens();
    Modifier(type);
  }

  /**
   * <annotations-opt> ::= { <annotation> }opt ( { <annotation> }opt )*
   */
  private void AnnotationsOpt(Type type) throws Exception {
    Token t = follow();
    if (t.checkOperator(Token.AT) == false) {
      return;
    }
    Annotation(type);
    AnnotationsOpt(type);
  }

  /**
   * <annotation> ::= '@' <identifier> <annotation-rest>opt
   */
  private void Annotation(Type type) throws Exception {
    // The token after '@' is taken as the name and consumed; parameters follow only if '(' comes
    // next. A rawTemplate annotation must carry a value parameter with a value:
    // @rawTemplate(value="x") passes, while @rawTemplate and @rawTemplate(value) both report a
    // syntax error.
    parseOperator(Token.AT);
    Token t = follow();
    shiftTokens();
    Annotation annotation = new Annotation(t.value);
    if (follow().checkOperator(Token.PARLEFT)) {
      AnnotationRest(annotation);
    }
    if (annotation.getName().compareTo("rawTemplate") == 0) {
      ParameterSym param = annotation.getParameter("value");
      if (param == null) {
        syntaxError("no 'value' parameter specified in rawTemplate annotation");
      }
      if (param.hasDefaultValue() == false) {
        syntaxError("'value' not set in rawTempalte annotation");
      }
    }
    type.addAnnotation(annotation);
  }

  /**
   * <annotation-rest> ::= '(' <annotation-parameter-definitions> ')' |
   *                       '(' ')'
   */
  private void AnnotationRest(Annotation annotation) throws Exception {
    // '()' with nothing inside is accepted, and the else branch consumes the ')'.
    parseOperator(Token.PARLEFT);
    Token t = follow();
    if (t.checkOperator(Token.PARRIGHT) == false) {
      AnnotationParameterDefinitions(annotation);
      parseOperator(Token.PARRIGHT);
    } else {
      shiftTokens();
    }
  }

  /**
   * <annotation-parameter-definitions> ::= <annotation-parameter-definition> |
   *                                        <annotation-parameter-definition> ',' <annotation-parameter-definitions>
   */
  private void AnnotationParameterDefinitions(Annotation annotation) throws Exception {
    AnnotationParameterDefinition(annotation);
    Token t = follow();
    if (t.checkOperator(Token.COMMA)) {
      shiftTokens();
      AnnotationParameterDefinitions(annotation);
    }
  }

  /**
   * <annotation-parameter-definition> ::= <annotation-parameter-body>
   */
  private void AnnotationParameterDefinition(Annotation annotation) throws Exception {
    AnnotationParameterBody(annotation);
  }

  /**
   * <annotation-parameter-body> ::= <parameter-name> <parameter-body-rest>?
   */
  private void AnnotationParameterBody(Annotation annotation) throws Exception {
    // The parameter is added before its value is read, so a bare name such as @A(flag) yields a
    // parameter without a default value.
    String name = ParameterName();
    ParameterSym parameter = new ParameterSym(name);
    annotation.addParamater(parameter);
    Token t = follow();
    if (t.type == Token.EQUAL) {
      AnnotationParameterBodyRest(parameter);
    }
  }

  /**
   * <annotation-parameter-body-rest> ::= '=' <primary-expression>
   */
  private void AnnotationParameterBodyRest(ParameterSym parameter) throws Exception {
    // The raw token text is stored without literal(), so for value="x" the default value is x
    // without quotes, unlike member and method parameter defaults.
    shiftTokens();
    Token t = follow();
    parameter.setDefaultValue(t.value);
    shiftTokens();
  }

  /**
   * <type> ::= <identifier> | <basic-type>
   */
  private TypeSym Type() throws Exception {
    // A non-identifier is handed to BasicType. An identifier is looked up with findClass and
    // consumed whether found or not; in both paths a null result is reported as a type that does
    // not exist, using the token text.
    Symbol type = null;
    Token t = follow();
    if (t.isIdentifier() == false) {
      type = BasicType();
    } else {
      type = symbolTree.findClass(t.value);
      shiftTokens();
    }
    if (type == null) {
      semanticError("type '" + t.value + "' does not exists");
    }
    return (TypeSym) type;
  }

  /**
   * <basic-type> ::= <basic type keyword>
   */
  private TypeSym BasicType() throws Exception {
    // The listed token types are accepted as basic types; the token is consumed and its text
    // looked up with findType, so the result depends on the tree knowing that name.
    Token t = follow();
    switch (t.type) {
      case 59:
      case 60:
      case 61:
      case 62:
      case 63:
      case 74:
      case 80:
      case 81:
      case 82:
      case 86:
      case 109:
        break;
      default:
        syntaxError("<basic type> expected");
    }
    shiftTokens();
    return (TypeSym) symbolTree.findType(t.value);
  }

  /**
   * <template-opt> ::= '<' <template-definitions> '>'
   */
  private void TemplateOpt(Type type) throws Exception {
    // Each argument is a full ModifiedType, so A<B, C> adds two template types in order and an
    // argument may itself carry type arguments; the closing '>' is required after the last one.
    Token t = follow();
    if (t.checkOperator(Token.LESS)) {
      shiftTokens();
      TemplateDefinitions(type);
      parseOperator(Token.MORE);
    }
  }

  /**
   * <template-definitions> ::= <template-definition> |
   *                            <template-definition> ',' <template-definitions>
   */
  private void TemplateDefinitions(Type type) throws Exception {
    TemplateDefinition(type);
    Token t = follow();
    if (t.checkOperator(Token.COMMA)) {
      shiftTokens();
      TemplateDefinitions(type);
    }
  }

  /**
   * <template-definition> ::= <type>
   */
  private void TemplateDefinition(Type type) throws Exception {
    Type template = ModifiedType();
    type.addTemplateType(template);
  }

  /**
   * <brackets-opt> ::= { '[' ']' }opt
   */
  private boolean BracketsOpt() throws Exception {
    // Only '[' starts the suffix, and ']' must follow directly, so a size written inside the
    // brackets is a syntax error here.
    boolean array = false;
    Token t = follow();
    if (t.checkOperator(Token.BRACKETLEFT)) {
      shiftTokens();
      parseOperator(Token.BRACKETRIGHT);
      array = true;
    }
    return array;
  }

  /**
   * <method-rest> ::= '(' <parameter-definitions> ')' |
   *                   '(' ')'
   */
  private void MethodRest() throws Exception {
    // '()' takes the else branch, which consumes ')' and adds no parameters.
    parseOperator(Token.PARLEFT);
    Token t = follow();
    if (t.checkOperator(Token.PARRIGHT) == false) {
      ParameterDefinitions();
      parseOperator(Token.PARRIGHT);
    } else {
      shiftTokens();
    }
  }

  /**
   * <parameter-definitions> ::= <parameter-definition> |
   *                             <parameter-definitions> ',' <parameter-definition> (',' <parameter-definition>)*
   */
  private void ParameterDefinitions() throws Exception {
    ParameterDefinition();
    Token t = follow();
    if (t.checkOperator(Token.COMMA)) {
      shiftTokens();
      ParameterDefinitions();
    }
  }

  /**
   * <parameter-definition> ::= { <annotations-opt> }opt { <modifier> }opt <compound-type> <parameter-body>
   */
  private void ParameterDefinition() throws Exception {
    Type type = AnnotatedModifiedType();
    ParameterBody(type);
  }

  /**
   * <parameter-body> ::= <parameter-name> <parameter-body-rest>?
   */
  private void ParameterBody(Type type) throws Exception {
    // The parameter goes both into methodSymbol's parameter list and into the symbol tree through
    // addSymbol; a default value is read only when '=' follows the name.
    String name = ParameterName();
    ParameterSym parameter = new ParameterSym(name);
    parameter.setType(type);
    methodSymbol.addParamater(parameter);
    symbolTree.addSymbol(parameter);
    Token t = follow();
    if (t.type == Token.EQUAL) {
      ParameterBodyRest(parameter);
    }
  }

  /**
   * <parameter-body-rest> ::= '=' <expression>
   */
  private void ParameterBodyRest(ParameterSym parameter) throws Exception {
    // The value token is checked as text: null is stored as NULL, the word NULL itself is refused,
    // and any other token goes through literal(). For 'int n = 5' the default is 5, for 'String s
    // = "a"' it is "a" with quotes, and for 'Foo f = null' it is NULL.
    shiftTokens();
    Token t = follow();
    if (t.value.compareTo("NULL") == 0) {
      syntaxError("unknown identifier 'NULL'");
    }
    if (t.value.compareTo("null") == 0) {
      parameter.setDefaultValue("NULL");
    } else {
      parameter.setDefaultValue(literal(t));
    }
    shiftTokens();
  }

  /**
   * The token's text; a string or character literal keeps its quotes.
   */
  private String literal(Token t) {
    return t.type == Token.STRINGLITERAL ? "\"" + t.value + "\"" : t.type == Token.CHARLITERAL ? "'" + t.value + "'" : t.value;
  }

  /**
   * <parameter-name> ::= <identifier>
   */
  private String ParameterName() throws Exception {
    return parseIdentifier().value;
  }

  // ///////////////////////////////////////////////////////////////////////////////////

  /**
   * <block> ::= ';' |
   *             '{' <block-body> '}'
   */
  private void Block() throws Exception {
    // A lone ';' is an empty body and adds nothing to code; with '{', BlockBody writes the block
    // markers and statements, and the closing '}' is then required.
    Token t = follow();
    if (t.checkOperator(Token.SEMICOLON)) {
      shiftTokens(); // remove empty expression
      return;
    } else if (t.checkOperator(Token.BRACELEFT)) {
      shiftTokens();
    } else {
      syntaxError("operator ; or { expceted");
    }
    BlockBody();
    parseOperator(Token.BRACERIGHT);
  }

  /**
   * <constructor-block> ::= ';' |
   *                        '{' <super-constructor-statement> <block-body> '}'
   */
  private void ConstructorBlock() throws Exception {
    // A bare ';' is allowed only for a native constructor; for any other constructor a semantic
    // error is reported.
    Token t = follow();
    if (t.checkOperator(Token.SEMICOLON)) {
      shiftTokens(); // remove empty expression
      if (constructorSymbol.isNative()) {
        return;
      } else {
        semanticError("missing method body, or declare abstract or native");
      }
    }
    // The markers match those ClassMethodBody emits before a method body. The lookahead is taken
    // right after '{', so an empty body {} skips the super call and goes straight to BlockBody.
    parseOperator(Token.BRACELEFT);
    t = follow();
    code.add(new Token(160));
    code.add(new Token(Token.IDENTIFIER, methodSymbol));
    // Only the first statement position is offered to SuperConstructorStatement; a super call
    // anywhere later is not handled there and reaches BlockStatements instead.
    if (t.checkOperator(Token.BRACERIGHT) == false) {
      SuperConstructorStatement();
    }
    BlockBody();
    parseOperator(Token.BRACERIGHT);
  }

  /**
   * <block-body> ::= { <block-statements> }opt
   */
  private void BlockBody() throws Exception {
    // A new BlockSym is opened on the method and closed after the statements, and code gets a 161
    // token carrying it before the statements and a 162 token after them. Braces nested in
    // statements come back here through Statement and Block, so the marker pairs nest like the
    // braces.
    BlockSym blockSym = new BlockSym();
    methodSymbol.addBlock(blockSym);
    Token codebegtok = new Token(161);
    code.add(codebegtok);
    codebegtok.sym = blockSym;
    Token t = follow();
    if (t.checkOperator(Token.BRACERIGHT) == false) {
      BlockStatements();
    }
    methodSymbol.closeBlock();
    code.add(new Token(162));
  }

  /**
   * <block-statements> ::= <block-statement> |
   *                        <block-statement> <block-statements>
   */
  private void BlockStatements() throws Exception {
    BlockStatement();
    Token t = follow();
    if (t.checkOperator(Token.BRACERIGHT) == false) {
      BlockStatements();
    }
  }

  /**
   * <block-statement> ::= <local-variable-declaration> <semicolon> 
   *                       <statement> <semicolon>
   */
  private void BlockStatement() throws Exception {
    // Decides between a declaration and a statement. An identifier starts a declaration only when
    // the token after it is another identifier or a bracket, and the name resolves to a symbol of
    // kind 4 or 8, or to a constructor (10), which bears its class's name. Basic-type keywords
    // always start a declaration.
    Token t = follow();
    switch (t.type) {
      case Token.IDENTIFIER:
        String name = t.value;
        t = follow(2);
        // Two-token lookahead: 'Foo x' and 'Foo[] x' look up Foo, while 'x = 1' or 'f(2)' go
        // straight to Statement without a lookup. An unresolved name before an identifier or '['
        // is reported as a missing type rather than tried as a statement.
        if (t.isIdentifier() || t.checkOperator(Token.BRACKETLEFT)) {
          Symbol type = symbolTree.visibleNode(Symbol.ANY, name);
          if (type == null) {
            semanticError("type '" + name + "' not found");
          }
          if (type.isType(TypeSym.TYPE) || type.isType(ClassSym.CLASS) || type.isType(10)) {
            LocalVariableDeclaration();
          } else {
            Statement();
          }
        } else {
          Statement();
        }
        break;
      case 59:
      case 61:
      case 62:
      case 63:
      case 74:
      case 78:
      case 80:
      case 81:
      case 82:
      case 109:
        LocalVariableDeclaration();
        break;
      default:
        Statement();
    }
  }

  /**
   * <statement> ::= <if-statement> |
   *                 <while-statement> |
   *                 <for-statement> |
   *                 <switch-statement> |
   *                 <return-statement> |
   *                 <synchronized-block-statement> |
   *                 <block> |
   *                 <statement-expression> ::= <expression> <semicolon>
   */
  private void Statement() throws Exception {
    // The comment token is created first and added to code before the statement's tokens, but its
    // text is filled in only after parsing, from the source line recorded in linenr where the
    // statement began. A braced block gets no comment token; it calls scan.restartLine and returns
    // before that assignment.
    Token commtok = new Token(163);
    Token t = follow();
    int linenr = scan.getLineNumber();
    switch (t.type) {
      case 65:
        code.add(commtok);
        IfStatement();
        break;
      case 67:
        code.add(commtok);
        WhileStatement();
        break;
      case 89:
        code.add(commtok);
        SwitchStatement();
        break;
      case 68:
        code.add(commtok);
        ForStatement();
        break;
      case 69:
        code.add(commtok);
        ReturnStatement();
        break;
      case 99:
        code.add(commtok);
        SynchronizedBlockStatement();
        break;
      case Token.BRACELEFT:
        Block();
        scan.restartLine();
        return;
      default:
        code.add(commtok);
        StatementExpression();
        break;
    }
    commtok.value = scan.getLineForComment(linenr);
  }

  /**
   * <super-constructor-statement> ::= 'super' <identifier-suffix> ';'
   */
  private void SuperConstructorStatement() throws Exception {
    // The scanned keyword token itself goes into code, followed by the argument sentence from
    // IdentifierSuffix; when the body does not start with the keyword, nothing is consumed or
    // emitted.
    Token t = follow();
    if (t.checkKeyword(58) == false) {
      return;
    }
    code.add(t);
    shiftTokens();
    Sentence sent = IdentifierSuffix();
    code.append(sent);
    parseOperator(Token.SEMICOLON);
  }

  /**
   * <local-variable-declaration> ::= ';' | 
   *                                  <local-variable-body>
   */
  private void LocalVariableDeclaration() throws Exception {
    // The ';' branch serves an empty initializer in a for header, as in for(; ...), and emits just
    // a semicolon token.
    Token t = follow();

    // Permit null expression
    if (t.checkOperator(Token.SEMICOLON)) {
      shiftTokens();
      code.add(new Token(Token.SEMICOLON));
      return;
    }

    LocalVariableSym variable = LocalVariableBody();
    LocalVariableRest(variable);
  }

  /**
   * <local-variable-body> ::= <annotations-modifier> <compound-type> <identifier>
   */
  private LocalVariableSym LocalVariableBody() throws Exception {
    // The name is checked but not consumed: LocalVariableRest looks past it with follow(2), and in
    // the initializer case the expression parser reads the name itself as the left side of the
    // assignment. The variable is registered on the method before its initializer is parsed.
    Type type = AnnotatedModifiedType();
    Token t = follow();
    if (t.isIdentifier() == false) {
      syntaxError("<identifier> expected for type definition");
    }
    LocalVariableSym variable = new LocalVariableSym(t.value);
    variable.setType(type);
    methodSymbol.addLocalVariable(variable);
    return variable;
  }

  /**
   * <local-variable-rest> ::= <equals> <statement-expression> |
   *                           <identifier> ';'
   */
  private void LocalVariableRest(LocalVariableSym variable) throws Exception {
    // The 85 token carries the variable symbol ahead of its code. For 'int a = 3;' code gets a
    // comment token, the 85 token, then a = 3 and ';' from StatementExpression; for 'int a;' it
    // gets the 85 token, the identifier a and ';', followed by scan.restartLine.
    Token variabletok = new Token(85);
    variabletok.sym = variable;
    if (follow(2).checkOperator(Token.EQUAL)) {
      Token commtok = new Token(163);
      code.add(commtok);
      code.add(variabletok);
      StatementExpression();
      commtok.value = scan.getLineForComment();
    } else {
      code.add(variabletok);
      Token t = parseIdentifier(); // variable identifier required
      code.add(t);
      t = parseOperator(Token.SEMICOLON);
      code.add(t);
      scan.restartLine();
    }
  }

  /**
   * <if-statement> ::= 'if'  <par-expression> <statement> |
   *                    'if'  <par-expression> <statement> 'else' <statement>
   */
  private void IfStatement() throws Exception {
    // The parsed keyword is dropped and a new token of the same type is emitted. An else binds to
    // the nearest if, because the inner IfStatement checks for it before control returns to the
    // outer one.
    shiftTokens();
    code.add(new Token(65));
    ParExpression();
    scan.restartLine();
    Statement();
    Token t = follow();
    if (t.checkKeyword(66)) {
      shiftTokens();
      code.add(new Token(66));
      Statement();
    }
  }

  /**
   * <while-statement> ::= 'while' <par-expression>  <statement>
   */
  private void WhileStatement() throws Exception {
    shiftTokens();

    code.add(new Token(67));
    ParExpression();
    scan.restartLine();
    Statement();
  }

  /**
   * <for-statement> ::= 'for' <for-statement-body> <statement>
   */
  private void ForStatement() throws Exception {
    shiftTokens();

    // A kind 11 node named _forexpr is opened for the header and the body statement and closed
    // with setParent afterwards; the emitted 68 token carries it in sym.
    Symbol block = new Symbol(11, "_forexpr");
    symbolTree.addSymbolNode(block);
    Token fstok = new Token(68);
    fstok.sym = block;
    code.add(fstok);
    ForStatementBody();
    scan.restartLine();
    Statement();
    symbolTree.setParent();
  }

  /**
   * <for-statement-body> ::=  '(' <local-variable-declaration> <expression> <semicolon> <expression> ')'
   */
  private Sentence ForStatementBody() throws Exception {
    // For 'for (int i = 0; i < n; i++)', LocalVariableDeclaration reads 'int i = 0;' including its
    // semicolon, the first Expression reads i < n, and the second reads i++ before ')'. The first
    // slot takes only a typed declaration or a bare ';', since an untyped 'i = 0' goes through the
    // type parser and fails unless i names a type. The returned sentence is the last expression,
    // and ForStatement ignores it.
    parseOperator(Token.PARLEFT);
    code.add(new Token(Token.PARLEFT));
    LocalVariableDeclaration();
    Sentence sent = Expression();
    code.append(sent);
    parseOperator(Token.SEMICOLON);
    code.add(new Token(Token.SEMICOLON));
    sent = Expression();
    code.append(sent);
    parseOperator(Token.PARRIGHT);
    code.add(new Token(Token.PARRIGHT));

    return sent;
  }

  /**
   * <return-statement> ::= 'return' <statement-expression>
   */
  private void ReturnStatement() throws Exception {
    // 'return;' is accepted because StatementExpression allows a bare ';', giving just the keyword
    // token and a semicolon.
    shiftTokens();
    code.add(new Token(69));
    StatementExpression();
  }

  /**
   * <switch-statement> ::= 'switch'  <par-expression> <switch-block>
   */
  private void SwitchStatement() throws Exception {
    shiftTokens();
    code.add(new Token(89));
    // The head uses SwitchStatementBody rather than ParExpression, so its parentheses go into code
    // as plain PARLEFT and PARRIGHT tokens and not as the 170 and 171 pair.
    SwitchStatementBody();
    scan.restartLine();
    // SwitchBlock opens and closes its own _switchblock scope.
    SwitchBlock();
  }

  /**
   * <switch-statement-body> ::=  '(' <expression> ')'
   */
  private Sentence SwitchStatementBody() throws Exception {
    parseOperator(Token.PARLEFT);
    code.add(new Token(Token.PARLEFT));
    Sentence sent = Expression();
    code.append(sent);
    parseOperator(Token.PARRIGHT);
    code.add(new Token(Token.PARRIGHT));
    return sent;
  }

  /**
   * <switch-block> ::= '{' <switch-case-definitions> '}' |
   *                    '{' '}'
   */
  private void SwitchBlock() throws Exception {
    Token t = follow();
    if (t.checkOperator(Token.BRACELEFT)) {
      shiftTokens();
    } else {
      syntaxError("operator '{' expceted");
    }
    // The _switchblock node is opened only after '{' is consumed and closed before the 162 marker,
    // bracketing the case definitions; an empty {} still gets both markers and the node.
    Symbol block = new Symbol(11, "_switchblock");
    symbolTree.addSymbolNode(block);
    Token codebegtok = new Token(161);
    code.add(codebegtok);
    codebegtok.sym = block;
    t = follow();
    if (t.checkOperator(Token.BRACERIGHT) == false) {
      SwitchCaseDefinitions();
      parseOperator(Token.BRACERIGHT);
    } else {
      shiftTokens();
    }
    symbolTree.setParent();
    code.add(new Token(162));
  }

  /**
   * <switch-case-definitions> ::= <switch-case-definition> |
   *                               <switch-case-definition> <switch-case-definitions>
   */
  private void SwitchCaseDefinitions() throws Exception {
    SwitchCaseDefinition();
    Token t = follow();
    if (t.checkOperator(Token.BRACERIGHT) == false) {
      SwitchCaseDefinitions();
    }
  }

  /**
   * <switch-case-definition> ::= 'case' <expression> <colon> <switch-case-statements> |
   *                              'default' <colon> <switch-case-statements>
   */
  private void SwitchCaseDefinition() throws Exception {
    // 'case' is followed by an expression and 'default' by nothing; both need the colon, which is
    // re-emitted as a new COLON token before the case statements.
    Sentence sent;
    Token t = follow();
    if (t.checkKeyword(90)) {
      shiftTokens();
      code.add(new Token(90));
      sent = Expression();
      code.append(sent);
    } else if (t.checkKeyword(91)) {
      shiftTokens();
      code.add(new Token(91));
    } else {
      syntaxError("keyword 'case' or 'default' expected");
    }
    parseOperator(Token.COLON);
    code.add(new Token(Token.COLON));
    SwitchCaseStatements();
  }

  /**
   * <switch-case-statements> ::= <block-statement> |
   *                              <break-statement> |
   *                              <return-statement>
   */
  private void SwitchCaseStatements() throws Exception {
    // Statements of one case are read until one of the two tokens tested here appears, which
    // BreakStatement or ReturnStatement then consumes; a case ends only there, and the next 'case'
    // is read after it.
    Token t = follow();
    if (t.checkOperator(92)) {
      BreakStatement();
    } else if (t.checkOperator(69)) {
      ReturnStatement();
    } else {
      BlockStatement();
      SwitchCaseStatements();
    }
  }

  /**
   * <break-statement> ::= 'break' ';'
   */
  private void BreakStatement() throws Exception {
    Token t = follow();
    if (t.checkOperator(92)) {
      shiftTokens();
      code.add(new Token(92));
      parseOperator(Token.SEMICOLON);
      code.add(new Token(Token.SEMICOLON));
    } else {
      syntaxError("keyword \break{' expceted");
    }
  }

  /**
   * <synchronized-block-statement> ::= 'synchronized' <par-expression> <block>
   */
  private void SynchronizedBlockStatement() throws Exception {
    // parseKeyword consumes the keyword; the body goes through Block, so a bare ';' is accepted as
    // the body.
    parseKeyword(99);
    code.add(new Token(99));
    ParExpression();
    Block();
  }

  /**
   * <statement-expression> ::= <semicolon> |
   *                            <expression> <semicolon>
   */
  private void StatementExpression() throws Exception {
    // A bare ';' emits just a semicolon token; otherwise the expression sentence comes first and
    // the semicolon is required after it.
    Token t = follow();
    if (t.checkOperator(Token.SEMICOLON) == false) {
      Sentence sent = Expression();
      code.append(sent);
    }

    parseOperator(Token.SEMICOLON);
    code.add(new Token(Token.SEMICOLON));
  }

  /**
   * <par-expression> ::= '(' <expression> ')' |
   *                      '(' ')'
   */
  private void ParExpression() throws Exception {
    // The parentheses become 170 and 171 tokens in code, the pair that initialize lists in the
    // companion sequence of the '(' 151 ')' rule; '()' with nothing inside is accepted.
    parseOperator(Token.PARLEFT);
    code.add(new Token(170));
    Token t = follow();
    if (t.checkOperator(Token.PARRIGHT) == false) {
      Sentence sent = Expression();
      code.append(sent);
    }
    parseOperator(Token.PARRIGHT);
    code.add(new Token(171));
  }

  // /////////////////////////////////////////////////////////////////////////////////////////////

  private Sentence Expression() throws Exception {
    // A ParserException from the precedence parser goes to recoverError, and null is returned in
    // place of a sentence.
    Sentence sentence = null;
    try {
      sentence = precedenceParser.Expression();
    } catch (ParserException e) {
      recoverError(e);
    }
    return sentence;
  }

  /**
   * Takes the next token, whatever its type, as a one-token primary and consumes it; the primary
   * is added to the list before it is filled.
   */
  public void Constant(Vector<Sentence> primaries) throws Exception {
    Sentence primary = new Sentence();
    primaries.add(primary);

    Token t = follow();
    primary.add(t);
    shiftTokens();
  }

  public void Primary(Vector<Sentence> primaries) throws Exception {
    Sentence primary = new Sentence();

    // Only the two cases below produce tokens; any other token type leaves the primary empty and
    // consumes nothing, and the empty sentence is still added to the list.
    Token t = follow();
    switch (t.type) {
      case 57:
        t = parseKeyword(57);
        primary.add(t);
        // After parseKeyword, follow(1) is the type name, so follow(2) is the token after it: '('
        // or '<' leads to ClassCreator, '[' to ArrayCreator, and anything else is a syntax error.
        t = follow(2);
        if ((t.checkOperator(Token.PARLEFT)) || (t.checkOperator(Token.LESS))) {
          ClassCreator(primary);
        } else if (t.checkOperator(Token.BRACKETLEFT)) {
          ArrayCreator(primary);
        } else {
          syntaxError("incorrect array or class creator");
        }
        break;
      case Token.IDENTIFIER:
        t = parseIdentifier();
        primary.add(t);
        // An identifier followed by '(' gets its argument sentence appended as a call; otherwise
        // the primary is the bare identifier.
        t = follow();
        if (t.checkOperator(Token.PARLEFT)) {
          primary.append(IdentifierSuffix());
        }
        break;
    }
    primaries.add(primary);
  }

  /**
   * Fresh '(' and ')' tokens enclose the arguments, with commas re-emitted between them by
   * Arguments; f() yields just the two parenthesis tokens.
   */
  private Sentence IdentifierSuffix() throws Exception {
    Sentence args = new Sentence();
    parseOperator(Token.PARLEFT);
    args.add(new Token(Token.PARLEFT));
    Token t = follow();
    if (t.checkOperator(Token.PARRIGHT) == false) {
      Arguments(args);
    }
    parseOperator(Token.PARRIGHT);
    args.add(new Token(Token.PARRIGHT));
    return args;
  }

  /**
   * Adds the bracket sentence after the primaries of the expression it indexes; Sentence.append
   * writes it ahead of them.
   */
  public void BrackExpression(Vector<Sentence> primaries) throws Exception {
    Sentence primary = new Sentence();
    primaries.add(primary);

    Token t = parseOperator(Token.BRACKETLEFT);
    primary.add(t);
    primary.append(Expression());
    t = parseOperator(Token.BRACKETRIGHT);
    primary.add(t);
  }

  public void ConvertExpression(Vector<Sentence> primaries, Symbol type) throws Exception {
    Sentence primary = new Sentence();

    // Two tokens are consumed around building a single 149 token that carries the given type
    // symbol; initialize has a rule that reduces 149 followed by an operand to one 151.
    shiftTokens();
    Token t = new Token(149);
    t.sym = type;
    primary.add(t);
    primaries.add(primary);
    shiftTokens();
  }

  /**
   * Declares a local named by methodSymbol.getManagedReference for the created object. Starting
   * from the keyword token Primary added, the primary becomes [kw, ident]; EQUAL is then inserted
   * at 0 and the reference name at 1, giving = ref kw ident, followed by the argument list and
   * ';'. The ident token carries the new variable but shows the class name.
   */
  public void ClassCreator(Sentence primary) throws Exception {
    Token t = parseIdentifier();
    Type type = new Type((TypeSym) symbolTree.findClass(t.value));
    TemplateOpt(type);

    String referenceName = methodSymbol.getManagedReference(type);
    LocalVariableSym variable = new LocalVariableSym(referenceName);
    variable.setType(type);
    Token ident = new Token(Token.IDENTIFIER, variable);
    ident.setValue(t.value);
    primary.add(ident);
    primary.add(0, new Token(Token.EQUAL));
    primary.add(1, new Token(Token.IDENTIFIER, referenceName));
    methodSymbol.addLocalVariable(variable);

    t = follow();
    if (t.checkOperator(Token.PARLEFT)) {
      primary.append(IdentifierSuffix());
    } else {
      syntaxError("incorrent constructor call");
    }
    primary.add(new Token(Token.SEMICOLON));
  }

  /**
   * The array is emitted as a 166 token that carries the element type, followed by the size
   * expression, and the bracket tokens are dropped.
   */
  private void ArrayCreator(Sentence primary) throws Exception {
    TypeSym type = Type();
    primary.add(new Token(166, type));
    parseOperator(Token.BRACKETLEFT);
    primary.append(Expression());
    parseOperator(Token.BRACKETRIGHT);
  }

  private void Arguments(Sentence args) throws Exception {
    Sentence arg = Argument();
    args.append(arg);
    Token t = follow();
    if (t.checkOperator(Token.COMMA)) {
      shiftTokens();
      args.add(new Token(Token.COMMA));
      Arguments(args);
    }
  }

  /**
   * One full expression per argument, so a failed argument is recovered inside Expression and
   * yields null.
   */
  private Sentence Argument() throws Exception {
    return Expression();
  }

  @Override
  public void handleError() throws Exception {
    // Marks the class processed even when its parse fails, so ImportBody does not look up its
    // source again; classSymbol is still null if the error came before ClassDeclaration reached
    // the class name.
    if (classSymbol != null) {
      classSymbol.setProcessed(true);
    }
    super.handleError();
  }

  // /////////////////////////////////////////////////////////////////////////////////////////

  @Override
  public void initialize() {
    // Registers reduction rules with addRule, each reducing its pattern to one 151 token, and
    // attaches to each a companion sequence with addSDRule. Single-token operands (identifiers,
    // numbers, hexadecimal numbers, character and string literals, and several keyword tokens)
    // reduce on their own with an identical companion.
    Tokens toks = new Tokens();
    toks.add(new Token(Token.IDENTIFIER));
    Rule rule;
    addRule(toks, rule = new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(Token.IDENTIFIER));
    rule.addSDRule(new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(Token.NUMERICAL));
    addRule(toks, rule = new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(Token.NUMERICAL));
    rule.addSDRule(new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(Token.HEXNUMERICAL));
    addRule(toks, rule = new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(Token.HEXNUMERICAL));
    rule.addSDRule(new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(Token.CHARLITERAL));
    addRule(toks, rule = new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(Token.CHARLITERAL));
    rule.addSDRule(new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(Token.STRINGLITERAL));
    addRule(toks, rule = new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(Token.STRINGLITERAL));
    rule.addSDRule(new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(57));
    addRule(toks, rule = new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(57));
    rule.addSDRule(new Rule(new Token(151), toks));
    // Indexing: the pattern 151 '[' has the companion '[' 151, moving the bracket in front of its
    // operand.
    toks = new Tokens();
    toks.add(new Token(151));
    toks.add(new Token(Token.BRACKETLEFT));
    addRule(toks, rule = new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(Token.BRACKETLEFT));
    toks.add(new Token(151));
    rule.addSDRule(new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(Token.NOT));
    toks.add(new Token(151));
    addRule(toks, rule = new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(Token.NOT));
    toks.add(new Token(151));
    rule.addSDRule(new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(70));
    addRule(toks, rule = new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(70));
    rule.addSDRule(new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(58));
    addRule(toks, rule = new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(58));
    rule.addSDRule(new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(71));
    addRule(toks, rule = new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(71));
    rule.addSDRule(new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(72));
    addRule(toks, rule = new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(72));
    rule.addSDRule(new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(73));
    addRule(toks, rule = new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(73));
    rule.addSDRule(new Rule(new Token(151), toks));
    // Binary operators from here on share one shape: the pattern 151 op 151 pairs with op 151 151,
    // so for a + b the companion lists PLUS before both operands.
    toks = new Tokens();
    toks.add(new Token(151));
    toks.add(new Token(Token.PLUS));
    toks.add(new Token(151));
    addRule(toks, rule = new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(Token.PLUS));
    toks.add(new Token(151));
    toks.add(new Token(151));
    rule.addSDRule(new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(151));
    toks.add(new Token(Token.MINUS));
    toks.add(new Token(151));
    addRule(toks, rule = new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(Token.MINUS));
    toks.add(new Token(151));
    toks.add(new Token(151));
    rule.addSDRule(new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(151));
    toks.add(new Token(Token.TIMES));
    toks.add(new Token(151));
    addRule(toks, rule = new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(Token.TIMES));
    toks.add(new Token(151));
    toks.add(new Token(151));
    rule.addSDRule(new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(151));
    toks.add(new Token(Token.SLASH));
    toks.add(new Token(151));
    addRule(toks, rule = new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(Token.SLASH));
    toks.add(new Token(151));
    toks.add(new Token(151));
    rule.addSDRule(new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(151));
    toks.add(new Token(Token.PERCENT));
    toks.add(new Token(151));
    addRule(toks, rule = new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(Token.PERCENT));
    toks.add(new Token(151));
    toks.add(new Token(151));
    rule.addSDRule(new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(151));
    toks.add(new Token(Token.AND));
    toks.add(new Token(151));
    addRule(toks, rule = new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(Token.AND));
    toks.add(new Token(151));
    toks.add(new Token(151));
    rule.addSDRule(new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(151));
    toks.add(new Token(Token.OR));
    toks.add(new Token(151));
    addRule(toks, rule = new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(Token.OR));
    toks.add(new Token(151));
    toks.add(new Token(151));
    rule.addSDRule(new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(151));
    toks.add(new Token(Token.EQUAL));
    toks.add(new Token(151));
    addRule(toks, rule = new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(Token.EQUAL));
    toks.add(new Token(151));
    toks.add(new Token(151));
    rule.addSDRule(new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(151));
    toks.add(new Token(Token.TIMESEQUAL));
    toks.add(new Token(151));
    addRule(toks, rule = new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(Token.TIMESEQUAL));
    toks.add(new Token(151));
    toks.add(new Token(151));
    rule.addSDRule(new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(151));
    toks.add(new Token(Token.PLUSEQUAL));
    toks.add(new Token(151));
    addRule(toks, rule = new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(Token.PLUSEQUAL));
    toks.add(new Token(151));
    toks.add(new Token(151));
    rule.addSDRule(new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(151));
    toks.add(new Token(Token.DOT));
    toks.add(new Token(151));
    addRule(toks, rule = new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(Token.DOT));
    toks.add(new Token(151));
    toks.add(new Token(151));
    rule.addSDRule(new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(151));
    toks.add(new Token(Token.EQUALEQUAL));
    toks.add(new Token(151));
    addRule(toks, rule = new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(Token.EQUALEQUAL));
    toks.add(new Token(151));
    toks.add(new Token(151));
    rule.addSDRule(new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(151));
    toks.add(new Token(Token.NOTEQUAL));
    toks.add(new Token(151));
    addRule(toks, rule = new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(Token.NOTEQUAL));
    toks.add(new Token(151));
    toks.add(new Token(151));
    rule.addSDRule(new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(151));
    toks.add(new Token(Token.LESS));
    toks.add(new Token(151));
    addRule(toks, rule = new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(Token.LESS));
    toks.add(new Token(151));
    toks.add(new Token(151));
    rule.addSDRule(new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(151));
    toks.add(new Token(Token.MORE));
    toks.add(new Token(151));
    addRule(toks, rule = new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(Token.MORE));
    toks.add(new Token(151));
    toks.add(new Token(151));
    rule.addSDRule(new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(151));
    toks.add(new Token(Token.LESSEQUAL));
    toks.add(new Token(151));
    addRule(toks, rule = new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(Token.LESSEQUAL));
    toks.add(new Token(151));
    toks.add(new Token(151));
    rule.addSDRule(new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(151));
    toks.add(new Token(Token.MOREEQUAL));
    toks.add(new Token(151));
    addRule(toks, rule = new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(Token.MOREEQUAL));
    toks.add(new Token(151));
    toks.add(new Token(151));
    rule.addSDRule(new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(151));
    toks.add(new Token(Token.ANDAND));
    toks.add(new Token(151));
    addRule(toks, rule = new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(Token.ANDAND));
    toks.add(new Token(151));
    toks.add(new Token(151));
    rule.addSDRule(new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(151));
    toks.add(new Token(Token.OROR));
    toks.add(new Token(151));
    addRule(toks, rule = new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(Token.OROR));
    toks.add(new Token(151));
    toks.add(new Token(151));
    rule.addSDRule(new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(151));
    toks.add(new Token(Token.LESSLESS));
    toks.add(new Token(151));
    addRule(toks, rule = new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(Token.LESSLESS));
    toks.add(new Token(151));
    toks.add(new Token(151));
    rule.addSDRule(new Rule(new Token(151), toks));
    // Prefix ++ and -- keep their order in the companion sequence.
    toks = new Tokens();
    toks.add(new Token(Token.PLUSPLUS));
    toks.add(new Token(151));
    addRule(toks, rule = new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(Token.PLUSPLUS));
    toks.add(new Token(151));
    rule.addSDRule(new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(151));
    toks.add(new Token(Token.PLUSPLUS));
    // This pair does not mirror its pattern. The trailing-operator form 151 32 is paired with a
    // 167-led sequence, so the two postfix and prefix uses of 32 stay distinct; 151 33 is paired
    // with 168 the same way.
    addRule(toks, rule = new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(167));
    toks.add(new Token(151));
    rule.addSDRule(new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(Token.MINUSMINUS));
    toks.add(new Token(151));
    addRule(toks, rule = new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(Token.MINUSMINUS));
    toks.add(new Token(151));
    rule.addSDRule(new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(151));
    toks.add(new Token(Token.MINUSMINUS));
    addRule(toks, rule = new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(168));
    toks.add(new Token(151));
    rule.addSDRule(new Rule(new Token(151), toks));
    // A 149 token, as ConvertExpression emits, followed by an operand reduces to 151 with the same
    // order in its companion.
    toks = new Tokens();
    toks.add(new Token(149));
    toks.add(new Token(151));
    addRule(toks, rule = new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(149));
    toks.add(new Token(151));
    rule.addSDRule(new Rule(new Token(151), toks));
    // Parenthesized operands: '(' 151 ')' pairs with 170 151 171, the tokens ParExpression emits.
    toks = new Tokens();
    toks.add(new Token(Token.PARLEFT));
    toks.add(new Token(151));
    toks.add(new Token(Token.PARRIGHT));
    addRule(toks, rule = new Rule(new Token(151), toks));
    toks = new Tokens();
    toks.add(new Token(170));
    toks.add(new Token(151));
    toks.add(new Token(171));
    rule.addSDRule(new Rule(new Token(151), toks));
  }

  /**
   * The last comment becomes documentation only if it is longer than two characters and starts
   * with '*'; a stored comment "* Adds two" is attached and then cleared so the next symbol cannot
   * take it, while "**" (length 2) or text not starting with '*' is left pending.
   */
  private void checkDocumentation(Symbol symbol) {
    String lastComment = getLastComment();
    if ((lastComment.length() > 2) && (lastComment.charAt(0) == '*')) {
      symbol.setDocumentation(lastComment);
      clearCurrentComment();
    }
  }
}
