/*
 * Abstract base for anything compiled from: a name, a parent path and a Package built from the
 * source itself. Subclasses supply existence, timestamp, reader and equality, and the name-based
 * queries delegate to Package.
 */
package org.sr.djcc.engine.source;

import java.io.IOException;
import java.io.Reader;

import org.sr.djcc.engine.language.Package;

public abstract class Source
{
	protected String name;
	protected String parentPath;
	protected Package packageName;

	public Source(String name) throws IOException
	{
		this.name = name;
		// Without a parent, the path defaults to the current directory.
		parentPath = ".";
		// Package is built from this during construction, so name and parentPath must be assigned
		// first.
		packageName = new Package(this);
	}

	public Source(String parentpath,String name) throws IOException
	{
		this.name = name;
		parentPath = parentpath;
		packageName = new Package(this);
	}

	public abstract boolean exists();

	public abstract long lastModified();
	
	@Override
	public boolean equals(Object obj)
	{
		// Sends Source arguments to the subclass's equals(Source); any other object falls back to
		// identity.
		if (obj instanceof Source)
			return equals((Source)obj);
		return super.equals(obj);
	}
	
	public abstract boolean equals(Source src);

	public abstract Reader getReader() throws Exception;

	public String getName()
	{
		return name;
	}
	public String getParentPath()
	{
		return parentPath;
	}

	public String getNameExtension()
	{
		return getFileExtension(name);
	}
	public static String getFileExtension(String file)
	{
		// Example: "org/A.java" gives ".java" with the dot kept, and "Makefile" gives "".
		int start = file.lastIndexOf('.');
		if (start == -1)
			return "";
		return file.substring(start,file.length());
	}
	public String getClassName()
	{
		return Package.getClassName(name);
	}
	public String getPackageName()
	{
		return packageName.getPackage();
	}
	public String getPackagedName()
	{
		return Package.getAbsoluteClassName(name);
	}
	public String getPackagePath()
	{
		return packageName.getPath();
	}
	public Package getPackage()
	{
		return packageName;
	}
	@Override
	public String toString()
	{
		return name;
	}
}
