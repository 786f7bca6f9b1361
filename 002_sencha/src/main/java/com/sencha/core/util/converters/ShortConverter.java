/*
 * Converts values to Short. Text goes through Short.valueOf via the inherited parsing path, and
 * register attaches a casting converter for each boxed source type (Boolean, Byte, Long, Integer,
 * Double, Float) to the Short target entry, so those sources skip the string round trip.
 */
package com.sencha.core.util.converters;

public class ShortConverter extends ParsingConverter<Short>
{
    public ShortConverter()
    {
        super(Short.class);
    }

    @Override
    public void register(DelegatingTypeConverter.Target target)
    {
        target

          .addSourceTypeConverter(Boolean.class, ShortConverter.booleanToShortConverter)
          
          .addSourceTypeConverter(Byte.class, ShortConverter.byteToShortConverter)
          
          .addSourceTypeConverter(Long.class, ShortConverter.longToShortConverter)
          
          .addSourceTypeConverter(Integer.class, ShortConverter.integerToShortConverter)
          
          .addSourceTypeConverter(Double.class, ShortConverter.doubleToShortConverter)
          
          .addSourceTypeConverter(Float.class, ShortConverter.floatToShortConverter)
          ;
    }

    @Override
    protected Object parse(String src)
    {
        // Rejects text outside -32768..32767 or with a fraction, such as "70000" or "1.5"; the
        // thrown exception becomes a false result in tryConvert.
        return Short.valueOf(src);
    }

    public final static TypeConverter booleanToShortConverter = new CastingConverter<Boolean, Short>(Boolean.class, Short.class) {
        // true maps to 1 and false to 0.
        @Override protected Short cast(Boolean src) { return (short)(src ? 1 : 0); }
    };

    public final static TypeConverter byteToShortConverter = new CastingConverter<Byte, Short>(Byte.class, Short.class) {
        @Override protected Short cast(Byte src) { return (short)((byte) src); }
    };

    public final static TypeConverter integerToShortConverter = new CastingConverter<Integer, Short>(Integer.class, Short.class) {
        // Narrowing keeps only the low 16 bits, so 70000 becomes 70000 - 65536 = 4464 and 32768
        // becomes -32768.
        @Override protected Short cast(Integer src) { return (short) ((int) src); }
    };

    public final static TypeConverter longToShortConverter = new CastingConverter<Long, Short>(Long.class, Short.class) {
        @Override protected Short cast(Long src) { return (short)((long) src); }
    };

    public final static TypeConverter doubleToShortConverter = new CastingConverter<Double, Short>(Double.class, Short.class) {
        // Goes through int first: 3.9 becomes 3, NaN becomes 0, and 1e10 saturates to 2147483647,
        // whose low 16 bits give -1.
        @Override protected Short cast(Double src) { return (short) ((double) src); }
    };

    public final static TypeConverter floatToShortConverter = new CastingConverter<Float, Short>(Float.class, Short.class) {
        // Same rule as the double case: the fraction is truncated toward zero, then the int is cut
        // to 16 bits.
        @Override protected Short cast(Float src) { return (short) ((float) src); }
    };

}
