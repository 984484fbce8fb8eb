/*
 * Holds the parts of a declared type as plain mutable state, which CodeGenerator turns into C++
 * text. cppType checks the annotations, the type symbol and the array flag, and typeName reads the
 * modifiers' signed flag and the template arguments. The flag setters write through to the
 * ModifiersSym given at construction, so a caller that passed its own object sees every change.
 */
package org.sr.idlc.compiler.language;

import java.util.Vector;

import org.sr.idlc.compiler.sym.ModifiersSym;
import org.sr.idlc.compiler.sym.TypeSym;

/**
 * The declared type of a member, parameter, local or method: its type symbol, template
 * arguments, array flag, modifiers and annotations.
 */
public class Type
{
	/**
	 * Null after the no-argument constructor until setTypeSymbol runs, yet typeName calls getName
	 * on it.
	 */
	private TypeSym typeSymbol;

	private ModifiersSym modifiers;

	/**
	 * Kept in declaration order; typeName joins their C++ forms with ", " inside angle brackets.
	 */
	private Vector<Type> templateTypes = new Vector<Type>();

	private Vector<Annotation> annotations = new Vector<Annotation>();

	/**
	 * When true, cppType appends one more "*", so an array of an IDL class becomes "Name**".
	 */
	private boolean array = false;

	public Type()
	{
		this(new ModifiersSym(), null);
	}

	public Type(TypeSym typeSymbol)
	{
		this(new ModifiersSym(), typeSymbol);
	}

	public Type(ModifiersSym modifiers, TypeSym typeSymbol)
	{
		this.modifiers = modifiers;
		this.typeSymbol = typeSymbol;
	}

	public TypeSym getTypeSymbol()
	{
		return typeSymbol;
	}

	public void setTypeSymbol(TypeSym typeSymbol)
	{
		this.typeSymbol = typeSymbol;
	}

	public Vector<Type> getTemplateTypes()
	{
		// Returns the live list, so additions through it change this type.
		return templateTypes;
	}

	public void addTemplateType(Type type)
	{
		templateTypes.add(type);
	}

	public boolean isArray()
	{
		return array;
	}

	public void setArray(boolean array)
	{
		this.array = array;
	}

	public Vector<Annotation> getAnnotations()
	{
		return annotations;
	}

	public void addAnnotation(Annotation annotation)
	{
		annotations.add(annotation);
	}

	public ModifiersSym getModifiersSymbol()
	{
		return modifiers;
	}

	/**
	 * Each flag setter changes the modifiers object in place rather than replacing it.
	 */
	public void setPublic(boolean value)
	{
		modifiers.setPublic(value);
	}

	public void setPrivate(boolean value)
	{
		modifiers.setPrivate(value);
	}

	public void setProtected(boolean value)
	{
		modifiers.setProtected(value);
	}

	public void setSigned(boolean value)
	{
		modifiers.setSigned(value);
	}

	public void setTransient(boolean value)
	{
		modifiers.setTransient(value);
	}

	public void setNative(boolean value)
	{
		modifiers.setNative(value);
	}

	public void setStatic(boolean value)
	{
		modifiers.setStatic(value);
	}

	public void setFinal(boolean value)
	{
		modifiers.setFinal(value);
	}

	public void setSynchronized(boolean value)
	{
		modifiers.setSynchronized(value);
	}

	public void setAbstract(boolean value)
	{
		modifiers.setAbstract(value);
	}

	public boolean isNative()
	{
		return modifiers.isNative();
	}
}
