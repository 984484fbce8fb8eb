/*
 * Source whose content is an in-memory byte array, decoded with the platform default charset. It
 * always exists, and its modification time is the moment it was created.
 */
package org.sr.djcc.engine.source;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Calendar;

public class StreamSource extends Source
{
	private byte[] stream;
	/**
	 * Read from the clock once per instance, in milliseconds.
	 */
	long creationTime = Calendar.getInstance().getTimeInMillis();

	public StreamSource(String name,byte[] stream) throws IOException
	{
		super(name);
		this.stream = stream;
	}

	@Override
	public boolean exists()
	{
		return true;
	}

	@Override
	public long lastModified()
	{
		return creationTime;
	}

	@Override
	public Reader getReader() throws Exception
	{
		return new InputStreamReader(new ByteArrayInputStream(stream));
	}
	@Override
	public boolean equals(Source src)
	{
		if (src instanceof StreamSource)
		{
			return equals((StreamSource)src);
		}
		return false;
	}
	public boolean equals(StreamSource src)
	{
		// Compares only creation times, not names or bytes, so two streams made in the same
		// millisecond are equal.
		return creationTime == src.creationTime;
	}
}
