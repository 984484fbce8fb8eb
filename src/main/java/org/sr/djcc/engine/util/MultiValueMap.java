/*
 * Maps each key to a vector of distinct values kept in insertion order, and creates the vector on
 * the first put for that key. put returns null when the value is already there by equals, and
 * returns the value otherwise.
 */
package org.sr.djcc.engine.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class MultiValueMap<K,V>
{
	private HashMap<K,Vector<V>> valuesMap = new HashMap<K,Vector<V>>();
	
	public Object put( K key, V value )
	{
		Vector<V> values = valuesMap.get(key);
		
		if( values == null )
		{
			values = new Vector<V>();
			valuesMap.put(key, values);
		}
		else
		{
			if( values.contains(value) )
			{
				return null;
			}
		}
		
		values.add(value);
		return value;
	}
	
	public Vector<V> get( K key )
	{
		return valuesMap.get(key);
	}
	
	public Iterator<K> getKeys()
	{
		return valuesMap.keySet().iterator();
	}
	
	public boolean contains( K key )
	{
		return valuesMap.containsKey(key);
	}
	
	/**
	 * True only when the key has two or more values; a missing key gives false.
	 */
	public boolean containsMore( K key )
	{
		Vector<V> values = valuesMap.get(key);
		if( values == null )
		{
			return false;
		}
		
		return values.size() > 1;
	}
	
	public int getValueIndex( K key, V value )
	{
		Vector<V> values = valuesMap.get(key);
		if( values == null )
		{
			return -1;
		}
		
		return values.indexOf(value);
	}
}
