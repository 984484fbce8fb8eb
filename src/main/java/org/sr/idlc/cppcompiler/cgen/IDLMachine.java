/*
 * Writes IDL-style declarations as text into a target named after the given name plus ".idl",
 * through the inherited write, writeln and indentation calls. A caller opens a package and a
 * class, adds members and methods, then closes the class, the package and the file. Every
 * openClass overload raises the indentation and closeClass lowers it, so the two must be paired.
 * openClass(ClassSym) stores the trimmed class name that openConstructor writes later. The section
 * setters do not switch a section; they write an access keyword in front of the next declaration.
 */
package org.sr.idlc.cppcompiler.cgen;

import java.io.IOException;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

import org.sr.djcc.engine.cgen.Machine;
import org.sr.djcc.engine.source.Target;
import org.sr.idlc.compiler.sym.ClassSym;
import org.sr.idlc.compiler.sym.MethodSym;
import org.sr.idlc.compiler.sym.ParameterSym;
import org.sr.idlc.compiler.sym.VariableSym;

/**	<p>	Writes IDL declarations for classes, members and methods into a
 *	<code>.idl</code> target.</p>
 */
public class IDLMachine extends Machine {
	protected int identity = 0;
	private TreeSet<String> asciis;
	private TreeSet<String> unicodes;

	public IDLMachine(String targetname) throws Exception {
		// The suffix is appended to the name as given, so "Widget" becomes the target
		// "Widget.idl".
		super(new Target(targetname+".idl"));

		asciis = new TreeSet<String>();
		unicodes = new TreeSet<String>();
		// The path starts empty, so closePackage writes nothing until setPackage supplies a path.
		packagePath = new Vector<String>();
	}

	public void openPackage(String packagename) throws Exception { 
		writeln("package " + packagename + ";\n"); 
	}

	private ClassSym classSymbol;
	private String className;
	
	public void openClass(ClassSym symbol) throws Exception {
		classSymbol = symbol;
		className = classSymbol.getName();
		// the declared name drops the "Implementation" suffix
		if(className.endsWith("Implementation")) {
			// The suffix is cut from the end, so "WidgetImplementation" becomes "Widget".
			className = className.substring(0,className.length() - "Implementation".length());
		}
		if(classSymbol.hasAncestor()) {
			ClassSym ancestor = classSymbol.getAncestor();
			// The ancestor's name is used as is, without removing the suffix.
			openClass(className, ancestor.getName());
		} else {
			openClass(className);
		}
	}

	public void closeClass() throws Exception {
		// Undoes the indentation from whichever openClass overload ran, so it must follow exactly
		// one of them.
		decreaseIdentation();
		writeln("};\n");
	}
		
	public void closeFile() throws Exception { 
		finish();
	}

	protected Vector<String> packagePath;
	
	public void closePackage() throws Exception {
		if(packagePath.isEmpty()) {return;}
		String namespace = new String();
		// Walks the path from last to first, so inner namespaces close first. For ["a","b"] it
		// writes "} // namespace b", then "} // namespace a", and builds "a::b".
		for(int i=packagePath.size()-1; i >= 0; i--) {
			String node = packagePath.get(i);
			// The innermost node gets no separator, so the joined name has no trailing "::".
			if(i != packagePath.size()-1) {
				namespace = "::" + namespace;
			}
			namespace = node+namespace;
			writeln("} // namespace "+node);
		}
		writeln("\nusing namespace " + namespace + ";\n");
	}

	public void openClass(String name
				 ) throws Exception {
		writeln("class " + name + " {");
		increaseIdentation();
	}

	public void openClass(String name, String ancestor
				 ) throws Exception {
		writeln("class " + name + " extends " + ancestor + " {");
		increaseIdentation();
	}

	public void openClass(String name, String ancestor, Vector<String> nativeAncestors
				 ) throws Exception {
		write("class " + name + " extends " + ancestor);
		// Each native ancestor is appended, so ["X"] gives "class N extends A, native X {".
		for(int i=0; i < nativeAncestors.size(); i++){
			String nativeAncestor = nativeAncestors.get(i);
			write(", native " + nativeAncestor);
		}
		writeln(" {");
		increaseIdentation();
	}
	
	public void addClass(String name
				 ) throws Exception {
		writeln("import " + name + ";\n");
	}

	public void includeClass(String path
				 ) throws Exception {
		writeln("include " + path + ";\n");
	}

	private final int PUBLIC_SECTION = 1;
	private final int PRIVATE_SECTION = 2;
	private final int PROTECTED_SECTION = 3;
	private int sectionType = PRIVATE_SECTION;

	public void setPublicSection() throws IOException { 
		// Uses write, not writeln, so the keyword prefixes the following declaration on the same
		// line.
		write("public ");
	}
	public void setPrivateSection() throws IOException { 
		write("private ");
	}
	public void setProtectedSection() throws IOException { 
		write("protected ");
	}

	public void addFriendClass(String name) throws Exception {
		writeln("friend class " + name + ";");
	}
	
	public void addMember(VariableSym member
				 ) throws Exception {
		String type = member.getTransformedTypeName();
		// Private is checked first, then public, then protected. If none of these holds, no
		// keyword is written.
		if(member.isPrivate()) {setPrivateSection();}
		else if(member.isPublic()) {setPublicSection();}
		else if(member.isProtected()) {setProtectedSection();}
		writeln(type + " " + member.getName() + ";");
		writeln("");
	}

	public void addMethod(VariableSym method
				 ) throws Exception {
		String type = method.getTransformedTypeName();
		// Writes only the type and name, with no parentheses or line end, so the caller must
		// finish the declaration.
		write(type + " " + method.getName());
	}

	public void addMethod(MethodSym method, boolean extendScope
				 ) throws Exception {
		// When extendScope is false, no access keyword is written at all.
		if(extendScope) {
			if(method.isPrivate()) {setPrivateSection();}
			else if(method.isPublic()) {setPublicSection();}
			else if(method.isProtected()) {setProtectedSection();}
		}
		// Open, parameters, close yields for example "int f(int a, bool b = true);" followed by a
		// blank line.
		openMethod(method);
		insertParamaters(method);
		closeMethod();
	}

	public void openMethod(MethodSym method ) throws Exception {
		String type = method.getTransformedTypeName();
		write(type + " " + method.getName() + "(");
	}

	public void closeMethod() throws Exception {
		writeln(");\n");
	}

	/**
	 * A constructor is declared under the name of the open class, without "Implementation".
	 */
	public void openConstructor(VariableSym method) throws Exception {
		// Writes the name stored by openClass(ClassSym) without a line end, so that call must come
		// first.
		write(className);
	}

	public void insertConstructor(String name) throws Exception { writeln(name+"();"); }
	public void insertDestructor(String name) throws Exception { writeln("virtual ~"+name+"();"); }
	public void insertConstructor(String name, String parameters) throws Exception {
		writeln(name+"("+parameters+");");
	}

	public void insertMethod(String name, String type) throws Exception {
		writeln(type+" "+name+"();"); 
	}

	public void insertMethod(String name, String type, String parameters) throws Exception {
		writeln(type+" "+name+"("+parameters+");");
	}

	public void insertParamaters(MethodSym method) throws Exception {
		List<ParameterSym> parameters = method.getParameters();
		for(int j=0; j < parameters.size(); j++) {
			ParameterSym parameter = parameters.get(j);
			insertParamater(parameter);
			// Default values are written only by this overload, never by the one that takes names.
			if(parameter.hasDefaultValue()) {write(" = "+parameter.getDefaultValue());}
			// Every parameter but the last is followed by a comma, and an empty list writes
			// nothing between the parentheses.
			if(j != parameters.size()-1) {write(", ");} 
		}
	}

	public void insertParamaters(MethodSym method, Vector<String> parameterNames) throws Exception {
		List<ParameterSym> parameters = method.getParameters();
		for(int j=0; j < parameters.size(); j++) {
			ParameterSym parameter = parameters.get(j);
			insertParamater(parameter);
			if(j != parameters.size()-1) {write(", ");} 
		}
	}

	public void insertParamater(VariableSym parameter) throws Exception {
		write(parameter.getTransformedTypeName() + " " + parameter.getName());
	}

	public void openBlock() throws IOException {
		writeln("{");
		increaseIdentation();
	}
	
	public void closeBlock() throws Exception {
		decreaseIdentation();
		writeln("}\n");
	}
	
	public void openReturnStatement() throws IOException {
		write("return "); 
	}

	public void closeStatement() throws Exception {
		writeln(";");
	}

	/**
	 * Keeps the given vector itself, so later changes by the caller show up in closePackage.
	 */
	public void setPackage(Vector<String> path) { packagePath = path; }
}
