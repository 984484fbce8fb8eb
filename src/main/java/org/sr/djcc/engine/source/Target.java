/*
 * Writes a generated file so that an unchanged result leaves the existing file untouched. open
 * writes straight to the target when it does not exist, and otherwise to a sibling temp file.
 * close then compares the temp file with the target and replaces the target only when content
 * differs or a copy is forced. Calls must go open, write, close.
 */
package org.sr.djcc.engine.source;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class Target
{
	private File targetFile;
	private File tempFile;
	private Writer target = null;

	public Target(String name) throws IOException
	{
		targetFile = new File(name);
		// The temp file sits beside the target, e.g. "out/A.java" gets "out/A.java.tmp".
		tempFile = new File(name + ".tmp");
	}
	public Target(String parent,String name) throws IOException
	{
		targetFile = new File(parent,name);
		tempFile = new File(parent,name + ".tmp");
	}

	public void open() throws IOException
	{
		if (!targetFile.exists())
		{
			String path = targetFile.getCanonicalPath();
			// Finds the last separator in the canonical path, "/" first, then "\\", to get the
			// parent directory to create.
			int onlyDir = path.lastIndexOf("/");
			if (onlyDir == -1)
				onlyDir = path.lastIndexOf("\\");
			if (onlyDir != -1)
			{
				String directory = path.substring(0, onlyDir);
				File dir = new File(directory);
				if (   !dir.exists()
					&& !dir.mkdirs())
					if (!dir.exists())
						throw new IOException("unable to create directory '" + directory + "'");
			}

			targetFile.createNewFile();
			targetFile.setWritable(true);
			target = new BufferedWriter(new FileWriter(targetFile,false));
			// A null tempFile marks direct writing, so close skips the comparison and the copy.
			tempFile = null;
		}
		else
		{
			tempFile.createNewFile();
			tempFile.setWritable(true);
			target = new BufferedWriter(new FileWriter(tempFile,false));
		}
	}
	public void close(boolean forceCopy) throws IOException
	{
		if (target != null)
		{
			target.close();
			target = null;
			if  (tempFile != null)
			{
				if (   forceCopy
					|| !filesEqual() )
				{
					copyFile();
				}
				else
				{
					// Equal content discards the temp file, so the target keeps its timestamp.
					boolean deleted = tempFile.delete();
					assert deleted;
					// Schedules removal at exit in case the delete failed while assertions are
					// off.
					tempFile.deleteOnExit();
				}
			}
		}
	}

	public void write(String s) throws IOException
	{
		target.write(s);
	}
	private boolean filesEqual() throws IOException
	{
		BufferedReader targetReader = null;
		BufferedReader tempReader = null;

		try
		{
			String line1;
			String line2;

			targetReader = new BufferedReader(new FileReader(targetFile));
			tempReader = new BufferedReader(new FileReader(tempFile));

			while (true)
			{
				// Lines are compared through readLine, which strips line endings, so CRLF against
				// LF, or a missing final newline, still counts as equal.
				line1 = tempReader.readLine();
				line2 = targetReader.readLine();
				if (line1 == null && line2 == null)
					return true;

				if (line1 == null || line2 == null)
					return false;

				if (line1.compareTo(line2) != 0)
					return false;
			}
		}
		catch (IOException e)
		{
			// A read error counts as different, so the target gets replaced.
			return false;
		}
		finally
		{
			if (targetReader != null)
				targetReader.close();
			if (tempReader != null)
				tempReader.close();
		}
	}
	/**
	 * A failed rename leaves the temp file in place and is reported.
	 */
	private void copyFile() throws IOException
	{
		// The target is removed first because renameTo onto an existing file fails on some
		// platforms.
		boolean deleted = targetFile.delete();
		assert deleted;
		if (!tempFile.renameTo(targetFile))
			throw new IOException("unable to rename file '" + tempFile.getName() + "'");
	}
	public void delete() throws IOException
	{
		// Closes any open writer so its file can be deleted.
		if (target != null)
			target.close();
		if (    targetFile != null
			&&  targetFile.exists()
			&& !targetFile.delete())
		{
			targetFile.deleteOnExit();
			// After a failed target deletion, the temp file is not attempted.
			throw new IOException("unable to delete file '" + targetFile.getName() + "'");
		}
		if (    tempFile != null
			&&  tempFile.exists()
			&& !tempFile.delete())
		{
			tempFile.deleteOnExit();
			throw new IOException("unable to delete file '" + tempFile.getName() + "'");
		}
	}
}
