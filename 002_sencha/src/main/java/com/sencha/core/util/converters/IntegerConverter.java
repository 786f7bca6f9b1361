/*
 * Converts values to Integer. parse uses Integer.valueOf, and register attaches casts from Boolean
 * and the other numeric wrappers to the Integer target; Boolean maps to 1 or 0, and wider types
 * are narrowed.
 */
package com.sencha.core.util.converters;

/**
 * A {@link IntegerConverter} converts source data to/from <code>Integer</code> and
 * primitive integer values.
 */
public class IntegerConverter extends ParsingConverter<Integer>
{
	public IntegerConverter()
	{
		super(Integer.class);
	}

	@Override
	public void register(DelegatingTypeConverter.Target target)
	{
		target.addSourceTypeConverter(Boolean.class, booleanToIntegerConverter)
				.addSourceTypeConverter(Byte.class, byteToIntegerConverter)
				.addSourceTypeConverter(Long.class, longToIntegerConverter)
				.addSourceTypeConverter(Short.class, shortToIntegerConverter)
				.addSourceTypeConverter(Double.class, doubleToIntegerConverter)
				.addSourceTypeConverter(Float.class, floatToIntegerConverter);
	}

	@Override
	protected Object parse(String s)
	{
		// Integer.valueOf takes an optional sign and decimal digits only, so "1.5" or " 7" throw
		// NumberFormatException.
		return Integer.valueOf(s);
	}

	public static final TypeConverter booleanToIntegerConverter = new CastingConverter<Boolean, Integer>(Boolean.class, Integer.class)
	{
		@Override
		protected Integer cast(Boolean src)
		{
			return src ? 1 : 0;
		}
	};

	public static final TypeConverter byteToIntegerConverter = new CastingConverter<Byte, Integer>(Byte.class, Integer.class)
	{
		@Override
		protected Integer cast(Byte src)
		{
			return (int)(byte)src;
		}
	};

	public static final TypeConverter longToIntegerConverter = new CastingConverter<Long, Integer>(Long.class, Integer.class)
	{
		@Override
		protected Integer cast(Long src)
		{
			// Keeps the low 32 bits: 4294967297 becomes 1 and 2147483648 becomes -2147483648.
			return (int)(long)src;
		}
	};

	public static final TypeConverter shortToIntegerConverter = new CastingConverter<Short, Integer>(Short.class, Integer.class)
	{
		@Override
		protected Integer cast(Short src)
		{
			return (int)(short)src;
		}
	};

	public static final TypeConverter doubleToIntegerConverter = new CastingConverter<Double, Integer>(Double.class, Integer.class)
	{
		@Override
		protected Integer cast(Double src)
		{
			// Fractions are truncated toward zero (-2.7 gives -2), NaN gives 0 and out-of-range
			// values clamp, so 1e10 gives 2147483647.
			return (int)(double)src;
		}
	};

	public static final TypeConverter floatToIntegerConverter = new CastingConverter<Float, Integer>(Float.class, Integer.class)
	{
		@Override
		protected Integer cast(Float src)
		{
			return (int)(float)src;
		}
	};
}
