/*
 * Converts values to Float. parse uses Float.valueOf, and register adds casts from Boolean and the
 * other numeric wrappers to the Float target, mapping true to 1.0f and false to 0.0f.
 */
package com.sencha.core.util.converters;

/**
 * A {@link FloatConverter} converts source data to/from <code>Float</code> and
 * primitive float values.
 */
public class FloatConverter extends ParsingConverter<Float>
{
	public FloatConverter()
	{
		super(Float.class);
	}

	@Override
	public void register(DelegatingTypeConverter.Target target)
	{
		target.addSourceTypeConverter(Boolean.class, booleanToFloatConverter)
				.addSourceTypeConverter(Byte.class, byteToFloatConverter)
				.addSourceTypeConverter(Long.class, longToFloatConverter)
				.addSourceTypeConverter(Short.class, shortToFloatConverter)
				.addSourceTypeConverter(Double.class, doubleToFloatConverter)
				.addSourceTypeConverter(Integer.class, integerToFloatConverter);
	}

	@Override
	protected Object parse(String s)
	{
		// Float.valueOf trims whitespace and throws NumberFormatException for text that is not a
		// float literal.
		return Float.valueOf(s);
	}

	public static final TypeConverter booleanToFloatConverter = new CastingConverter<Boolean, Float>(Boolean.class, Float.class)
	{
		@Override
		public Float cast(Boolean src)
		{
			return (float)(src ? 1 : 0);
		}
	};

	public static final TypeConverter byteToFloatConverter = new CastingConverter<Byte, Float>(Byte.class, Float.class)
	{
		@Override
		public Float cast(Byte src)
		{
			return (float)(byte)src;
		}
	};

	public static final TypeConverter integerToFloatConverter = new CastingConverter<Integer, Float>(Integer.class, Float.class)
	{
		@Override
		public Float cast(Integer src)
		{
			// A float holds 24 bits of precision, so 16777217 becomes 16777216.0f; long sources
			// round the same way.
			return (float)(int)src;
		}
	};

	public static final TypeConverter longToFloatConverter = new CastingConverter<Long, Float>(Long.class, Float.class)
	{
		@Override
		public Float cast(Long src)
		{
			return (float)src;
		}
	};

	public static final TypeConverter shortToFloatConverter = new CastingConverter<Short, Float>(Short.class, Float.class)
	{
		@Override
		public Float cast(Short src)
		{
			return (float)(short)src;
		}
	};

	public static final TypeConverter doubleToFloatConverter = new CastingConverter<Double, Float>(Double.class, Float.class)
	{
		@Override
		public Float cast(Double src)
		{
			// Doubles beyond the float range become infinity, so 1e40 gives Infinity, while tiny
			// values such as 1e-50 become 0.0f.
			return (float)(double)src;
		}
	};
}
