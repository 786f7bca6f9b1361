/*
 * Converts values to Boolean. Strings go through parse, which tests them against a whole-string,
 * case-insensitive pattern. The six numeric wrapper types are registered on the Boolean target
 * with casting converters that map zero to false and anything else to true.
 */
package com.sencha.core.util.converters;

import java.util.regex.Pattern;

/**
 * A {@link BooleanConverter} converts source data to/from <code>Boolean</code> and
 * primitive boolean values.
 */
public class BooleanConverter extends ParsingConverter<Boolean>
{
	public BooleanConverter()
	{
		super(Boolean.class);
	}

	@Override
	protected Object parse(String s)
	{
		// matches() needs the entire string to match, so "Yes" and "ON" give true, while "yes " or
		// "2" give false rather than an error.
		return _trueRegex.matcher(s).matches();
	}

	@Override
	public void register(DelegatingTypeConverter.Target target)
	{
		// Keys are exact wrapper classes, so a source of any other numeric class does not reach
		// these entries.
		target.addSourceTypeConverter(Byte.class, byteToBooleanConverter)
				.addSourceTypeConverter(Integer.class, integerToBooleanConverter)
				.addSourceTypeConverter(Long.class, longToBooleanConverter)
				.addSourceTypeConverter(Short.class, shortToBooleanConverter)
				.addSourceTypeConverter(Double.class, doubleToBooleanConverter)
				.addSourceTypeConverter(Float.class, floatToBooleanConverter);
	}

	public static final TypeConverter integerToBooleanConverter = new CastingConverter<Integer, Boolean>(Integer.class, Boolean.class)
	{
		@Override
		protected Boolean cast(Integer src)
		{
			return src != 0 ? Boolean.TRUE : Boolean.FALSE;
		}
	};

	public static final TypeConverter byteToBooleanConverter = new CastingConverter<Byte, Boolean>(Byte.class, Boolean.class)
	{
		@Override
		protected Boolean cast(Byte src)
		{
			return src != 0 ? Boolean.TRUE : Boolean.FALSE;
		}
	};

	public static final TypeConverter longToBooleanConverter = new CastingConverter<Long, Boolean>(Long.class, Boolean.class)
	{
		@Override
		protected Boolean cast(Long src)
		{
			return src != 0L ? Boolean.TRUE : Boolean.FALSE;
		}
	};

	public static final TypeConverter shortToBooleanConverter = new CastingConverter<Short, Boolean>(Short.class, Boolean.class)
	{
		@Override
		protected Boolean cast(Short src)
		{
			return src != 0 ? Boolean.TRUE : Boolean.FALSE;
		}
	};

	public static final TypeConverter doubleToBooleanConverter = new CastingConverter<Double, Boolean>(Double.class, Boolean.class)
	{
		@Override
		protected Boolean cast(Double src)
		{
			// NaN is not equal to 0.0, so a NaN source converts to true; -0.0 equals 0.0 and gives
			// false.
			return src != 0.0 ? Boolean.TRUE : Boolean.FALSE;
		}
	};

	public static final TypeConverter floatToBooleanConverter = new CastingConverter<Float, Boolean>(Float.class, Boolean.class)
	{
		@Override
		protected Boolean cast(Float src)
		{
			return src != 0.0f ? Boolean.TRUE : Boolean.FALSE;
		}
	};

	private static final Pattern _trueRegex = Pattern.compile("true|1|yes|on", Pattern.CASE_INSENSITIVE);
}
