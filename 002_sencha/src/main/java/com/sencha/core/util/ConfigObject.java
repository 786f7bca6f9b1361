/*
 * Holds configuration as an insertion-ordered string-keyed map. Nested Maps become ConfigObjects,
 * and Lists are copied with their elements wrapped the same way. Typed getters read through get
 * and convert with Converter, and applyTo pushes entries onto a target's bean properties via
 * Beans. Each key passed to get, containsKey, put or remove is recorded, and audit visits only
 * entries whose keys were never recorded.
 */
package com.sencha.core.util;

import com.sencha.core.functional.Each2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigObject extends LinkedHashMap<String, Object> {
	public ConfigObject() {
	}

	public ConfigObject(final Map<String, Object> source) {
		if (source != null) {
			for (final String key : source.keySet()) {
				Object value = source.get(key);

				// Bypasses the overridden put, so copied keys are not recorded in _accessed and
				// audit still reports those that are never read.
				value = wrap(value);
				super.put(key, value);
			}
		}
	}

	public void applyTo(final Object target) {
		applyTo(target, Tolerance.REQUIRED);
	}

	public void applyTo(final Object target, final String... properties) {
		applyTo(target, Tolerance.REQUIRED, properties);
	}

	public void applyTo(final Object target, final Tolerance tolerance) {
		final Beans.Entry bean = Beans.getInstance().getEntry(target);
		// One holder array is reused for every entry, because setProperty reads value[0] back
		// after handing it to the converter.
		final Object[] converted = new Object[1];

		// each reads entrySet directly, so keys applied here are not recorded in _accessed.
		each(new Each2<String, Object>() {
			@Override
			public boolean process(final String name, final Object value) {
				converted[0] = value;
				bean.setProperty(target, name, converted, tolerance);
				return true;
			}
		});
	}

	public void applyTo(final Object target, final Tolerance tolerance, final String... properties) {
		final Beans.Entry bean = Beans.getInstance().getEntry(target);
		final Object[] converted = new Object[1];

		for (final String name : properties) {
			if (containsKey(name)) {
				converted[0] = get(name);
				bean.setProperty(target, name, converted, tolerance);
			}
		}
	}

	public void audit(final Each2<String, Object> each) {
		for (final Map.Entry<String, Object> entry : entrySet()) {
			if (!_accessed.contains(entry.getKey())) {
				if (!each.process(entry.getKey(), entry.getValue())) {
					break;
				}
			}
		}
	}

	public void each(final Each2<String, Object> each) {
		for (final Map.Entry<String, Object> entry : entrySet()) {
			if (!each.process(entry.getKey(), entry.getValue())) {
				break;
			}
		}
	}

	/**
	 * An absent key gives null, and a value already of the requested type is returned as is. A Map
	 * or List of another type gives null rather than a conversion attempt. Anything else goes to
	 * Converter, for example "5" requested as Integer.
	 */
	public <T> T getAs(final Class<T> type, final String name) {
		final Object value = get(name);

		if (value != null) {
			if (type.isAssignableFrom(value.getClass())) {
				return (T)value;
			} else if (value instanceof Map || value instanceof List) {
				return null;
			} else {
				return Converter.<T> convert(value, type);
			}
		}
		return null;
	}

	public boolean getBoolean(final String name, final boolean defaultValue) {
		final Boolean v = getBoolean(name);

		if (v == null) {
			return defaultValue;
		} else {
			return v;
		}
	}

	public Boolean getBoolean(final String name) {
		return getAs(Boolean.class, name);
	}

	public Integer getInteger(final String name) {
		return getAs(Integer.class, name);
	}

	public List getList(final String name) {
		return getAs(List.class, name);
	}

	public ConfigObject getObject(final String name) {
		return getAs(ConfigObject.class, name);
	}

	/**
	 * A string is split on commas, so "a,b" becomes ["a","b"]; a List is copied into an array, and
	 * any other value or an absent key gives null.
	 */
	public String[] getPath(final String key) {
		final Object path = get(key);
		if (path instanceof String) {
			return ((String)path).split(",");
		} else if (path instanceof List) {
			final List<String> pathList = (List<String>)path;
			return pathList.toArray(new String[pathList.size()]);
		} else {
			return null;
		}
	}

	public String getString(final String name, final String defaultValue) {
		return Strings.first(getAs(String.class, name), defaultValue);
	}

	public String getString(final String name) {
		return getAs(String.class, name);
	}

	@Override
	public boolean containsKey(final Object key) {
		// Keys are cast to String, so a non-String key throws ClassCastException.
		_accessed.add((String)key);
		return super.containsKey(key);
	}

	@Override
	public Object get(final Object key) {
		_accessed.add((String)key);
		return super.get(key);
	}

	@Override
	public Object put(final String key, Object value) {
		_accessed.add(key);
		value = wrap(value);
		return super.put(key, value);
	}

	@Override
	public Object remove(final Object key) {
		_accessed.add((String)key);
		return super.remove(key);
	}

	public static ConfigObject load(final File file) {
		final Object ret = Json.loadMap(file);
		return (ConfigObject)wrap(ret);
	}

	/**
	 * Existing ConfigObjects come back unchanged. Maps and Lists are rebuilt recursively, leaving
	 * the input list untouched, and other values pass through.
	 */
	private static Object wrap(Object value) {
		if (value != null && !(value instanceof ConfigObject)) {
			if (value instanceof Map) {
				value = new ConfigObject((Map<String, Object>)value);
			} else if (value instanceof List) {
				final List list = (List)value;
				final List wrapped = new ArrayList(list.size());

				for (final Object el : list) {
					wrapped.add(wrap(el));
				}
				value = wrapped;
			}
		}
		return value;
	}

	private final Set<String> _accessed = new HashSet<>();
}
