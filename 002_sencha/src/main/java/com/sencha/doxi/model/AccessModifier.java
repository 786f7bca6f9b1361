/*
 * Wraps an access modifier string as a CharSequence, passing length, charAt and subSequence
 * straight to the stored text, and maps the text onto the Kind enum on request. The text is kept
 * exactly as given. getKind matches it case-insensitively, so text it does not recognise is still
 * stored but has no kind.
 */
package com.sencha.doxi.model;

import com.sencha.core.util.Strings;

/**
 * The AccessModifier class represents an element's access modifier. The
 * value of the modifier is captured and provides access to its state
 * to the degree necessary by the underling implementation.
 */
public class AccessModifier implements CharSequence {
    private final String _value;

    /**
     * The Kind enum identifies the type of access modifier
     */
    public enum Kind {
        PUBLIC,
        PROTECTED,
        PRIVATE
    }

    /**
     * Creates a new access modifier with the given value.
     * @param s the access modifier string (e.g. "public")
     */
    public AccessModifier(String s) {
        // Strings.first is given "" as the fallback for s. Interning lets equal modifier texts
        // share one String instance.
        _value = Strings.first(s, "").intern();
    }

    /**
     * Returns the length of the string representing the access modifier's value.
     * @return the length of the string value
     */
    @Override
    public int length() {
        return _value.length();
    }

    /**
     * Returns the character at given offset. The offset must be in the range
     * of the value's length.
     * @param index the index of the character to retrieve
     * @return the character at the specified index
     */
    @Override
    public char charAt(int index) {
        // An index outside 0..length()-1 makes String.charAt throw
        // StringIndexOutOfBoundsException.
        return _value.charAt(index);
    }

    /**
     * Returns the character subsequence from start to end.
     * @param start the start offset
     * @param end the end offset
     * @return the sequence representing the subrange
     */
    @Override
    public CharSequence subSequence(int start, int end) {
        return _value.subSequence(start, end);
    }

    /**
     * Returns the kind of access modifier represented by this instance. This
     * method is case-insensitive.
     * @return the kind or null if it is an empty or unknown access modifier
     */
    public Kind getKind() {
        // For example, "Protected" gives PROTECTED, while "" or "package" falls through every
        // branch and returns null, so callers must handle a null kind.
        if (!Strings.empty(_value)) {
            if (_value.equalsIgnoreCase("public")) {
                return Kind.PUBLIC;
            } else if (_value.equalsIgnoreCase("private")) {
                return Kind.PRIVATE;
            } else if (_value.equalsIgnoreCase("protected")) {
                return Kind.PROTECTED;
            }
        }
        return null;
    }
}
