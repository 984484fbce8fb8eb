/*
 * Source backed by a file on disk. Existence, timestamp and reader come straight from the file,
 * and two instances are equal when their files have the same absolute path.
 */
package org.sr.djcc.engine.source;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

public class FileSource extends Source
{
	private File sourceFile;

	public FileSource(String name) throws IOException
	{
		super(name);
		sourceFile = new File(name);
	}
	public FileSource(File parent,File file) throws IOException
	{
		// The superclass gets empty strings; setRelativePath then overwrites name and parentPath.
		super("","");
		setRelativePath(parent,file);
		sourceFile = file;
	}
	public FileSource(String parentpath,String name) throws IOException
	{
		super(parentpath,name);
		sourceFile = new File(parentpath,name);
	}

	@Override
	public boolean exists()
	{
		return sourceFile.exists();
	}

	@Override
	public long lastModified()
	{
		return sourceFile.lastModified();
	}

	@Override
	public Reader getReader() throws Exception
	{
		return new BufferedReader(new FileReader(sourceFile));
	}
	private void setRelativePath(File parent,File file) throws IOException
	{
		String path = file.getAbsolutePath();
		// Example: parent /src and file /src/org/A.java give "org/A.java"; the +1 skips the
		// separator. The file must lie below parent.
		path = path.substring(parent.getAbsolutePath().length()+1,path.length());
		// Backslashes become forward slashes, so names look alike on every platform.
		path = path.replaceAll("\\\\", "/");
		this.name = path;
		parentPath = parent.getAbsolutePath();
	}
	@Override
	public boolean equals(Source src)
	{
		if (src instanceof FileSource)
			return equals((FileSource)src);
		return false;
	}
	public boolean equals(FileSource src)
	{
		String path1 = sourceFile.getAbsolutePath();
		String path2 = src.sourceFile.getAbsolutePath();
		// Absolute paths are compared as strings and are not normalized, so "a/../b" and "b" count
		// as different.
		return (path1.compareTo(path2) == 0);
	}
	public File getFile()
	{
		return sourceFile;
	}
	public File toFile()
	{
		return sourceFile;
	}
}
