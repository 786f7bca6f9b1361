/*
 * Static collection helpers: adding items only when absent, null-tolerant emptiness checks,
 * joining elements into a string with an optional per-element formatter, and draining an
 * Enumeration into a list.
 */
package com.sencha.core.util;

import com.sencha.core.functional.Func;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

public final class Collections {
	public static <T> Collection<T> addAllNew(final Collection<T> dest, final T... items) {
		for (final T item : items) {
			addNew(dest, item);
		}
		return dest;
	}

	public static <T> Collection<T> addNew(final Collection<T> dest, final T item) {
		// Relies on the collection's contains, so duplicates are judged by equals, and an item
		// repeated within one addAllNew call is added once.
		if (!dest.contains(item)) {
			dest.add(item);
		}
		return dest;
	}

	public static boolean empty(final Collection collection) {
		return collection == null || collection.isEmpty();
	}

	public static String join(final Collection parts, final String separator) {
		return join(separator, parts);
	}

	public static String join(final String separator, final Collection parts) {
		return join(separator, parts, null);
	}

	public static <T> String join(final Collection<T> parts, final String separator, final Func<String, T> stringifier) {
		return join(separator, parts, stringifier);
	}

	public static <T> String join(final String separator, final Collection<T> parts, final Func<String, T> stringifier) {
		// A null or empty collection yields an empty string. Without a stringifier, elements go
		// through StringBuilder.append, so null shows as "null": ["a", null] with "-" gives
		// "a-null".
		if (parts == null || parts.isEmpty()) {
			return "";
		} else {
			final StringBuilder sb = new StringBuilder();
			int i = 0;


			for (final T part : parts) {
				if (i++ > 0) {
					sb.append(separator);
				}
				if (stringifier == null) {
					sb.append(part);
				} else {
					sb.append(stringifier.call(part));
				}
			}
			return sb.toString();
		}
	}

	public static String join(final Collection parts) {
		return join(",", parts);
	}

	public static <T> List<T> toList(final Enumeration<T> enumeration) {
		final List<T> list = new ArrayList<>();

		while (enumeration.hasMoreElements()) {
			list.add(enumeration.nextElement());
		}
		return list;
	}
}
