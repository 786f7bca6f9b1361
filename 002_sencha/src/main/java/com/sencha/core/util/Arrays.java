/*
 * Static array helpers: concatenation that keeps the base array's runtime element type,
 * equality-based search, and varargs shortcuts for building arrays.
 */
package com.sencha.core.util;

import java.lang.reflect.Array;

public class Arrays {
	/**
	 * base must not be null, while null entries in arrays are skipped. For example, base of length
	 * 2 plus arrays of 3, null and 0 elements gives a new array of length 5.
	 */
	public static <E> E[] concat(E[] base, final E[]... arrays) {
		int length = base.length;

		for (final E[] array : arrays) {
			if (array != null) {
				length += array.length;
			}
		}

		final E[] out = (E[])Array.newInstance(base.getClass().getComponentType(), length);
		int index = base.length;

		System.arraycopy(base, 0, out, 0, index);
		for (final E[] array : arrays) {
			if (array != null && array.length > 0) {
				System.arraycopy(array, 0, out, index, array.length);
				index += array.length;
			}
		}
		return out;
	}

	public static boolean contains(final Object[] array, final Object value) {
		return indexOf(array, value, 0) >= 0;
	}

	/**
	 * Compares by identity first, then by value.equals, so a null value finds the first null slot;
	 * a fromIndex at or past the end returns -1.
	 */
	public static int indexOf(final Object[] array, final Object value, final int fromIndex) {
		for (int i = fromIndex; i < array.length; i++) {
			if (array[i] == value) {
				return i;
			} else if (value != null && value.equals(array[i])) {
				return i;
			}
		}
		return -1;
	}

	public static int indexOf(final Object[] array, final Object value) {
		return indexOf(array, value, 0);
	}

	public static String[] of(final String... array) {
		return array;
	}

	public static byte[] of(final byte... array) {
		return array;
	}

	public static short[] of(final short... array) {
		return array;
	}

	public static int[] of(final int... array) {
		return array;
	}

	public static long[] of(final long... array) {
		return array;
	}

	public static double[] of(final double... array) {
		return array;
	}
}
