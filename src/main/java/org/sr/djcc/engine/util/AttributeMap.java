/*
 * Holds attributes keyed by each attribute's own name, so adding one whose name already exists
 * replaces the earlier one; get returns null for a missing name, while contains only tests the
 * key.
 */
package org.sr.djcc.engine.util;

import java.util.HashMap;

public class AttributeMap
{
	protected HashMap<String,Attribute> attributes = new HashMap<String,Attribute>();
	
	public void add(String name)
	{
		add(new Attribute(name));
	}
	
	public void add(String name, String value)
	{
		add(new Attribute(name,value));
	}
	
	public void add(Attribute attribute)
	{
		attributes.put(attribute.getName(), attribute);
	}
	
	public Attribute get(String name)
	{
		return attributes.get(name);
	}
	
	public void remove(String name)
	{
		attributes.remove(name);
	}
	
	public void removeAll()
	{
		attributes.clear();
	}
	
	public boolean contains(String name)
	{
		return attributes.containsKey(name);
	}
}
