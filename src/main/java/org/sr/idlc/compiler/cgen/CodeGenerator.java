package org.sr.idlc.compiler.cgen;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.sr.djcc.engine.cgen.Machine;
import org.sr.djcc.engine.compiler.Compiler;
import org.sr.djcc.engine.language.Sentence;
import org.sr.djcc.engine.source.Source;
import org.sr.djcc.engine.source.Target;
import org.sr.idlc.compiler.language.Annotation;
import org.sr.idlc.compiler.language.Token;
import org.sr.idlc.compiler.language.Type;
import org.sr.idlc.compiler.sym.ClassSym;
import org.sr.idlc.compiler.sym.ConstructorSym;
import org.sr.idlc.compiler.sym.LocalVariableSym;
import org.sr.idlc.compiler.sym.MemberSym;
import org.sr.idlc.compiler.sym.MethodSym;
import org.sr.idlc.compiler.sym.ParameterSym;
import org.sr.idlc.compiler.sym.TypeSym;
import org.sr.idlc.compiler.sym.VariableSym;
import org.sr.idlc.compiler.symtab.Symbol;
import org.sr.idlc.compiler.symtab.SymbolTree;

/**
 * Writes the C++ header and source of one compiled class: "<target>.h" and "<target>.cpp" under
 * the source's parent path. The header declares the class; the source defines its static members,
 * constructors and methods from the token stream that IDLParser writes into the code sentence.
 */
public class CodeGenerator implements org.sr.djcc.engine.cgen.CodeGenerator
{
	private Source source;

	private String target;

	private Vector<String> packagePath = new Vector<String>();

	private Vector<ClassSym> imports = new Vector<ClassSym>();

	private Vector<ClassSym> includes = new Vector<ClassSym>();

	private ClassSym classSym;

	private Sentence<Token> code;

	/**
	 * Set once run() has started writing, so that fail() only removes files of a generator that
	 * wrote them.
	 */
	private boolean written = false;

	private Machine machine;

	/**
	 * The access section the header is in; null before the first declaration.
	 */
	private String section;

	/**
	 * The read position in code while the source is written.
	 */
	private int pos;

	private MethodSym method;

	/**
	 * Locals of the method being written, recorded at their declaration.
	 */
	private Map<String, VariableSym> locals = new HashMap<String, VariableSym>();

	/**
	 * The member or method that the last member access wrote, when its owner is known.
	 */
	private VariableSym accessed;

	public CodeGenerator(Source source, String target) throws IOException
	{
		this.source = source;
		this.target = target;
	}

	public void setPackage(Vector<String> packagePath)
	{
		this.packagePath = packagePath;
	}

	public void importClass(ClassSym classSym)
	{
		imports.add(classSym);
	}

	public void includeClass(ClassSym classSym)
	{
		includes.add(classSym);
	}

	public void setClass(ClassSym classSym)
	{
		this.classSym = classSym;
	}

	public void setSentence(Sentence<Token> code)
	{
		this.code = code;
	}

	/**
	 * Writes both files. An unchanged file keeps its time stamp unless the rebuild or rebuildcpp
	 * directive is set. Returns false when a file cannot be written.
	 */
	@Override
	public boolean run() throws Exception
	{
		Compiler compiler = Compiler.getInstance();
		boolean force = compiler.isRebuilding() || compiler.isRebuildingCPP();
		// This is set before either file is opened, so fail() deletes both files even when only
		// the header got written.
		written = true;
		try
		{
			// The header is finished before the source starts. Both are written through the one
			// machine field, which the write methods use.
			machine = new Machine(new Target(source.getParentPath(), target + ".h"));
			machine.start();
			writeHeader();
			machine.finish(force);
			machine = new Machine(new Target(source.getParentPath(), target + ".cpp"));
			machine.start();
			writeSource();
			machine.finish(force);
		}
		catch (IOException e)
		{
			// Only an IOException is reported and turned into false; any other exception passes to
			// the caller.
			Compiler.out.println("unable to write '" + target + "': " + e.getMessage());
			return false;
		}
		return true;
	}

	@Override
	public void fail() throws IOException
	{
		if (written)
		{
			deleteFiles();
		}
	}

	@Override
	public Source getSource()
	{
		return source;
	}

	@Override
	public void deleteFiles() throws IOException
	{
		new Target(source.getParentPath(), target + ".h").delete();
		new Target(source.getParentPath(), target + ".cpp").delete();
	}

	// ///////////////////////////////////////////////////////////////////////////////////
	// header

	private void writeHeader() throws Exception
	{
		// The guard is the header path in upper case with every other character turned to '_'.
		// Package "org/sr" and class Foo give "org/sr/Foo.h", then ORG_SR_FOO_H.
		String guard = headerPath(classSym).toUpperCase().replaceAll("[^A-Z0-9]", "_");
		machine.writeln("#ifndef " + guard);
		machine.writeln("#define " + guard);
		machine.nextline();
		Vector<ClassSym> includedClasses = includedClasses();
		for (ClassSym included : includedClasses)
		{
			machine.writeln("#include \"" + headerPath(included) + "\"");
		}
		if (!includedClasses.isEmpty())
		{
			machine.nextline();
		}
		// A LinkedHashMap keeps packages in first-seen import order, and each package gets one
		// namespace block for all its forward declarations.
		Map<String, Vector<ClassSym>> ahead = new LinkedHashMap<String, Vector<ClassSym>>();
		for (ClassSym declared : declaredAhead())
		{
			ahead.computeIfAbsent(declared.getPackagePath(), path -> new Vector<ClassSym>()).add(declared);
		}
		for (Map.Entry<String, Vector<ClassSym>> entry : ahead.entrySet())
		{
			Vector<String> nodes = packageNodes(entry.getKey());
			openPackage(nodes);
			for (ClassSym declared : entry.getValue())
			{
				machine.writeln("class " + declared.getName() + ";");
			}
			closePackage(nodes);
		}
		openPackage(packagePath);
		if (!packagePath.isEmpty())
		{
			machine.nextline();
		}
		writeDocumentation(classSym);
		machine.write("class " + classSym.getName());
		String separator = " : ";
		for (ClassSym ancestor : ancestors(classSym))
		{
			machine.write(separator + "public " + ancestor.getName());
			separator = ", ";
		}
		machine.writeln(" {");
		machine.increaseIdentation();
		// No access string equals null, so the first declaration always writes its access label.
		section = null;
		for (MemberSym member : classSym.getMembers())
		{
			setSection(member);
			writeDocumentation(member);
			// Only non-static members are initialized in the header. A static member's default
			// value goes into the source as its definition.
			String initializer = !member.isStatic() && member.hasDefaultValue() ? " = " + value(member.getDefaultValue()) : "";
			machine.writeln((member.isStatic() ? "static " : "") + cppType(member.getDeclaredType()) + " " + member.getName() + initializer + ";");
		}
		for (Symbol symbol : classSym.getMethods())
		{
			// The cast relies on addMethod adding only MethodSym entries.
			MethodSym declared = (MethodSym) symbol;
			setSection(declared);
			writeDocumentation(declared);
			machine.writeln((declared.isStatic() ? "static " : "") + signature(declared, true) + ";");
		}
		machine.decreaseIdentation();
		machine.writeln("};");
		if (!packagePath.isEmpty())
		{
			machine.nextline();
		}
		closePackage(packagePath);
		machine.writeln("#endif");
	}

	/**
	 * The classes whose headers the header includes: those of include declarations, the ancestor
	 * and the implemented classes.
	 */
	private Vector<ClassSym> includedClasses()
	{
		// The include declarations come first, in their own order. An ancestor that is already
		// among them is not added again.
		Vector<ClassSym> included = new Vector<ClassSym>(includes);
		for (ClassSym ancestor : ancestors(classSym))
		{
			if (!included.contains(ancestor))
			{
				included.add(ancestor);
			}
		}
		return included;
	}

	/**
	 * The class extended, then the classes implemented.
	 */
	private static Vector<ClassSym> ancestors(ClassSym classSym)
	{
		// This is a copy, so adding the native ancestors leaves the class's own list unchanged.
		Vector<ClassSym> ancestors = new Vector<ClassSym>(classSym.getAncestors());
		ancestors.addAll(classSym.getNativeAncestors());
		return ancestors;
	}

	/**
	 * The imported classes that the header declares ahead instead of including.
	 */
	private Vector<ClassSym> declaredAhead()
	{
		// The class itself and any import that is also included get no forward declaration. An
		// import listed twice is declared once.
		Vector<ClassSym> included = includedClasses();
		Vector<ClassSym> declared = new Vector<ClassSym>();
		for (ClassSym imported : imports)
		{
			if (imported != classSym && !included.contains(imported) && !declared.contains(imported))
			{
				declared.add(imported);
			}
		}
		return declared;
	}

	private static String headerPath(ClassSym classSym)
	{
		String path = classSym.getPackagePath();
		// An empty package path gives "Foo.h"; "a/b" gives "a/b/Foo.h".
		return (path.isEmpty() ? "" : path + "/") + classSym.getName() + ".h";
	}

	private static Vector<String> packageNodes(String path)
	{
		Vector<String> nodes = new Vector<String>();
		// Empty segments from a leading or doubled slash are skipped, so "/a//b" gives a, b.
		for (String node : path.split("/"))
		{
			if (!node.isEmpty())
			{
				nodes.add(node);
			}
		}
		return nodes;
	}

	private void openPackage(Vector<String> nodes) throws IOException
	{
		for (String node : nodes)
		{
			machine.writeln("namespace " + node + " {");
		}
	}

	/**
	 * Closes the namespaces innermost first and follows them with their using directive, as
	 * IDLMachine.closePackage does.
	 */
	private void closePackage(Vector<String> nodes) throws IOException
	{
		// Nothing is written for the global package, not even the using directive.
		if (nodes.isEmpty())
		{
			return;
		}
		for (int i = nodes.size() - 1; i >= 0; i--)
		{
			machine.writeln("} // namespace " + nodes.get(i));
		}
		// Nodes a, b give "using namespace a::b;" with a blank line before and after.
		machine.writeln("\nusing namespace " + String.join("::", nodes) + ";\n");
	}

	private void setSection(VariableSym symbol) throws Exception
	{
		String access = symbol.isPublic() ? "public" : symbol.isProtected() ? "protected" : "private";
		if (!access.equals(section))
		{
			// The label is written one level out from the declarations, so the indentation must
			// already be raised when this is called.
			machine.decreaseIdentation();
			machine.writeln(access + ":");
			machine.increaseIdentation();
			section = access;
		}
	}

	/**
	 * The reader keeps the comment's closing star and slash in the text; they are written once.
	 */
	private void writeDocumentation(Symbol symbol) throws IOException
	{
		String text = symbol.getDocumentation();
		if (text == null)
		{
			return;
		}
		if (text.endsWith("*/"))
		{
			text = text.substring(0, text.length() - 2);
		}
		machine.writeln("/*" + text.replaceAll("\n[ \t]*", "\n ") + "*/");
	}

	/**
	 * "Type name(params)" or "Name(params)" for a constructor. The header form carries the
	 * parameters' default values; the source form is qualified by the class instead.
	 */
	private String signature(MethodSym declared, boolean header)
	{
		StringBuilder text = new StringBuilder();
		// A constructor has no return type.
		if (!(declared instanceof ConstructorSym))
		{
			text.append(cppType(declared.getDeclaredType())).append(' ');
		}
		if (!header)
		{
			text.append(classSym.getName()).append("::");
		}
		text.append(declared.getName()).append('(');
		List<ParameterSym> parameters = declared.getParameters();
		for (int i = 0; i < parameters.size(); i++)
		{
			ParameterSym parameter = parameters.get(i);
			text.append(i == 0 ? "" : ", ").append(cppType(parameter.getDeclaredType())).append(' ').append(parameter.getName());
			if (header && parameter.hasDefaultValue())
			{
				text.append(" = ").append(parameter.getDefaultValue());
			}
		}
		return text.append(')').toString();
	}

	private static String cppType(Type type)
	{
		for (Annotation annotation : type.getAnnotations())
		{
			// The annotation's text replaces the whole type, with no pointer or array star added.
			// It must carry a value parameter.
			if (annotation.getName().equals("rawTemplate"))
			{
				return annotation.getParameter("value").getDefaultValue();
			}
		}
		TypeSym typeSym = type.getTypeSymbol();
		String name = typeName(type);
		// IDL classes are held by pointer; native classes and other types are held by value. An
		// array adds one more star, so an array of IDL class Foo is "Foo**".
		if (typeSym instanceof ClassSym && !((ClassSym) typeSym).isNative())
		{
			name += "*";
		}
		return type.isArray() ? name + "*" : name;
	}

	/**
	 * The type's name with its template arguments, without the pointer of an IDL class.
	 */
	private static String typeName(Type type)
	{
		String name = type.getTypeSymbol().getName();
		if (name.equals("boolean"))
		{
			name = "bool";
		}
		else if (name.equals("long"))
		{
			name = "long long";
		}
		// The prefix goes before the mapped name: an unsigned long gives "unsigned long long".
		if (!type.getModifiersSymbol().isSigned())
		{
			name = "unsigned " + name;
		}
		if (!type.getTemplateTypes().isEmpty())
		{
			Vector<String> arguments = new Vector<String>();
			for (Type argument : type.getTemplateTypes())
			{
				// Arguments go through cppType, so an IDL class argument keeps its star, as in
				// "Vector<Foo*>".
				arguments.add(cppType(argument));
			}
			name += "<" + String.join(", ", arguments) + ">";
		}
		return name;
	}

	private static String value(String defaultValue)
	{
		// The literal null becomes NULL; any other default value is copied as written.
		return defaultValue.equals("null") ? "NULL" : defaultValue;
	}

	// ///////////////////////////////////////////////////////////////////////////////////
	// source

	private void writeSource() throws Exception
	{
		machine.writeln("#include \"" + headerPath(classSym) + "\"");
		// Classes that the header only declares ahead are included here.
		for (ClassSym declared : declaredAhead())
		{
			machine.writeln("#include \"" + headerPath(declared) + "\"");
		}
		machine.nextline();
		for (MemberSym member : classSym.getMembers())
		{
			// A static member without a default value gets no definition here.
			if (member.isStatic() && member.hasDefaultValue())
			{
				machine.writeln(cppType(member.getDeclaredType()) + " " + classSym.getName() + "::" + member.getName() + " = "
						+ value(member.getDefaultValue()) + ";");
				machine.nextline();
			}
		}
		pos = 0;
		// Tokens other than 160 are skipped one by one. The second next() reads the token that
		// carries the method symbol, and writeMethod returns with pos after the body.
		while (pos < code.size())
		{
			if (next().type == 160)
			{
				writeMethod((MethodSym) next().sym);
			}
		}
	}

	/**
	 * Writes one definition; pos stands after "160 1(sym)". The locals that hold created objects
	 * are declared first.
	 */
	private void writeMethod(MethodSym declared) throws Exception
	{
		method = declared;
		locals.clear();
		String head = signature(declared, false);
		// A 58 after the signature passes arguments to the extended class's constructor, so the
		// class must then have an ancestor.
		if (peek() == 58)
		{
			pos++;
			head += " : " + classSym.getAncestor().getName() + arguments();
		}
		machine.writeln(head);
		Vector<String> top = new Vector<String>();
		// This scan reads ahead without moving pos, up to the next 160.
		for (int i = pos; i < code.size() && code.get(i).type != 160; i++)
		{
			Token t = code.get(i);
			if (t.type == Token.IDENTIFIER && t.sym instanceof LocalVariableSym)
			{
				// The line always declares a pointer to the type's name, with no array star.
				top.add(typeName(((LocalVariableSym) t.sym).getDeclaredType()) + "* " + t.sym.getName() + ";");
			}
		}
		block(top);
		machine.nextline();
	}

	/**
	 * "161 … 162": the first lines, then the statements. Inside a switch, the statements of a
	 * label are indented under it.
	 */
	private void block(Vector<String> first) throws Exception
	{
		// Skips the 161.
		pos++;
		machine.writeln("{");
		machine.increaseIdentation();
		for (String line : first)
		{
			machine.writeln(line);
		}
		boolean label = false;
		while (peek() != 162)
		{
			// A 90 writes a case label and a 91 a default label. Each label ends the indentation
			// of the one before it.
			if (peek() == 90 || peek() == 91)
			{
				if (label)
				{
					machine.decreaseIdentation();
				}
				machine.writeln(next().type == 90 ? "case " + expression() + ":" : "default:");
				// Skips the token that ends the label.
				pos++;
				machine.increaseIdentation();
				label = true;
			}
			else
			{
				statement();
			}
		}
		// Skips the 162.
		pos++;
		if (label)
		{
			machine.decreaseIdentation();
		}
		machine.decreaseIdentation();
		machine.writeln("}");
	}

	private void statement() throws Exception
	{
		Token t = next();
		switch (t.type)
		{
			// The comment and the statement after it count as one statement, so body() indents
			// them together.
			case 163:
				machine.writeln("// " + t.value);
				statement();
				break;
			case 161:
				// Steps back so that block() skips the 161 itself.
				pos--;
				block(new Vector<String>());
				break;
			case 85:
				// The initializer is followed by one token, which is skipped.
				machine.writeln(declare(t) + " " + expression() + ";");
				pos++;
				break;
			case 65:
				machine.writeln("if " + group());
				body();
				if (peek() == 66)
				{
					pos++;
					machine.writeln("else");
					body();
				}
				break;
			case 67:
				machine.writeln("while " + group());
				body();
				break;
			case 68:
				writeFor();
				break;
			case 69:
				// A return without a value is followed directly by the semicolon. Otherwise one
				// token after the expression is skipped.
				machine.writeln(peek() == Token.SEMICOLON ? "return;" : "return " + expression() + ";");
				pos++;
				break;
			case 89:
				// One token is skipped before the switch expression and one after it.
				pos++;
				machine.writeln("switch (" + expression() + ")");
				pos++;
				block(new Vector<String>());
				break;
			case 92:
				machine.writeln("break;");
				pos++;
				break;
			case 99:
				Vector<String> lock = new Vector<String>();
				// The lock is the block's first line, so it spans every statement of the block.
				lock.add("Lock _lock" + group() + ";");
				block(lock);
				break;
			case Token.SEMICOLON:
				machine.writeln(";");
				break;
			default:
				// Any other token starts an expression statement, so pos steps back for
				// expression() to read it.
				pos--;
				machine.writeln(expression() + ";");
				pos++;
		}
	}

	/**
	 * The statement of an if, else, while or for: a block stays at the level, any other statement
	 * is indented.
	 */
	private void body() throws Exception
	{
		if (peek() == 161)
		{
			statement();
			return;
		}
		machine.increaseIdentation();
		statement();
		machine.decreaseIdentation();
	}

	/**
	 * "68 11 init 8 condition 8 step 12 statement"; the comment token of a declaration in the
	 * header is dropped.
	 */
	private void writeFor() throws Exception
	{
		pos++;
		// Comment tokens before the init are skipped.
		while (peek() == 163)
		{
			pos++;
		}
		// Init, condition and step may each be empty. One token is skipped after each of them.
		String init = peek() == 85 ? declare(next()) + " " + expression() : "";
		pos++;
		String condition = peek() == Token.SEMICOLON ? "" : expression();
		pos++;
		String step = peek() == Token.PARRIGHT ? "" : expression();
		pos++;
		machine.writeln("for (" + init + "; " + condition + "; " + step + ")");
		body();
	}

	/**
	 * Records the local of a 85 token and gives its C++ type.
	 */
	private String declare(Token t)
	{
		LocalVariableSym local = (LocalVariableSym) t.sym;
		locals.put(local.getName(), local);
		return cppType(local.getDeclaredType());
	}

	/**
	 * "170 expression 171" as "(expression)".
	 */
	private String group() throws Exception
	{
		pos++;
		// An empty pair gives "()".
		String text = peek() == 171 ? "" : expression();
		pos++;
		return "(" + text + ")";
	}

	/**
	 * "11 expression (22 expression)* 12" as "(a, b)".
	 */
	private String arguments() throws Exception
	{
		pos++;
		StringBuilder text = new StringBuilder("(");
		// A comma becomes ", "; anything else is read as one argument, so "11 12" gives "()".
		while (peek() != 12)
		{
			if (peek() == Token.COMMA)
			{
				pos++;
				text.append(", ");
			}
			else
			{
				text.append(expression());
			}
		}
		pos++;
		return text.append(')').toString();
	}

	/**
	 * Reads one expression in prefix order and gives it in infix.
	 */
	private String expression() throws Exception
	{
		// No parentheses are added; grouping survives only through 170 tokens. "* a + b c" gives
		// "a * b + c".
		Token t = next();
		switch (t.type)
		{
			case Token.IDENTIFIER:
				return peek() == Token.PARLEFT ? t.value + arguments() : t.value;
			case Token.STRINGLITERAL:
				return "\"" + t.value + "\"";
			case Token.CHARLITERAL:
				return "'" + t.value + "'";
			case 71:
				return "NULL";
			case 58:
				// A 58 needs an extended class.
				return classSym.getAncestor().getName();
			case Token.NUMERICAL:
			case Token.HEXNUMERICAL:
			case 70:
			case 72:
			case 73:
				return t.value;
			case 57:
				Token created = next();
				if (created.type == 166)
				{
					// For an IDL class Foo, "57 166(Foo) n" gives "new Foo*[n]".
					return "new " + cppType(new Type((TypeSym) created.sym)) + "[" + expression() + "]";
				}
				// The created token's local names the class. One token after the arguments is
				// skipped.
				String text = "new " + typeName(((LocalVariableSym) created.sym).getDeclaredType()) + arguments();
				pos++;
				return text;
			case 170:
				text = "(" + expression() + ")";
				pos++;
				return text;
			case Token.BRACKETLEFT:
				// The index is read first, then one token is skipped, then the indexed expression,
				// so "[ i x a" gives "a[i]".
				String index = expression();
				pos++;
				return expression() + "[" + index + "]";
			case 149:
				return "(" + cppType(new Type((TypeSym) t.sym)) + ")" + expression();
			case Token.NOT:
				return "!" + expression();
			case Token.PLUSPLUS:
				return "++" + expression();
			case Token.MINUSMINUS:
				return "--" + expression();
			case 167:
				return expression() + "++";
			case 168:
				return expression() + "--";
			case Token.DOT:
				return member();
			default:
				// Any remaining token must be a binary operator, or operator() throws.
				String operator = operator(t.type);
				return expression() + " " + operator + " " + expression();
		}
	}

	/**
	 * "9 left right": "super.f()" is "Ancestor::f()" and a static "Class.f()" is "Class::f()".
	 * A left side of a pointer type takes "->": "this", a declared name, a call of a method of the
	 * class, or a member access whose member or method is found in the class of its own left side.
	 */
	private String member() throws Exception
	{
		// The left token is taken before it is read, because its type decides the separator.
		Token left = code.get(pos);
		String text = expression();
		// A nested access uses what the inner member() recorded. A plain name is looked up as a
		// local, a parameter or a member. A name that became a call is looked up among the class's
		// methods.
		VariableSym variable = left.type == Token.DOT ? accessed : left.type != Token.IDENTIFIER ? null
				: text.equals(left.value) ? lookup(left.value) : find(classSym, left.value, true);
		TypeSym owner = left.type == 70 ? classSym : variable == null ? null : variable.getDeclaredType().getTypeSymbol();
		// 70 and pointer-typed variables take "->". Everything else takes ".", including an
		// unresolved name.
		String separator = left.type == 70 || variable != null && cppType(variable.getDeclaredType()).endsWith("*") ? "->" : ".";
		// A 58, or an unresolved plain name that names a class, makes the access static with "::".
		ClassSym named = left.type == 58 ? classSym.getAncestor() : left.type == Token.IDENTIFIER && variable == null && text.equals(left.value)
				? SymbolTree.getInstance().findClass(left.value) : null;
		if (named != null)
		{
			owner = named;
			separator = "::";
		}
		Token right = code.get(pos);
		// Whether the right side is a call decides whether methods or members are searched.
		boolean call = code.get(pos + 1).type == Token.PARLEFT;
		text += separator + expression();
		// This is recorded for an enclosing member(). It is set to null when the owner is not a
		// class, so an older result is not reused.
		accessed = owner instanceof ClassSym ? find((ClassSym) owner, right.value, call) : null;
		return text;
	}

	/**
	 * A local, a parameter, or a member of the class or of its ancestors.
	 */
	private VariableSym lookup(String name)
	{
		// Locals come before parameters, and both come before members.
		if (locals.containsKey(name))
		{
			return locals.get(name);
		}
		for (ParameterSym parameter : method.getParameters())
		{
			if (parameter.getName().equals(name))
			{
				return parameter;
			}
		}
		return find(classSym, name, false);
	}

	/**
	 * The method or the member of that name in the class or in its ancestors, or null.
	 */
	private static VariableSym find(ClassSym owner, String name, boolean method)
	{
		// The own class is searched first, then each ancestor depth first, the extended class
		// before the implemented ones. Constructors never match.
		for (Symbol symbol : method ? owner.getMethods() : new Vector<Symbol>(owner.getMembers()))
		{
			if (symbol.getName().equals(name) && !(symbol instanceof ConstructorSym))
			{
				return (VariableSym) symbol;
			}
		}
		for (ClassSym ancestor : ancestors(owner))
		{
			VariableSym found = find(ancestor, name, method);
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	private static String operator(int type)
	{
		switch (type)
		{
			case Token.PLUS: return "+";
			case Token.MINUS: return "-";
			case Token.TIMES: return "*";
			case Token.SLASH: return "/";
			case Token.PERCENT: return "%";
			case Token.AND: return "&";
			case Token.OR: return "|";
			case Token.EQUAL: return "=";
			case Token.TIMESEQUAL: return "*=";
			case Token.PLUSEQUAL: return "+=";
			case Token.EQUALEQUAL: return "==";
			case Token.NOTEQUAL: return "!=";
			case Token.LESS: return "<";
			case Token.MORE: return ">";
			case Token.LESSEQUAL: return "<=";
			case Token.MOREEQUAL: return ">=";
			case Token.ANDAND: return "&&";
			case Token.OROR: return "||";
			case Token.LESSLESS: return "<<";
			default: throw new IllegalStateException("no operator for token " + type);
		}
	}

	private Token next()
	{
		// Both next() and peek() throw once pos reaches the end of code.
		return code.get(pos++);
	}

	private int peek()
	{
		return code.get(pos).type;
	}
}
