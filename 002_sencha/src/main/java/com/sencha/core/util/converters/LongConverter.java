/*
 * Converts values to Long. parse uses Long.valueOf, and register attaches casts from Boolean and
 * the other numeric wrappers to the Long target; Boolean maps to 1 or 0, and integral sources
 * widen exactly.
 */
package com.sencha.core.util.converters;

/**
 * A {@link LongConverter} converts source data to/from <code>Long</code> and
 * primitive long values.
 */
public class LongConverter extends ParsingConverter<Long>
{
	public LongConverter()
	{
		super(Long.class);
	}

	@Override
	public void register(DelegatingTypeConverter.Target target)
	{
		target.addSourceTypeConverter(Boolean.class, booleanToLongConverter)
				.addSourceTypeConverter(Byte.class, byteToLongConverter)
				.addSourceTypeConverter(Integer.class, integerToLongConverter)
				.addSourceTypeConverter(Short.class, shortToLongConverter)
				.addSourceTypeConverter(Double.class, doubleToLongConverter)
				.addSourceTypeConverter(Float.class, floatToLongConverter);
	}

	@Override
	protected Object parse(String s)
	{
		// Long.valueOf accepts an optional sign and digits only; a decimal point, whitespace or a
		// value beyond the long range throws NumberFormatException.
		return Long.valueOf(s);
	}

	public static final TypeConverter booleanToLongConverter = new CastingConverter<Boolean, Long>(Boolean.class, Long.class)
	{
		@Override
		protected Long cast(Boolean src)
		{
			return (long)(src ? 1 : 0);
		}
	};

	public static final TypeConverter byteToLongConverter = new CastingConverter<Byte, Long>(Byte.class, Long.class)
	{
		@Override
		protected Long cast(Byte src)
		{
			return (long)(byte)src;
		}
	};

	public static final TypeConverter integerToLongConverter = new CastingConverter<Integer, Long>(Integer.class, Long.class)
	{
		@Override
		protected Long cast(Integer src)
		{
			return (long)(int)src;
		}
	};

	public static final TypeConverter shortToLongConverter = new CastingConverter<Short, Long>(Short.class, Long.class)
	{
		@Override
		protected Long cast(Short src)
		{
			return (long)(short)src;
		}
	};

	public static final TypeConverter doubleToLongConverter = new CastingConverter<Double, Long>(Double.class, Long.class)
	{
		@Override
		protected Long cast(Double src)
		{
			// Truncates toward zero and clamps: 3.9 gives 3, NaN gives 0 and 1e19 gives
			// 9223372036854775807.
			return (long)(double)src;
		}
	};

	public static final TypeConverter floatToLongConverter = new CastingConverter<Float, Long>(Float.class, Long.class)
	{
		@Override
		protected Long cast(Float src)
		{
			// The float's own rounding carries through, so 16777217f, stored as 16777216f, yields
			// 16777216.
			return (long)(float)src;
		}
	};
}
