package org.sr.idlc.compiler.language;

import java.util.Vector;

import org.sr.idlc.compiler.sym.ParameterSym;

/**
 * An annotation such as @rawTemplate(value = "..."), with its parameters.
 */
public class Annotation
{
	private String name;

	private Vector<ParameterSym> parameters = new Vector<ParameterSym>();

	public Annotation(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * getParameter returns the first parameter of a name; a later one with the same name is never
	 * found.
	 */
	public void addParamater(ParameterSym parameter)
	{
		parameters.add(parameter);
	}

	/**
	 * Null when the annotation has no parameter of that name.
	 */
	public ParameterSym getParameter(String name)
	{
		for (ParameterSym parameter : parameters)
		{
			if (parameter.getName().equals(name))
			{
				return parameter;
			}
		}
		return null;
	}
}
