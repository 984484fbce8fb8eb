/*
 * Finds source files on disk, either one by name or all of them under a root directory. findSource
 * checks the source directory first. It then tries each entry parsed from a semicolon-separated
 * path string, in order, and returns the first file the source filter accepts. findSources walks
 * the directory tree recursively and wraps each accepted file in a FileSource named relative to
 * the source directory. setSourceFilter can narrow the filter to one extension.
 */
package org.sr.djcc.engine.source;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

public class ClassPath
{
	/**
	 * Defaults to the current directory. After clear it is null, so setSourceDirectory must be
	 * called before the next search.
	 */
	protected File sourceDirectory = null;
	/**
	 * Extra search roots, appended in order by setPath. Duplicates are kept.
	 */
	protected Vector<String> paths;
	private FileFilter sourceFilter = null;
	private FileFilter directoryFilter = null;

	public ClassPath()
	{
		sourceDirectory = new File(".");
		paths = new Vector<String>();
		sourceFilter = new FileFilter()
		{
			@Override
			public boolean accept(File file)
			{
				return (   file.exists()
						&& !file.isDirectory());
			}
		};
		directoryFilter = new FileFilter()
		{
			@Override
			public boolean accept(File file)
			{
				return file.isDirectory();
			}
		};
	}

	public Source findSource(String name)
	{
		Source src = null;

		src = checkSource(sourceDirectory.getAbsolutePath(), name);
		if (src != null)
			return src;

		// Stops at the first root that yields a match; if none does, src stays null.
		for (int i = 0; i < paths.size(); i++)
		{
			String path = paths.get(i);
			src = checkSource(path,name);
			if (src != null)
				break;
		}
		return src;
	}
	public Vector<Source> findSources()
	{
		return findSources(sourceDirectory.getAbsolutePath());
	}
	
	public Vector<Source> findSources(String parentPath)
	{
		Vector<Source> sources = new Vector<Source>();
		File parent = new File(parentPath);
		File[] files = parent.listFiles(sourceFilter);
		// listFiles gives null when parentPath is not a readable directory, which yields an empty
		// result.
		if (files == null)
			return sources;

		for (int i = 0; i < files.length; i++)
		{
			try
			{
				File file = files[i];
				// Names are taken relative to sourceDirectory, not parentPath, so files in
				// subdirectories keep their subpath. A file that fails is printed and skipped so
				// the walk goes on.
				sources.add(new FileSource(sourceDirectory,file));
			}
			catch (Exception e)
			{
	    		e.printStackTrace();
	    		continue;
	        }
		}
		
		File[] directories = parent.listFiles(directoryFilter);
		for (int i = 0; i < directories.length; i++)
		{
			File directory = directories[i];
			Vector<Source> subsources = findSources(directory.getAbsolutePath());
			sources.addAll(subsources);
		}
		
		return sources;
	}
	private void parsePath(String path)
	{
		// Empty tokens are skipped, so "a;;b" adds just two entries.
		StringTokenizer tokenizer = new StringTokenizer(path,";");
		while (tokenizer.hasMoreTokens())
		{
			paths.add(tokenizer.nextToken());
		}
	}
	public Source checkSource(String parent,String name)
	{
		try
		{
			// name may include subdirectories, e.g. "org/A.java" resolves below parent.
			File file = new File(parent,name);
			if (!sourceFilter.accept(file))
				return null;
			return new FileSource(parent,name);
		}
		catch (IOException e)
		{
			return null;
		}
	}
	public boolean isSource(String name)
	{
		return (findSource(name) != null);
	}
	/**
	 * The paths vector is shared, not copied, so parsePath or clear on either object changes both.
	 * The clone keeps the source filter.
	 */
	@Override
	public ClassPath clone()
	{
		ClassPath classPath = new ClassPath();
		classPath.sourceDirectory = this.sourceDirectory;
		classPath.paths = this.paths;
		classPath.sourceFilter = this.sourceFilter;
		return classPath;
	}
	public void clear()
	{
		paths.removeAllElements();
		sourceDirectory = null;
	}
	/**
	 * The extension is compared with the lowercased file name, so it must be lowercase: ".java"
	 * matches "Main.JAVA", but ".JAVA" matches nothing.
	 */
	public void setSourceFilter(final String extension)
	{
		sourceFilter = new FileFilter()
		{
			@Override
			public boolean accept(File file)
			{
				return (   file.exists()
						&& !file.isDirectory()
						&& file.getName().toLowerCase().endsWith(extension));
			}
		};
	}
	public void setSourceDirectory(String directory)
	{
		sourceDirectory = new File(directory);
	}
	/**
	 * A null path is ignored. Each call appends to the existing paths rather than replacing them.
	 */
	public void setPath(String path)
	{
		if (path == null)
			return;
		parsePath(path);
	}
}
