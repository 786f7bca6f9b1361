/*
 * Declares the conversion contract: a direct convert call returning the converted value, plus two
 * tryConvert forms that report success as a boolean and place the result in an out array.
 */
package com.sencha.core.util.converters;

public interface TypeConverter
{
    /**
     * Converts the specified value into the specified target type.
     *
     * @param src The source value to convert.
     *
     * @param targetClass The target type for the conversion.
     *
     * @return the converted value
     */

    public <T> T convert(Object src, Class<T> targetClass);

    public <T> boolean tryConvert(Object src, T[] out);

    public boolean tryConvert(Object src, Class targetType, Object [] out);
}
