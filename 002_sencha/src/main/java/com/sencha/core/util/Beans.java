/*
 * Reflects over classes to build a name-sorted list of properties, each read and written through
 * the common Property type. A lazily created singleton caches one Entry per class name. The Entry
 * constructor gathers public mutable instance fields up the hierarchy, then adds accessor
 * properties from Introspector, which replace fields of the same name. Written values pass through
 * Converter first, and reflection failures are rethrown as the project's exception types.
 */
package com.sencha.core.util;

import com.sencha.core.exceptions.BasicException;
import com.sencha.core.exceptions.ExArg;
import com.sencha.core.exceptions.ExConvert;
import com.sencha.core.exceptions.ExDenied;
import com.sencha.core.functional.Func;
import com.sencha.core.util.annotations.Alias;
import com.sencha.core.util.annotations.BeanStop;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Beans {
	/**
	 * Properties order by name, and any property sorts after null.
	 */
	public abstract static class Property implements Comparable<Property> {
		@Override
		public int compareTo(final Property o) {
			if (o == null) {
				return 1;
			}
			return getName().compareTo(o.getName());
		}

		public abstract <T extends Annotation> T getMeta(final Class<T> type);

		public abstract String getName();

		public abstract Class getType();

		public abstract boolean isReadable();

		public abstract boolean isWritable();

		public abstract Object readValue(Object self);

		public abstract void writeValue(Object self, Object value);
	}

	public class Entry {
		/**
		 * Calls miss with the entry's class once and stores the result even when it is null; the
		 * containsKey check stops a stored null from being recomputed. Without miss, an absent
		 * name returns null. The type argument only guides the unchecked cast.
		 */
		public synchronized <T> T getExtra(final Class<T> type, final String name, final Func<T, Class> miss) {
			Object value = _extras == null ? null : _extras.get(name);

			if (value == null && miss != null && (_extras == null || !_extras.containsKey(name))) {
				if (_extras == null) {
					_extras = new HashMap<>();
				}
				value = miss.call(_type);
				_extras.put(name, value);
			}
			return (T)value;
		}

		public <T> T getExtra(final Class<T> type, final String name) {
			return getExtra(type, name, null);
		}

		public List<Property> getProperties() {
			return _properties;
		}

		public Property getProperty(final String name) {
			return _propertiesByName.get(name);
		}

		public Class getType() {
			return _type;
		}

		/**
		 * value is a one-element holder: value[0] and the array itself go to Converter.tryConvert,
		 * and value[0] is read again for the write. An unknown name throws ExArg only under
		 * Tolerance.REQUIRED and otherwise returns false. A failed conversion throws ExConvert
		 * under any tolerance.
		 */
		public boolean setProperty(final Object target, final String name, final Object[] value, final Tolerance tolerance) {
			final Property property = getProperty(name);

			if (property == null) {
				if (tolerance == Tolerance.REQUIRED) {
					throw new ExArg("Invalid property \"{0}\" for {1}", name, target.getClass().getName());
				}
				return false;
			}
			if (!Converter.tryConvert(value[0], property.getType(), value)) {
				throw new ExConvert("Invalid value \"{0}\" for property \"{1}\" on {2}", value[0], name, target.getClass().getName());
			}
			property.writeValue(target, value[0]);
			return true;
		}

		private Entry(final Class type) {
			Class stop = type;
			_type = type;

			// Collect public instance fields up the hierarchy until a @BeanStop class is reached
			for (; stop != null && stop != Object.class; stop = stop.getSuperclass()) {
				boolean include = true;
				final Class current = stop;
				final BeanStop beanstop = (BeanStop)stop.getAnnotation(BeanStop.class);

				if (beanstop != null) {
					// With inclusive set, stop moves one class up, so the Introspector call below
					// stops above the annotated class and keeps its accessors; otherwise the
					// annotated class is itself the stop class and its accessors are left out.
					include = beanstop.inclusive();
					if (include) {
						stop = stop.getSuperclass();
					}
				}
				if (include) {
					final Field[] fields = current.getDeclaredFields();
					for (final Field field : fields) {
						final int mod = field.getModifiers();
						final boolean fin = (mod & Modifier.FINAL) != 0;
						final boolean pub = (mod & Modifier.PUBLIC) != 0;
						final boolean sta = (mod & Modifier.STATIC) != 0;

						if (pub && !fin && !sta) {
							final FieldProperty prop = new FieldProperty(field);
							final String name = prop.getName();
							// Subclasses are visited first, so a name a subclass already holds
							// hides the same field name further up.
							if (!_propertiesByName.containsKey(name)) {
								_properties.add(prop);
								_propertiesByName.put(name, prop);
							}
						}
					}
				}

				if (beanstop != null) {
					break;
				}
			}
			try {
				// Properties of stop and its ancestors are excluded; when the walk reaches
				// Object.class, that becomes the stop class, which keeps the class property out.
				_info = Introspector.getBeanInfo(type, stop);
				for (final PropertyDescriptor property : _info.getPropertyDescriptors()) {
					final BeanProperty prop = new BeanProperty(property);
					final String name = prop.getName();
					final Property was = _propertiesByName.put(name, prop);
					// Each accessor property is also registered under its dashed name and replaces
					// any earlier property on either key, and displaced ones leave the list. The
					// alsoWas != prop check covers names whose dashed form equals the name, where
					// the second put returns this same property.
					final Property alsoWas = _propertiesByName.put(Strings.dashify(name), prop);
					_properties.add(prop);
					if (was != null) {
						_properties.remove(was);
					}
					if (alsoWas != null && alsoWas != prop) {
						_properties.remove(alsoWas);
					}
				}
				java.util.Collections.sort(_properties);
			}
			catch (final Exception ex) {
				throw BasicException.raise(ex);
			}
		}

		private final Map<String, Property> _propertiesByName = new HashMap<>();
		private final List<Property> _properties = new ArrayList<>();
		private final BeanInfo _info;
		private final Class _type;
		private Map<String, Object> _extras;
	}

	/**
	 * Built on first request and cached by fully-qualified class name; synchronized so concurrent
	 * callers share one Entry per name.
	 */
	public synchronized Entry getEntry(final Class type) {
		final String key = type.getName();
		Entry entry = _cache.get(key);

		if (entry == null) {
			_cache.put(key, entry = new Entry(type));
		}
		return entry;
	}

	public Entry getEntry(final Object instance) {
		return getEntry(instance.getClass());
	}

	public Property getProperty(final Class type, final String name) {
		return getEntry(type).getProperty(name);
	}

	public Property getProperty(final Object instance, final String name) {
		return getEntry(instance).getProperty(name);
	}

	public static synchronized Beans getInstance() {
		if (_instance == null) {
			_instance = new Beans();
		}
		return _instance;
	}

	private static class BeanProperty extends Property {
		@Override
		public <T extends Annotation> T getMeta(final Class<T> type) {
			T ann = null;
			Method getter = _descriptor.getReadMethod();

			if (getter != null) {
				ann = Meta.getAnnotation(getter.getAnnotations(), type);
			}
			if (ann == null) {
				final Method setter = _descriptor.getWriteMethod();
				if (setter != null) {
					ann = Meta.getAnnotation(setter.getAnnotations(), type);
				}
			}
			return ann;
		}

		@Override
		public String getName() {
			return _name;
		}

		@Override
		public Class getType() {
			return _type;
		}

		@Override
		public boolean isReadable() {
			return _descriptor.getReadMethod() != null;
		}

		@Override
		public boolean isWritable() {
			return _descriptor.getWriteMethod() != null;
		}

		@Override
		public Object readValue(final Object self) {
			final Method method = _descriptor.getReadMethod();
			try {
				method.setAccessible(true);
				try {
					return method.invoke(self, (Object[])null);
				}
				catch (final InvocationTargetException ex) {
					// The getter's own exception is rethrown inside the outer try, so an
					// IllegalArgumentException from it becomes ExArg and anything else goes to
					// BasicException.raise.
					throw ex.getCause();
				}
			}
			catch (final IllegalAccessException ex) {
				throw new ExDenied(ex);
			}
			catch (final IllegalArgumentException ex) {
				throw new ExArg(ex);
			}
			catch (final Throwable ex) {
				throw BasicException.raise(ex);
			}
		}

		@Override
		public void writeValue(final Object self, final Object value) {
			final Method method = _descriptor.getWriteMethod();
			// Converted to the property type before the setter runs. The setter's exceptions are
			// unwrapped as in readValue, but other failures are wrapped in a new BasicException.
			final Object converted = Converter.convert(value, _type);

			try {
				method.setAccessible(true);
				try {
					method.invoke(self, converted);
				}
				catch (final InvocationTargetException ex) {
					throw ex.getCause();
				}
			}
			catch (final IllegalAccessException ex) {
				throw new ExDenied(ex);
			}
			catch (final IllegalArgumentException ex) {
				throw new ExArg(ex);
			}
			catch (final Throwable ex) {
				throw new BasicException(ex);
			}
		}

		private BeanProperty(final PropertyDescriptor descr) {
			_descriptor = descr;

			Alias alias = null;
			Method method = descr.getReadMethod();
			Class type = null;

			if (method != null) {
				alias = method.getAnnotation(Alias.class);
				type = method.getReturnType();
			}
			if (alias == null) {
				method = descr.getWriteMethod();
				if (method != null) {
					alias = method.getAnnotation(Alias.class);
					type = method.getParameterTypes()[0];
				}
			}
			_name = alias == null ? descr.getName() : alias.value();
			_type = type;
		}

		private final PropertyDescriptor _descriptor;
		private final String _name;
		private final Class _type;
	}

	private static class FieldProperty extends Property {
		@Override
		public <T extends Annotation> T getMeta(final Class<T> type) {
			return Meta.getAnnotation(_descriptor.getAnnotations(), type);
		}

		@Override
		public String getName() {
			return _name;
		}

		@Override
		public Class getType() {
			return _type;
		}

		@Override
		public boolean isReadable() {
			// Only public, non-final, non-static fields become FieldProperty, so reads and writes
			// are both allowed.
			return true;
		}

		@Override
		public boolean isWritable() {
			return true;
		}

		@Override
		public Object readValue(final Object self) {
			try {
				return _descriptor.get(self);
			}
			catch (final IllegalAccessException ex) {
				throw new ExDenied(ex);
			}
			catch (final IllegalArgumentException ex) {
				throw new ExArg(ex);
			}
			catch (final Throwable ex) {
				throw BasicException.raise(ex);
			}
		}

		@Override
		public void writeValue(final Object self, final Object value) {
			final Object converted = Converter.convert(value, _type);

			try {
				_descriptor.set(self, converted);
			}
			catch (final IllegalAccessException ex) {
				throw new ExDenied(ex);
			}
			catch (final IllegalArgumentException ex) {
				throw new ExArg(ex);
			}
			catch (final Throwable ex) {
				throw new BasicException(ex);
			}
		}

		private FieldProperty(final Field field) {
			final Alias alias = field.getAnnotation(Alias.class);
			final Class type = field.getType();
			_descriptor = field;
			_name = alias == null ? field.getName() : alias.value();
			_type = type;
		}

		private final Field _descriptor;
		private final String _name;
		private final Class _type;
	}

	private final Map<String, Entry> _cache = new HashMap<>();
	private static Beans _instance;
}
