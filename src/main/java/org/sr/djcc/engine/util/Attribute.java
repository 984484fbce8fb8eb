package org.sr.djcc.engine.util;

/**
 * A named directive with an optional value; the value is null when none was given.
 */
public class Attribute
{
	private String name;
	private String value;
	
	/**
	 * A directive given without a value; getValue then returns null.
	 */
	public Attribute(String name)
	{
		this(name, null);
	}
	
	public Attribute(String name, String value)
	{
		this.name = name;
		this.value = value;
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getValue()
	{
		return value;
	}
}
