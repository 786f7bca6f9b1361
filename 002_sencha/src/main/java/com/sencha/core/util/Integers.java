/*
 * Boxes ints through lazily built caches of 1024-value pages, one table for negatives and one for
 * the rest, so repeated boxing of a value in range returns the same Integer; parse goes through
 * the same cache. box holds the class lock, so threads share each page once it is built.
 */
package com.sencha.core.util;

public class Integers {

	/**
	 * Auto box integer up to range of 64k while caching all integers.
	 * 
	 * @param num
	 *            to convert
	 * @return boxed integer
	 */
	public static synchronized Integer box(int num) {
		boolean neg = num < 0;
		Integer[][] pages = neg ? _negatives : _positives;
		int value = neg ? -num : num;
		// There are 64 pages, covering magnitudes 0 to 65535. For -1500, negative page 1 with base
		// 1024 holds -1500 in slot 476. Values outside this range are autoboxed.
		int index = value / PAGESIZE;
		// index is negative for Integer.MIN_VALUE, whose negation overflows
		if (index < 0 || index >= pages.length)
			return num;
		Integer[] page = pages[index];
		int base = index * PAGESIZE;
		if (page == null)
			pages[index] = page = makePage(base, neg ? -1 : 1);
		return page[value - base];
	}

	/**
	 * parse String to Integer
	 * 
	 * @param value
	 *            to parse
	 * @return boxed Integer from found value
	 */
	public static Integer parse(String value) {
		int parsed = Integer.parseInt(value);
		return box(parsed);
	}

	private static final int PAGESIZE = 1024;
	private static Integer[][] _negatives = new Integer[PAGESIZE >> 4][], _positives = new Integer[PAGESIZE >> 4][];

	private static Integer[] makePage(int base, int sign) {
		Integer[] page = new Integer[PAGESIZE];
		for (int i = 0; i < PAGESIZE; i += 1)
			page[i] = sign * (base + i);
		return page;
	}

}
