/*
 * Converts between Date and strings in one fixed UTC pattern with a literal trailing Z, using one
 * shared formatter for both parsing and formatting. It registers a String-to-Date cast on the Date
 * target and, through the Source view, a Date-to-String cast on the String target. Each use of the
 * formatter holds its lock, since SimpleDateFormat is not thread-safe.
 */
package com.sencha.core.util.converters;

import com.sencha.core.exceptions.ExParse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * A {@link DateConverter} converts source data to/from <code>Date</code>.
 */
public class DateConverter extends ParsingConverter<Date> implements DelegatingTypeConverter.RegisterableSource
{
	public DateConverter()
	{
		super(Date.class);
	}

	@Override
	protected Object parse(String s)
	{
		return parseDate(s);
	}

	@Override
	public void register(DelegatingTypeConverter.Source source)
	{
		source.addTargetTypeConverter(String.class, stringToDateConverter);
	}

	@Override
	public void register(DelegatingTypeConverter.Target target)
	{
		target.addSourceTypeConverter(String.class, dateToStringConverter);
	}

	/**
	 * Parses a String into a Date, so it is keyed by String on the Date target; an unparseable
	 * string raises ExParse, which the casting base reports as false.
	 */
	public static final TypeConverter dateToStringConverter = new CastingConverter<String, Date>(String.class, Date.class)
	{
		@Override
		public Date cast(String src)
		{
			return parseDate(src);
		}
	};

	public static final TypeConverter stringToDateConverter = new CastingConverter<Date, String>(Date.class, String.class)
	{
		@Override
		public String cast(Date src)
		{
			synchronized (_format)
			{
				return _format.format(src);
			}
		}
	};

	private static Date parseDate(String s)
	{
		try
		{
			// SimpleDateFormat.parse only needs a matching prefix, so any text after the trailing
			// Z is ignored.
			synchronized (_format)
			{
				return _format.parse(s);
			}
		}
		catch (ParseException ex)
		{
			throw new ExParse("Invalid date format: {0}", s);
		}
	}

	private static SimpleDateFormat createFormatter()
	{
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		fmt.setTimeZone(TimeZone.getTimeZone("UTC"));

		return fmt;
	}

	private static final SimpleDateFormat _format = createFormatter();
}
