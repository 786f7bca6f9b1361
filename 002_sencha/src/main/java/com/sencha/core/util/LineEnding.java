/*
 * Two constants each supply a separator, a conversion of text to that separator, a test for
 * whether text contains it, and whether it equals Strings.NewLine. NATIVE and ALIEN are chosen
 * from CR.isNative at class initialization.
 */
package com.sencha.core.util;

import java.util.regex.Pattern;

public enum LineEnding {
    CR {
        public String get() {
            return "\n";
        }

        public String fixup(String text) {
            // "a\r\nb" becomes "a\nb"; a lone "\r" is left in place.
            return text.replaceAll("\r\n", "\n");
        }

        public boolean isMatch(String text) {
            return _crPattern.matcher(text).find();
        }

        public boolean isNative() {
            return Strings.NewLine.equals("\n");
        }
    },
    CRLF {
        public String get() {
            return "\r\n";
        }

        public String fixup(String text) {
            // The lookbehind skips newlines already preceded by "\r", so "a\nb\r\nc" becomes
            // "a\r\nb\r\nc".
            return text.replaceAll("(?<!\r)\n", "\r\n");
        }

        public boolean isMatch(String text) {
            return _crlfPattern.matcher(text).find();
        }

        public boolean isNative() {
            return Strings.NewLine.equals("\r\n");
        }
    };

    abstract public String get();

    abstract public String fixup(String text);

    abstract public boolean isNative();

    abstract public boolean isMatch(String text);

    // Hipster references
    public static final LineEnding ALIEN = CR.isNative() ? CRLF : CR;
    /**
     * Any Strings.NewLine other than "\n" makes NATIVE CRLF and ALIEN CR.
     */
    public static final LineEnding NATIVE = CR.isNative() ? CR : CRLF;

    // Platform names
    public static final LineEnding UNIX = CR;
    public static final LineEnding WINDOWS = CRLF;

    /**
     * These are still null while the constants are built; only isMatch reads them.
     */
    private static final Pattern _crPattern
            = Pattern.compile("(?<!\r)\n");
    private static final Pattern _crlfPattern = Pattern.compile("\r\n");
}
