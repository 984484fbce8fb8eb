/*
 * Keeps the modifier flags of one declaration as plain booleans that the parser sets one by one;
 * every flag starts false except signed. Callers read the visibility, static and signed flags
 * through a Type's modifiers symbol, as VariableSym does.
 */
package org.sr.idlc.compiler.sym;

import org.sr.idlc.compiler.symtab.Symbol;

/**
 * The modifiers of a declaration. A type is signed unless 'unsigned' is given.
 */
public class ModifiersSym extends Symbol
{
	private boolean publicModifier = false;

	private boolean privateModifier = false;

	private boolean protectedModifier = false;

	/**
	 * Starts true; only setSigned(false) makes VariableSym spell the type with a leading "unsigned
	 * ", as in "unsigned long".
	 */
	private boolean signed = true;

	private boolean transientModifier = false;

	private boolean nativeModifier = false;

	private boolean staticModifier = false;

	private boolean finalModifier = false;

	private boolean synchronizedModifier = false;

	private boolean abstractModifier = false;

	private boolean friend = false;

	private boolean inline = false;

	private boolean local = false;

	public ModifiersSym()
	{
		super(12, "_modifiers");
	}

	/**
	 * VariableSym.isPublic reads this flag, and answers false itself when the variable has no
	 * type.
	 */
	public boolean isPublic()
	{
		return publicModifier;
	}

	public void setPublic(boolean value)
	{
		publicModifier = value;
	}

	public boolean isPrivate()
	{
		return privateModifier;
	}

	public void setPrivate(boolean value)
	{
		privateModifier = value;
	}

	public boolean isProtected()
	{
		return protectedModifier;
	}

	public void setProtected(boolean value)
	{
		protectedModifier = value;
	}

	public boolean isSigned()
	{
		return signed;
	}

	public void setSigned(boolean value)
	{
		signed = value;
	}

	public void setTransient(boolean value)
	{
		transientModifier = value;
	}

	public boolean isNative()
	{
		return nativeModifier;
	}

	public void setNative(boolean value)
	{
		nativeModifier = value;
	}

	public boolean isStatic()
	{
		return staticModifier;
	}

	public void setStatic(boolean value)
	{
		staticModifier = value;
	}

	public void setFinal(boolean value)
	{
		finalModifier = value;
	}

	public void setSynchronized(boolean value)
	{
		synchronizedModifier = value;
	}

	public void setAbstract(boolean value)
	{
		abstractModifier = value;
	}

	public boolean isFriend()
	{
		return friend;
	}

	/**
	 * Takes no argument, unlike the other setters: the friend flag can be turned on but never back
	 * off.
	 */
	public void setFriend()
	{
		friend = true;
	}

	public void setInline(boolean value)
	{
		inline = value;
	}

	public void setLocal(boolean value)
	{
		local = value;
	}
}
