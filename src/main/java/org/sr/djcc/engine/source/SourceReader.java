/*
 * Reads a Source one character at a time while recording each finished line and any comment text.
 * A parser can then ask for the current line, line number, position and recent characters. Between
 * startComment and endComment, characters go to the comment buffer instead of the line. pushBack
 * requeues characters from the current line, and read returns those before reading on.
 */
package org.sr.djcc.engine.source;

import java.io.IOException;
import java.io.Reader;
import java.util.Vector;

public class SourceReader
{
	private Source source;
	private Reader sourceReader = null;
	/**
	 * Each pushBack inserts the next earlier character of the current line at the front. After
	 * reading "ab", two pushBacks queue 'a','b', and read returns them in their first order
	 * without appending them again.
	 */
	private Vector<Integer> charBuffer;
	private boolean EOF;
	private boolean onComment;
	private Vector<String> lines;
	private StringBuffer line;
	private StringBuffer comment;
	
	public SourceReader(Source src) throws Exception
	{
		sourceReader = null;
		charBuffer = new Vector<Integer>();
		EOF = false;
		onComment = false;
		lines = new Vector<String>(5000);
		line = new StringBuffer(1000);
		comment = new StringBuffer(1000);
		
		source = src;
		sourceReader = src.getReader();
	}
	public int read() throws IOException
	{
		if (!charBuffer.isEmpty())
			return charBuffer.remove(0);

		if (EOF)
			return -1;

		int ch = sourceReader.read();
		switch (ch)
		{
			case -1:
				EOF = true;
				break;
			// A line feed moves the current line into lines. It is not kept in the line but is
			// kept in comment text.
			case 10:
				lines.add(line.toString());
				line.delete(0, line.length());
				if (comment != null && onComment)
				{
					this.comment.append((char)ch);
				}
				break;
			case ' ':
			case 13:
				// A space or carriage return after a space is not added, so "a  b" is stored as "a
				// b". The character is still returned to the caller.
				if (getLastCharacter() == ' ')
					break;
				// fall through
			default:
				if (!onComment)
				{
					line.append((char)ch);
				}
				else
				{
					this.comment.append((char)ch);
				}
				break;
		}
		return ch;
	}
	/**
	 * read() already appends each character to line, and at a newline it stores the line and
	 * starts a new one, so the completed line is taken from the stored lines.
	 */
	public String readLine() throws IOException
	{
		while (true)
		{
			int ch = read();
			if (ch == 10)
				return getLastLine(1);
			// At end of file, the unfinished last line is returned, or "" if the input ended with
			// a newline.
			if (ch == -1)
				return line.toString();
		}
	}
	public void pushBack()
	{
		charBuffer.add(0, getLastCharacter(charBuffer.size()));
	}
	public String getLine() throws IOException
	{
		return line.toString();
	}
	public void restartLine()
	{
	}
	public int getLastCharacter()
	{
		return getLastCharacter(0,0);
	}
	public int getLastCharacter(int charcount)
	{
		return getLastCharacter(0,charcount);
	}
	public int getLastCharacter(int linecount,int charcount)
	{
		// linecount 0 means the current line, and charcount counts back from its end, 0 being the
		// last character. An empty line returns 10, as if a newline had just been read; a missing
		// stored line returns -1.
		String line = getLastLine(linecount);
		if (line == null)
			return -1;
		int len = line.length();
		assert (len - charcount >= 0):"buffer for more lines not implemented";
		if (len == 0)
			return 10;
		return line.charAt(len - charcount - 1);
	}
	public String getLastLine(int count)
	{
		if (count == 0)
			return line.toString();
		// count 1 is the most recently stored line.
		int index = lines.size() - count;
		if (index < 0)
			return null;
		return lines.get(index);
	}
	public void startComment()
	{
		onComment = true;
		comment = new StringBuffer();
		int len = line.length();
		// Drops the last two characters already added to the line, so the line must hold at least
		// two.
		line.delete(len-2, len);
	}
	public void endComment()
	{
		onComment = false;
	}
	public String getComment()
	{
		return comment.toString();
	}
	public void clearComment()
	{
		comment = new StringBuffer();
	}
	public int getLineNumber()
	{
		// One-based: before the first newline it is 1.
		return lines.size() + 1;
	}
	public int getLinePosition()
	{
		return line.length();
	}
	public Source getSource()
	{
		return source;
	}
}
