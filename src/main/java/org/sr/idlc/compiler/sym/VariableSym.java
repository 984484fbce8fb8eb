/*
 * Carries the declared Type and an optional default value, as text, for the declaration kinds that
 * extend it; the kind code and name go straight to Symbol. Visibility and static queries look at
 * the type's modifiers symbol, and getTransformedTypeName turns the type back into IDL text.
 */
package org.sr.idlc.compiler.sym;

import org.sr.idlc.compiler.language.Type;
import org.sr.idlc.compiler.symtab.Symbol;

/**
 * A declared name with its type: a member, parameter, local or method.
 */
public class VariableSym extends Symbol
{
	private Type type;

	/**
	 * Null means no default, which is all hasDefaultValue tests.
	 */
	private String defaultValue;

	public VariableSym(int type, String name)
	{
		super(type, name);
	}

	public Type getDeclaredType()
	{
		return type;
	}

	public void setType(Type type)
	{
		this.type = type;
	}

	public String getDefaultValue()
	{
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue)
	{
		this.defaultValue = defaultValue;
	}

	public boolean hasDefaultValue()
	{
		return defaultValue != null;
	}

	public boolean isPrivate()
	{
		return type != null && type.getModifiersSymbol().isPrivate();
	}

	public boolean isPublic()
	{
		return type != null && type.getModifiersSymbol().isPublic();
	}

	public boolean isProtected()
	{
		return type != null && type.getModifiersSymbol().isProtected();
	}

	public boolean isStatic()
	{
		return type != null && type.getModifiersSymbol().isStatic();
	}

	/**
	 * The type as IDL spells it, e.g. "Vector<Named>" or "int[]".
	 */
	public String getTransformedTypeName()
	{
		return getTransformedTypeName(type);
	}

	/**
	 * Recursive: the template arguments go through this method too, joined by ", ", and "[]" comes
	 * after the closing '>', so an array of Map<A, Vector<B>> gives "Map<A, Vector<B>>[]". The
	 * type must be set, as it is read without a null check.
	 */
	private static String getTransformedTypeName(Type type)
	{
		StringBuffer name = new StringBuffer();
		if (!type.getModifiersSymbol().isSigned())
		{
			name.append("unsigned ");
		}
		name.append(type.getTypeSymbol().getName());
		if (!type.getTemplateTypes().isEmpty())
		{
			name.append('<');
			for (int i = 0; i < type.getTemplateTypes().size(); i++)
			{
				if (i != 0)
				{
					name.append(", ");
				}
				name.append(getTransformedTypeName(type.getTemplateTypes().get(i)));
			}
			name.append('>');
		}
		if (type.isArray())
		{
			name.append("[]");
		}
		return name.toString();
	}
}
