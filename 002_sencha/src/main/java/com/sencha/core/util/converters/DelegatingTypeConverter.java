/*
 * Routes each conversion to converters kept per target class name, with primitive targets folded
 * into their wrappers. tryConvert tries, in order: returning the source unchanged when it already
 * fits, element-by-element array conversion, the converter registered for the exact source class,
 * the target's default, a null result for null input, the default stored for the source class, and
 * finally the global default. Source is only a view over the Target entry of its own class, so a
 * default set through it doubles as that class's target default.
 */
package com.sencha.core.util.converters;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Map;

public class DelegatingTypeConverter extends BasicTypeConverter
{
	public DelegatingTypeConverter()
	{
		// Every instance starts with a StringConverter as the fallback for String targets.
		getByTargetType(String.class).setDefaultConverter(new StringConverter());
	}

	public DelegatingTypeConverter add(Registerable registerable)
	{
		registerable.register(this);
		return this;
	}

	public TypeConverter getDefaultConverter()
	{
		return _defaultConverter;
	}

	public DelegatingTypeConverter setDefaultConverter(TypeConverter converter)
	{
		_defaultConverter = converter;
		return this;
	}

	public final Source getBySourceType(Class sourceType)
	{
		return new Source(getByTargetType(sourceType));
	}

	public final Target getByTargetType(Class targetType)
	{
		Class wrapperType = _wrapperTypes.get(targetType.getName());
		if (wrapperType != null)
			targetType = wrapperType;

		Target target = findByTargetType(targetType);

		// Entries are created lazily, so this always returns a Target, and int.class and
		// Integer.class share one entry.
		if (target == null)
			_targetsByTypeName.put(targetType.getName(), target = new Target(targetType));

		return target;
	}

	public static interface Registerable
	{
		public void register(DelegatingTypeConverter converter);
	}

	public static interface RegisterableSource
	{
		public void register(Source source);
	}

	public static interface RegisterableTarget
	{
		public void register(Target target);
	}

	public class Source
	{
		public Source addTargetTypeConverter(Class type, TypeConverter converter)
		{
			// Stores the converter on the entry for type, keyed by this source's class; for
			// example, a Date source with String as type puts a Date key into the String entry.
			getByTargetType(type).addSourceTypeConverter(_target._type, converter);
			return this;
		}

		public TypeConverter getDefaultConverter()
		{
			return _target.getDefaultConverter();
		}

		public Source setDefaultConverter(TypeConverter converter)
		{
			_target.setDefaultConverter(converter);
			return this;
		}

		private Source(Target target)
		{
			_target = target;
		}

		private final Target _target;
	}

	public static class Target
	{
		public Target addSourceTypeConverter(Class type, TypeConverter converter)
		{
			_converters.put(type.getName(), converter);
			return this;
		}

		public TypeConverter getDefaultConverter()
		{
			return _defaultConverter;
		}

		public Target setDefaultConverter(TypeConverter converter)
		{
			_defaultConverter = converter;
			return this;
		}

		private Target(Class type)
		{
			_type = type;
		}

		private final Class _type;
		private Map<String, TypeConverter> _converters = new HashMap<String, TypeConverter>();
		private TypeConverter _defaultConverter;
	}

	@Override
	public boolean tryConvert(Object src, Class targetType, Object[] out)
	{
		Class wrapperType = _wrapperTypes.get(targetType.getName());
		if (wrapperType != null)
			targetType = wrapperType;

		Class srcType = src == null ? null : src.getClass();

		if (srcType != null && targetType.isAssignableFrom(srcType))
		{
			out[0] = src;
			return true;
		}

		if (srcType != null && srcType.isArray() && targetType.isArray())
		{
			int length = Array.getLength(src);
			Class elType = targetType.getComponentType();
			Object array = Array.newInstance(elType, length);
			Object convertedEl[] = new Object[1];

			for (int i = 0; i < length; i++)
			{
				Object el = Array.get(src, i);
				// Each element goes through the full dispatch against the component type, and one
				// failed element fails the whole array; converting String[] to int[] asks for an
				// Integer per element, which Array.set unboxes.
				if (!tryConvert(el, elType, convertedEl))
					return false;

				Array.set(array, i, convertedEl[0]);
			}

			out[0] = array;
			return true;
		}

		Target target = findByTargetType(targetType);

		if (target != null)
		{
			if (src != null)
			{
				TypeConverter converter = target._converters.get(srcType.getName());
				// A registered converter's answer is final: if it returns false, no default is
				// tried.
				if (converter != null)
					return converter.tryConvert(src, targetType, out);
			}

			if (target._defaultConverter != null && target._defaultConverter.tryConvert(src, targetType, out))
				return true;
		}

		// Null only gets here when no target default accepted it, and it then succeeds as null.
		if (src == null)
		{
			out[0] = null;
			return true;
		}

		// The second lookup uses the source class, which picks up a default set through
		// getBySourceType.
		target = findByTargetType(srcType);

		if (target != null && target._defaultConverter!= null && target._defaultConverter.tryConvert(src, targetType, out))
			return true;

		if (_defaultConverter != null && _defaultConverter.tryConvert(src, targetType, out))
			return true;

		return false;
	}

	private Target findByTargetType(Class targetType)
	{
		return _targetsByTypeName.get(targetType.getName());
	}

	private Map<String, Target> _targetsByTypeName = new HashMap<String, Target>();

	private TypeConverter _defaultConverter;

	private static final Map<String, Class> _wrapperTypes;

	static
	{
		_wrapperTypes = new HashMap<String, Class>()
		{{
			put(Boolean.TYPE.getName(), Boolean.class);
			put(Byte.TYPE.getName(), Byte.class);
			put(Character.TYPE.getName(), Character.class);
			put(Short.TYPE.getName(), Short.class);
			put(Integer.TYPE.getName(), Integer.class);
			put(Long.TYPE.getName(), Long.class);
			put(Float.TYPE.getName(), Float.class);
			put(Double.TYPE.getName(), Double.class);
		}};
	}
}
