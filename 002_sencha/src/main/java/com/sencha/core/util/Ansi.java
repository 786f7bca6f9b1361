/*
 * Wraps text in ANSI SGR escape sequences for terminal styling and writes output through Jansi's
 * AnsiConsole stream. Style names map to an opening code and a closing code. applyStyle looks the
 * name up, and escape turns each code into a sequence, caching codes 0 to 255 in a shared array.
 * The short helpers join their arguments with Strings.join and apply fixed styles. The static
 * Enabled flag switches styling off for all callers at once.
 */
package com.sencha.core.util;

import java.util.HashMap;
import java.util.Map;

import org.fusesource.jansi.Ansi.Attribute;
import org.fusesource.jansi.Ansi.Color;
import org.fusesource.jansi.AnsiConsole;

public final class Ansi {
	/**
	 * If set to false, applyStyle returns the text without escape codes.
	 */
	public static boolean Enabled = true;

	/**
	 * Codes within the cache array's bounds are formatted once and reused; others, such as
	 * negatives or 256 and above, are built anew on each call. The %02d pattern pads single
	 * digits, so code 1 yields ESC followed by "[01m".
	 */
	public static String escape(final int code) {
		final boolean cache = code >= 0 && code < _escapes.length;
		String ret = cache ? _escapes[code] : null;

		if (ret == null) {
			ret = String.format("\033[%02dm", code);
			if (cache) {
				_escapes[code] = ret;
			}
		}
		return ret;
	}

	public static String applyStyle(final String text, final String styleName) {
		final int[] codes = CODEMAP.get(styleName);

		if (!Enabled) {
			return text;
		}
		return escape(codes[0]) + text + escape(codes[1]);
	}

	/**
	 * Styles are applied in array order, each wrapping the previous result, so the last one ends
	 * up outermost. {"bold","underline"} gives the underline code, the bold code, the text, then
	 * both closing codes.
	 */
	public static String applyStyle(String text, final String[] styles) {
		for (final String style : styles) {
			text = applyStyle(text, style);
		}
		return text;
	}

	public static String B(final Object... text) {
		return applyStyle(Strings.join("", text), "bold");
	}

	public static String BU(final Object... text) {
		return applyStyle(Strings.join("", text), new String[] { "bold", "underline" });
	}

	public static String U(final Object... text) {
		return applyStyle(Strings.join("", text), "underline");
	}

	public static String S(final Object... text) {
		return applyStyle(Strings.join("", text), "strikethrough");
	}

	public static String Dim(final Object... text) {
		// Uses the "gray" entry, not the "dim" entry.
		return applyStyle(Strings.join("", text), "gray");
	}

	public static void resetConsole() {
		// Printed without a newline, so the codes take effect on whatever is printed next.
		AnsiConsole.out.print(escape(RESET) + escape(DEFAULT) + escape(org.fusesource.jansi.Ansi.Color.DEFAULT.bg()));
	}

	public static void echo(final String msg) {
		AnsiConsole.out.println(msg);
	}

	public static void print(final String msg) {
		AnsiConsole.out.print(msg);
	}

	public static void flush() {
		AnsiConsole.out.flush();
	}

	/**
	 * Index 0 of each pair is emitted before the text and index 1 after it. The map is built
	 * before the DEFAULT field below is set, so "default" reads Color.DEFAULT itself.
	 */
	private static final Map<String, int[]> CODEMAP = new HashMap<String, int[]>() {
		{
			put("reset", new int[] { RESET, RESET });
			put("bold", new int[] { Attribute.INTENSITY_BOLD.value(), RESET });
			put("dim", new int[] { Attribute.INTENSITY_FAINT.value(), RESET });
			put("italic", new int[] { Attribute.ITALIC.value(), RESET });
			put("underline", new int[] { Attribute.UNDERLINE.value(), RESET });
			put("inverse", new int[] { Attribute.NEGATIVE_ON.value(), RESET });
			put("strikethrough", new int[] { Attribute.STRIKETHROUGH_ON.value(), RESET });
			put("default", new int[] { Color.DEFAULT.fg(), RESET });
			put("white", new int[] { Color.WHITE.fg(), RESET });
			put("gray", new int[] { 90, RESET });
			put("black", new int[] { Color.BLACK.fg(), RESET });
			put("blue", new int[] { Color.BLUE.fg(), RESET });
			put("cyan", new int[] { Color.CYAN.fg(), RESET });
			put("green", new int[] { Color.GREEN.fg(), RESET });
			put("magenta", new int[] { Color.MAGENTA.fg(), RESET });
			put("red", new int[] { Color.RED.fg(), RESET });
			put("yellow", new int[] { Color.YELLOW.fg(), RESET });
		}
	};

	private static final String[] _escapes = new String[256];
	@SuppressWarnings("unused")
	private static final String _newLine = System.getProperty("line.separator");
	private static final int DEFAULT = Color.DEFAULT.fg();
	private static final int RESET = Attribute.RESET.value();
}
