/*
 * Converts values to Byte. parse accepts the words true and false before trying a number, and
 * register attaches narrowing casts from Boolean and the other numeric wrappers, so dispatch by
 * source class finds them on the Byte target.
 */
package com.sencha.core.util.converters;

/**
 * A {@link ByteConverter} converts source data to/from <code>Byte</code> and
 * primitive byte values.
 */
public class ByteConverter extends ParsingConverter<Byte>
{
	public ByteConverter()
	{
		super(Byte.class);
	}

	@Override
	public void register(DelegatingTypeConverter.Target target)
	{
		target.addSourceTypeConverter(Boolean.class, booleanToByteConverter)
				.addSourceTypeConverter(Integer.class, integerToByteConverter)
				.addSourceTypeConverter(Long.class, longToByteConverter)
				.addSourceTypeConverter(Short.class, shortToByteConverter)
				.addSourceTypeConverter(Double.class, doubleToByteConverter)
				.addSourceTypeConverter(Float.class, floatToByteConverter);
	}

	@Override
	protected Object parse(String s)
	{
		// A null string gives 0, and case is ignored for the words, so "TRUE" gives 1 and "False"
		// gives 0; any other text goes to Byte.valueOf, which throws for "128" or "abc".
		return (s == null || "false".equals(s.toLowerCase())) ? (byte)0 :
		"true".equals(s.toLowerCase()) ? (byte)1 : Byte.valueOf(s);
	}

	public static final TypeConverter booleanToByteConverter = new CastingConverter<Boolean, Byte>(Boolean.class, Byte.class)
	{
		@Override
		public Byte cast(Boolean src)
		{
			return (byte)(src ? 1 : 0);
		}
	};

	public static final TypeConverter integerToByteConverter = new CastingConverter<Integer, Byte>(Integer.class, Byte.class)
	{
		@Override
		public Byte cast(Integer src)
		{
			// Narrowing keeps the low 8 bits, so 300 becomes 44 and 128 becomes -128; long and
			// short sources wrap the same way.
			return (byte)(int)src;
		}
	};

	public static final TypeConverter longToByteConverter = new CastingConverter<Long, Byte>(Long.class, Byte.class)
	{
		@Override
		public Byte cast(Long src)
		{
			return (byte)(long)src;
		}
	};

	public static final TypeConverter shortToByteConverter = new CastingConverter<Short, Byte>(Short.class, Byte.class)
	{
		@Override
		public Byte cast(Short src)
		{
			return (byte)(short)src;
		}
	};

	public static final TypeConverter doubleToByteConverter = new CastingConverter<Double, Byte>(Double.class, Byte.class)
	{
		@Override
		public Byte cast(Double src)
		{
			// Java converts the double to int first and then keeps the low 8 bits: 300.7 gives
			// 300, then 44; NaN gives 0.
			return (byte)(double)src;
		}
	};

	public static final TypeConverter floatToByteConverter = new CastingConverter<Float, Byte>(Float.class, Byte.class)
	{
		@Override
		public Byte cast(Float src)
		{
			return (byte)(float)src;
		}
	};
}
