package org.sr.idlc.compiler.sym;

import java.util.List;
import java.util.Vector;

import org.sr.idlc.compiler.language.Annotation;
import org.sr.idlc.compiler.symtab.Symbol;

/**
 * A class: an IDL class, or a native one read from a C++ header.
 */
public class ClassSym extends TypeSym
{
	public static final int CLASS = 8;

	private String packagePath;

	private Vector<ClassSym> ancestors = new Vector<ClassSym>();

	private Vector<ClassSym> nativeAncestors = new Vector<ClassSym>();

	/**
	 * Only addMethod fills this list, so every entry is a MethodSym even though the list is typed
	 * by Symbol.
	 */
	private List<Symbol> methods = new Vector<Symbol>();

	private Vector<MemberSym> members = new Vector<MemberSym>();

	private Vector<Annotation> annotations = new Vector<Annotation>();

	private boolean nativeClass = false;

	private boolean processed = false;

	private boolean defaultConstructor = false;

	public ClassSym(String name, String packagePath)
	{
		super(CLASS, name);
		this.packagePath = packagePath;
	}

	/**
	 * The '/'-separated path of the class's package.
	 */
	public String getPackagePath()
	{
		return packagePath;
	}

	/**
	 * The first ancestor is the one that the class extends; the others are implemented.
	 */
	public void addAncestor(ClassSym ancestor)
	{
		ancestors.add(ancestor);
	}

	public boolean hasAncestor()
	{
		return !ancestors.isEmpty();
	}

	public ClassSym getAncestor()
	{
		// Null when the class extends nothing. The code generator needs it for super and for
		// constructor initializers.
		return hasAncestor() ? ancestors.firstElement() : null;
	}

	/**
	 * Returns the live list. The extended class is first and the implemented classes follow.
	 */
	public Vector<ClassSym> getAncestors()
	{
		return ancestors;
	}

	public void addNativeAncestor(ClassSym ancestor)
	{
		nativeAncestors.add(ancestor);
	}

	public Vector<ClassSym> getNativeAncestors()
	{
		return nativeAncestors;
	}

	public void addMethod(MethodSym method)
	{
		methods.add(method);
	}

	public List<Symbol> getMethods()
	{
		return methods;
	}

	/**
	 * A class in a symbol tree also holds its members there, so that they are visible from its
	 * methods.
	 */
	public void addMember(MemberSym member)
	{
		members.add(member);
		addToScope(member);
	}

	public Vector<MemberSym> getMembers()
	{
		return members;
	}

	public void addAnnotations(Vector<Annotation> annotations)
	{
		this.annotations.addAll(annotations);
	}

	/**
	 * True when any annotation of the class has that name; its parameters are not checked.
	 */
	public boolean hasAnnotation(String name)
	{
		for (Annotation annotation : annotations)
		{
			if (annotation.getName().equals(name))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Nothing clears the flag once it is set.
	 */
	public void setNative()
	{
		nativeClass = true;
	}

	public boolean isNative()
	{
		return nativeClass;
	}

	public void setProcessed(boolean processed)
	{
		this.processed = processed;
	}

	public boolean isProcessed()
	{
		return processed;
	}

	public void setDefaultConstructor()
	{
		defaultConstructor = true;
	}
}
