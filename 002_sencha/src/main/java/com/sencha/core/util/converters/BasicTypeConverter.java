/*
 * Base for converters: convert wraps the boolean tryConvert in a one-slot output array and throws
 * ExConvert on failure, and the stored null value lets subclasses choose what a null source
 * becomes.
 */
package com.sencha.core.util.converters;

import com.sencha.core.exceptions.ExConvert;

public abstract class BasicTypeConverter<T> implements TypeConverter
{
	@Override
	public <T> T convert(Object src, Class<T> targetType)
	{
		Object[] out = new Object[1];

		if (!tryConvert(src, targetType, out))
		{
			if (src == null)
			{
				throw new ExConvert("Cannot convert 'null' to {0}", targetType.getName());
			}
			else
			{
				throw new ExConvert("Cannot convert {0} to {1} (value={2})", src.getClass().getName(), targetType.getName(),
						src.toString());
			}
		}

		return (T)out[0];
	}

	@Override
	public <T> boolean tryConvert(Object src, T[] out)
	{
		// The target type comes from the array's element type, so passing a String[] asks for a
		// String.
		return tryConvert(src, out.getClass().getComponentType(), out);
	}

	public T getNullValue()
	{
		return _nullValue;
	}

	public void setNullValue(T value)
	{
		_nullValue = value;
	}

	protected BasicTypeConverter()
	{
	}

	private T _nullValue = null;
}
