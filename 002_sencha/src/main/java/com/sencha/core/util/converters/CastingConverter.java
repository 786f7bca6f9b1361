/*
 * Base for converters with one source class and one target class. tryConvert answers only when
 * asked for exactly the target class, hands null sources the configured null value, and accepts
 * subclasses of the source. A failure inside cast is reported as false instead of being thrown.
 */
package com.sencha.core.util.converters;

public abstract class CastingConverter<S, T> extends BasicTypeConverter<T>
{
	@Override
	public boolean tryConvert(Object src, Class targetType, Object[] out)
	{
		if (targetType == _targetType)
		{
			if (src == null)
				out[0] = getNullValue();
			else
			{
				if (!canCastFrom(src.getClass()))
					return false;

				try
				{
					out[0] = cast((S)src);
				}
				catch (Exception ex)
				{
					return false;
				}
			}

			return true;
		}

		return false;
	}

	protected CastingConverter(Class<S> sourceType, Class<T> targetType)
	{
		_sourceType = sourceType;
		_targetType = targetType;
	}

	protected boolean canCastFrom(Class type)
	{
		return _sourceType.isAssignableFrom(type);
	}

	protected abstract T cast(S src);

	private final Class<S> _sourceType;
	private final Class<T> _targetType;
}
