/*
 * Converts values to Double. parse uses Double.valueOf, and register puts widening casts from
 * Boolean and the other numeric wrappers on the Double target, where true becomes 1.0 and false
 * 0.0.
 */
package com.sencha.core.util.converters;

/**
 * A {@link DoubleConverter} converts source data to/from <code>Double</code> and
 * primitive double values.
 */
public class DoubleConverter extends ParsingConverter<Double>
{
	public DoubleConverter()
	{
		super(Double.class);
	}

	@Override
	public void register(DelegatingTypeConverter.Target target)
	{
		target.addSourceTypeConverter(Boolean.class, booleanToDoubleConverter)
				.addSourceTypeConverter(Byte.class, byteToDoubleConverter)
				.addSourceTypeConverter(Long.class, longToDoubleConverter)
				.addSourceTypeConverter(Short.class, shortToDoubleConverter)
				.addSourceTypeConverter(Integer.class, integerToDoubleConverter)
				.addSourceTypeConverter(Float.class, floatToDoubleConverter);
	}

	@Override
	protected Object parse(String s)
	{
		// Double.valueOf trims surrounding whitespace and accepts forms such as "1e3" or "NaN";
		// other text throws NumberFormatException.
		return Double.valueOf(s);
	}

	public static final TypeConverter booleanToDoubleConverter = new CastingConverter<Boolean, Double>(Boolean.class, Double.class)
	{
		@Override
		public Double cast(Boolean src)
		{
			return (double)(src ? 1 : 0);
		}
	};

	public static final TypeConverter byteToDoubleConverter = new CastingConverter<Byte, Double>(Byte.class, Double.class)
	{
		@Override
		public Double cast(Byte src)
		{
			return (double)(byte)src;
		}
	};

	public static final TypeConverter integerToDoubleConverter = new CastingConverter<Integer, Double>(Integer.class, Double.class)
	{
		@Override
		public Double cast(Integer src)
		{
			return (double)(int)src;
		}
	};

	public static final TypeConverter longToDoubleConverter = new CastingConverter<Long, Double>(Long.class, Double.class)
	{
		@Override
		public Double cast(Long src)
		{
			// A long above 2^53 can lose precision: 9007199254740993 becomes 9007199254740992.0.
			return (double)src;
		}
	};

	public static final TypeConverter shortToDoubleConverter = new CastingConverter<Short, Double>(Short.class, Double.class)
	{
		@Override
		public Double cast(Short src)
		{
			return (double)(short)src;
		}
	};

	public static final TypeConverter floatToDoubleConverter = new CastingConverter<Float, Double>(Float.class, Double.class)
	{
		@Override
		public Double cast(Float src)
		{
			// Widening from float is exact, yet 0.1f still reads as 0.10000000149011612, because
			// the float never held 0.1 exactly.
			return (double)src;
		}
	};
}
