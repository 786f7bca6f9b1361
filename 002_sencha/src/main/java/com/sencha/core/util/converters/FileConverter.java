/*
 * Converts strings to File by wrapping the text as a path, without checking it against the file
 * system.
 */
package com.sencha.core.util.converters;

import java.io.File;

/**
 * A {@link FileConverter} converts source data to/from <code>File</code>.
 */
public class FileConverter extends ParsingConverter<File>
{
	public FileConverter()
	{
		super(File.class);
	}

	@Override
	protected Object parse(String s)
	{
		return new File(s);
	}
}
