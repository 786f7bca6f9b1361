/*
 * A CharSequence view onto a range of another sequence, stored as base, offset and length, with no
 * characters copied until toString. The static trim helpers move inward from either end past
 * characters in a removal set, spaces and tabs by default, and return a view of what remains.
 * subSequence and the instance trimLeft return a view built on this one. The constructor clamps
 * offset and length so the stored range always lies inside the base, and charAt checks indices
 * against the view's own length before reading the base.
 */
package com.sencha.core.util;

/**
 * Represents a subsequence of another sequence. The base sequence must be constant over the lifetime of
 * this subsequence, although this is not enforced. It is up to the implementer to determine if the contents
 * have changed. The <code>equals</code> and <code>hashCode</code> code methods are based on the object
 * identity, not the content.
 */
public class SubString implements CharSequence
{
    /**
     * The space and tab, sometimes consider linear white space.
     */
    public static String LINEAR_SPACE = " \t" ;
    
    /**
     * Tests if one sequence contains a character.
     * @param text The text
     * @param c The character.
     * @return true if it does.
     */
    public static boolean contains(CharSequence text, char c)
    {
       return indexOf(text, c) >= 0 ;
    }
    
    /**
     * Tests if one sequence of characters is empty or null
     * @param text The text
     * @return true if its is empty.
     */
    public static boolean empty(CharSequence text)
    {
       return text == null || text.length() == 0 ;
    }
    
    /**
     * Finds the index of a character in a sequence.
     * @param text The sequence.
     * @param c The character.
     * @param startAt The start index.
     * @return The index, or -1 if not found.
     */
    public static int indexOf(CharSequence text, char c, int startAt)
    {
        int n = text.length() ;
        // Searches from startAt to the end; a startAt at or beyond the length returns -1 without
        // reading any character.
        for(int i = startAt ; i < n ; i ++)
        {
            if (c == text.charAt(i))
            {
                return i ;
            }
        }
        
        return -1 ;
    }

    /**
     * Finds the first index of a character in a sequence.
     * @param text The sequence.
     * @param c The character.
     * @return The index, or -1 if not found.
     */
    public static int indexOf(CharSequence text, char c)
    {
        return indexOf(text, c, 0) ;
    }

    /**
     * Returns the length of a sequence of characters.
     * @param s The characters.
     * @return The length, or zero if s is null.
     */
    public static int length(CharSequence s)
    {
       return (s == null) ? 0 : s.length() ;
    }

    /**
     * Trims a sequence of characters.
     * @param remove The characters to remove.
     * @param text The input text.
     * @param left If true, trim left.
     * @param right If true, trim right.
     * @return The trimmed sequence
     */
    public static SubString trim(CharSequence remove, CharSequence text, boolean left, boolean right)
    {
        // The left pass moves offset forward and shrinks length for each removable character, and
        // the right pass then only shrinks length, so trim("  ab\t") ends with offset 2 and length
        // 2, the view "ab". A null text has length 0 and yields an empty view; remove must not be
        // null, since contains reads its length.
        int offset = 0 ;
        int length = length(text) ;
        if (left)
        {
            for(;length > 0 ; --length)
            {
                char c = text.charAt(offset) ;
                if (!contains(remove, c))
                {
                   break ;
                }
                ++offset ;
            }
        }
        if (right)
        {
            for(;length > 0 ; --length)
            {
                // offset + length - 1 is the last character still inside the range after the left
                // pass.
                char c = text.charAt(offset + length - 1) ;
                if (!contains(remove, c))
                {
                   break ;
                }
            }
        }
        return new SubString(text, offset, length) ;
    }
    
    /**
     * Trims a sequence of characters.
     * @param text The input text.
     * @param left If true, trim left.
     * @param right If true, trim right.
     * @return The trimmed sequence
     */
    public static SubString trim(CharSequence text, boolean left, boolean right)
    {
        return trim(LINEAR_SPACE, text, left, right) ;
    }

    /**
     * Trims a sequence of characters.
     * @param remove The characters to remove.
     * @param text The input text.
     * @return The trimmed sequence
     */
   public static SubString trim(CharSequence remove, CharSequence text)
    {
        return trim(remove, text, true, true) ;
    }
    /**
     * Trims a sequence of characters returns a substring sequence of the input.
     * @param text The text to trim.
     * @return The trimmed sequence. 
     */
    public static SubString  trim(CharSequence text)
    {
        return trim(text, true, true) ;
    }
    
    /**
     * Trims a sequence of characters left and returns a substring sequence of the input.
     * @param remove The characters to remove.
     * @param text The text to trim.
     * @return The trimmed sequence. 
     */
    public static SubString trimLeft(CharSequence remove, CharSequence text)
    {
        return trim(remove, text, true, false) ;
    }
        
    /**
     * Trims a sequence of characters left and returns a substring sequence of the input.
     * @param text The text to trim.
     * @return The trimmed sequence. 
     */
    public static SubString trimLeft(CharSequence text)
    {
        return trim(text, true, false) ;
    }

    /**
     * Trims a sequence of characters right and returns a substring sequence of the input.
     * @param remove The characters to remove.
     * @param text The text to trim.
     * @return The trimmed sequence. 
     */
    public static SubString trimRight(CharSequence remove, CharSequence text)
    {
        return trim(remove, text, false, true) ;
    }
    
    /**
     * Trims a sequence of characters and returns a substring sequence of the input.
     * @param text The text to trim.
     * @return The trimmed sequence. 
     */
    public static SubString trimRight(CharSequence text)
    {
        return trim(text, false, true) ;
    }
    
    /**
     * Creates a sub string from an offset to the end of the sequence. A negative length
     * is unlimited. 
     * @param sequence The sequence
     * @param offset The offset.
     * @param length The length, or a negative number for unbounded.
     */
    public SubString(CharSequence sequence, int offset, int length)
    {
        int len = length(sequence) ;
        _sequence = sequence ;
        // The offset is clamped to 0..len and the length to what remains after it, so new
        // SubString("hello", 7, 2) is empty at offset 5, and new SubString("hello", 1, -1) is
        // "ello".
        _offset = Math.max(0, Math.min(offset, len)) ;
        len -= _offset ;
        _length = length < 0 ? len : Math.min(length, len) ;
    }
    
    /**
     * Creates a sub string from an offset to the end of the sequence.
     * @param sequence The sequence
     * @param offset The offset.
     */
    public SubString(CharSequence sequence, int offset)
    {
        this(sequence, offset, -1) ;
    }
    
    /**
     * Creates a sub string that encompasses the entire sequence.
     * @param sequence The sequence.
     */
    public SubString(CharSequence sequence)
    {
        // sequence must not be null here, since its length is read before delegating.
        this(sequence, 0, sequence.length()) ;
    }
    
    @Override
    public int length()
    {
        return _length ;
    }

    @Override
    public char charAt(int index)
    {
        // Indices are relative to the view, so charAt(0) reads the base at _offset.
        if (index < 0 || index >= _length)
        {
            throw new IndexOutOfBoundsException() ;
        }
        return _sequence.charAt(_offset + index) ;
    }
    
    public CharSequence subSequence(int start, int end)
    {
        // start is clamped to this view's length and a negative end means the end of the view; the
        // new view wraps this one, so each read passes through both offsets.
        int offset = Math.min(start, _length) ;
        int length = ((end < 0) ? _length : Math.min(end, _length)) - offset ;
        return new SubString(this, offset, length) ;
    }
    
    public String toString()
    {
        // StringBuilder.append(CharSequence) reads the characters through charAt, so this is the
        // point where the content is copied out of the base.
        return new StringBuilder(length()).append(this).toString() ;
    }
    
    /**
     * Returns the start of this substring in the original sequence.
     * @return The offset where this substring starts.
     */
    public int getOffset()
    {
        // The offset is relative to the sequence this view wraps, which for a view from
        // subSequence or trimLeft() is the enclosing SubString.
        return _offset ;
    }
    
    /**
     * Removes any linear space from the start of this sequence.
     * @return The trimmed sequence.
     */
    public SubString  trimLeft()
    {
        // Trims spaces and tabs through the static trimLeft, giving a view built on this one.
        return trimLeft(this) ;
    }
    
    /**
     * This base sequence.
     */
    private CharSequence _sequence ;
    
    /**
     * The start offset.
     */
    private int _offset ;
    
    /**
     * The length.
     */
    private int _length ;
}
