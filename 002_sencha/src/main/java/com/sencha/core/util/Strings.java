/*
 * Static string helpers for comparison, emptiness tests, case conversion, joining, splitting,
 * repeating, taking characters by count and regex replacement driven by callbacks, with most of
 * them accepting null. Byte-to-text conversion centres on decode, which uses a given charset, or
 * else looks for a declared one with findCharset, then tries ICU's CharsetDetector, then falls
 * back to UTF-8. Both of its return paths strip a leading byte-order mark. The callback-driven
 * replace methods share doReplace, which starts building output only once a callback supplies a
 * replacement. Line splitting runs through split after the text passes through
 * LineEnding.UNIX.fixup.
 */
package com.sencha.core.util;

import com.ibm.icu.text.CharsetDetector;
import com.ibm.icu.text.CharsetMatch;
import com.sencha.core.exceptions.ExArg;
import com.sencha.core.exceptions.ExConvert;
import com.sencha.core.functional.Func;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Strings
{
    // The default UTF8 character set
    public static final  Charset DefaultCharset = Charset.forName("UTF-8") ;

    /**
     * A shared zero-length array, which callers cannot change because it has no elements.
     */
    public static final String[] NONE = {} ;
    
    /**
     * The default new line sequence.
     */
    public static String NewLine = System.getProperty("line.separator");


    /**
     * Creates a string array of one or more strings.
     * @param strings The strings
     * @return The array.
     */
    public static String[] array(String... strings)
    {
        // The varargs array itself is returned, so a caller that passes an existing array gets
        // that same array back.
        return strings ;
    }
    
    /**
     * Tests if all characters are blank.
     * @param s The string.
     * @return true it is empty.
     */
    public static boolean blank(CharSequence s)
    {
        // Scans from the end and stops at the first character that is not a Unicode space
        // character; an empty sequence counts as blank, null is not accepted, and because
        // isSpaceChar covers only separator categories, a tab or newline makes the result false.
        for(int i = s.length() ; i-- > 0 ;)
        {
            char c = s.charAt(i) ;
            if (!Character.isSpaceChar(c))
            {
                return false ;
            }
        }
        return true ;
    }

    /**
     * Compares two strings.
     * @param lhs The left hand side.
     * @param rhs The right hand side.
     * @return &lt;0,0,&gt;0 respectively.
     */
    public static int compare(String lhs, String rhs)
    {
        // Null sorts before any non-null string and equals another null, so compare(null, "a") is
        // -1 and compare("a", null) is 1.
        if (lhs == null)
        {
            return rhs == null ? 0 : -1;
        }
        if (rhs == null)
        {
            return 1 ;
        }
        return lhs.compareTo(rhs) ;
    }
    
    /**
     * Compares two strings ignoring case.
     * @param lhs The left hand side.
     * @param rhs The right hand side.
     * @return &lt;0,0,&gt;0 respectively.
     */
    public static int compareIgnoreCase(String lhs, String rhs)
    {
        // Same null ordering as compare, followed by a case-insensitive comparison of two non-null
        // strings.
        if (lhs == null)
        {
            return rhs == null ? 0 : -1;
        }
        if (rhs == null)
        {
            return 1 ;
        }
        return lhs.compareToIgnoreCase(rhs) ;
    }
    
    /**
     * Tests if a string is empty or null.
     * @param s The string.
     * @return true it is empty.
     */
    public static boolean empty(CharSequence s)
    {
        // Null counts as empty because length treats it as zero.
        return length(s) == 0 ;
    }

    /**
     * Returns the length of a string, with null strings treated as zero length.
     * @param s The string.
     * @return The length.
     */
    public static int length(CharSequence s)
    {
        return (s == null) ? 0 : s.length() ;
    }
    
    /**
     * Returns this string if it is not empty, otherwise null.
     * @param s The string.
     * @return null if empty, otherwise this string.
     */
    public static CharSequence nonEmpty(CharSequence s)
    {
        return empty(s) ? null : s ;
    }

    /**
     * Returns this string if it is not empty, otherwise null.
     * @param s The string.
     * @return null if empty, otherwise this string.
     */
    public static String nonEmpty(String s)
    {
        return empty(s) ? null : s ;
    }

    /**
     * Returns this string if it is not empty, otherwise "".
     * @param s The string.
     * @return "" if empty, otherwise this string.
     */
    public static CharSequence nonNull(CharSequence s)
    {
        // Both null and "" give "", so the result is never null.
        return empty(s) ? "" : s ;
    }

    /**
     * Returns this string if it is not empty, otherwise "".
     * @param s The string.
     * @return "" if empty, otherwise this string.
     */
    public static String nonNull(String s)
    {
        return empty(s) ? "" : s ;
    }

    /**
     * Converts a camel case string to a dashed string, e.g. CamelCase => camel-case.
     * @param camelCase The camel case string.
     * @return The dashed string.
     */
    public static String dashify(CharSequence camelCase)
    {
        StringBuilder buffer = new StringBuilder() ;
        // A dash goes before a capital that starts a run of capitals, and before the capital that
        // ends a run when a lowercase letter follows it; for "parseXMLFile" X starts a run (dash),
        // M and L have no lowercase after them, F is followed by i (dash), giving
        // "parse-xml-file". The first character never gets a dash, and the whole result is
        // lowercased at the end.
        int previousUppers = 0 ;
        final int n = camelCase.length() ;
        for(int i = 0 ; i < n ; ++i)
        {
            char c = camelCase.charAt(i) ;
            boolean nextIsLower = (i + 1) < n && Character.isLowerCase(camelCase.charAt(i + 1)) ;
            if (i > 0)
            {
                if (Character.isUpperCase(c))
                {
                   if (previousUppers == 0 || nextIsLower)
                   {
                       buffer.append('-') ;
                   }
                   previousUppers++ ;
                }
                else
                {
                   previousUppers = 0 ;
                }
            }
            buffer.append(c) ;
        }
        return buffer.toString().toLowerCase() ;
    }

    /**
     * Capitalizes a string.
     * @param name The name (starting with a lowercase letter).
     * @return The name with an initial capital letter.
     */
    public static String capitalize(String name)
    {
        // Throws for an empty string, since substring(0, 1) needs at least one character; null is
        // not accepted.
        return name.substring(0, 1).toUpperCase() + name.substring(1);
    }

    /**
     * Returns the first non-empty value.
     * @param strings The args.
     * @return The result, or null.
     */
    public static String first(String... strings)
    {
        // Returns the first string with at least one character; if there is none, the last empty
        // string seen is returned, and null only when every argument is null, so first(null, "")
        // gives "" and first(null, "", "a") gives "a".
        String ret = null ;
        for(String s : strings)
        {
            if (s != null)
            {
                if (s.length() > 0)
                {
                    return s ;
                }
                ret = s ;
            }
        }
        return ret ;
    }

    /**
     * Returns the first non-empty value, or "".
     * @param strings The args.
     * @return The result, never null.
     */
    public static String firstNonNull(String... strings)
    {
        String ret = first(strings) ;
        return ret == null ? "" : ret ;
    }

    /**
     * Calculate the length of the common prefix shared by the given
     * strings.
     *
     * @param str1 The first string
     * @param str2 The second string
     * @return The length of the common prefix shared by the given strings
     *         or 0 if there is none
     */
    public static int getCommonPrefixLength(String str1, String str2) 
    {
        // Both arguments must be non-null; "abcd" and "abxy" differ first at index 2, while "ab"
        // and "abc" share the whole shorter length, 2.
        final int len = Math.min(str1.length(), str2.length()) ;
        for(int i = 0 ; i < len ; i++)
        {
            if (str1.charAt(i) != str2.charAt(i))
            {
                return i;
            }
        }
        
        return len;
    }
    
    /**
     * Joins an set of string representable object together into a string.
     * @param separator The separator.
     * @param parts The parts.
     * @return The combination.
     */
    public static String join(String separator, Object... parts)
    {
        if (parts == null || parts.length == 0)
        {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        // StringBuilder.append turns a null part into the text "null", and a null separator
        // likewise appears as "null" between parts.
        builder.append(parts[0]);
        for (int i = 1; i < parts.length; i++)
        {
            builder.append(separator).append(parts[i]);
        }
        return builder.toString();
    }

    /**
     * Joins an set of string representable object together into a string.
     * @param separator The separator.
     * @param parts The parts.
     * @return The combination.
     */
    public static String join(String separator, Iterable<?> parts)
    {
        if (parts == null)
        {
            return "" ;
        }
        
        StringBuilder builder = new StringBuilder() ;
        boolean separate = false ;
        // The flag puts the separator before every element except the first, so an empty iterable
        // gives "" and one element gives that element alone.
        for(Object obj : parts)
        {
            if (separate)
            {
                builder.append(separator) ;
            }
            else
            {
                separate = true ;
            }
            builder.append(obj) ;
        }
        return builder.toString() ;
    }
    
    /**
     * Converts a string to an enumerated value.
     * @param val The value.
     * @param targetType The enumerated value type.
     * @return The result, or null if the value cannot be interpreted.
     */
    public static <T> T parseEnum(String val, Class<T> targetType)
    {
        if (val == null)
        {
            return null ;
        }
        
        T match = null ;
        int matches = 0 ;
        // Matching uses toString, not name, so an enum that overrides toString is matched on that
        // text; an exact match returns at once, while case-insensitive hits are only counted, so
        // "red" yields RED when no other constant equals "red" ignoring case. getEnumConstants
        // returns null for a non-enum type, which makes this loop fail.
        for(T en : targetType.getEnumConstants())
        {
            String s = en.toString() ; 
            if (s.equals(val))
            {
                return en ;
            }
            if (s.equalsIgnoreCase(val))
            {
                match = en ;
                ++matches ;
            }
        }
        
        // Accept a case-insensitive match only if it is unique.
        if (matches == 1)
        {
            return match ;
        }
        return null ;
    }
    
    /**
     * Repeats a character as needed.
     * @param count The number of characters to repeat.
     * @param ch The character.
     * @return The string.
     */
    public static String repeat(int count, char ch)
    {
        // Zero gives ""; a negative count makes the StringBuilder constructor throw.
        StringBuilder buf = new StringBuilder(count) ;
        for (int i = 0 ; i < count ; i ++)
        {
            buf.append(ch) ;
        }
        return buf.toString() ;
    }

    /**
     * Repeats a space to form an indent.
     * @param count The number of spaces to indent by.
     * @return The string.
     */
    public static String repeat(int count)
    {
        return repeat(count, ' ') ;
    }
    
    public static String replace(StringBuffer buffer, String input, Matcher matcher, Func<String,Matcher> replacer)
    {
        // The caller's matcher is reset onto input, so any earlier matching state is lost; a
        // supplied buffer is cleared and reused for the result only if a replacement happens.
        matcher.reset(input) ;
        return doReplace(buffer, matcher, input, replacer) ;
    }

    public static String replace(String input, Matcher matcher, Func<String,Matcher> replacer)
    {
        return replace(null, input, matcher, replacer) ;
    }

    public static String replace(StringBuffer buffer, String input, Pattern regex, Func<String,Matcher> replacer)
    {
        // A new matcher is made from the pattern on each call, so one compiled Pattern can be
        // shared while every call has its own matching state.
        Matcher matcher = regex.matcher(input) ;
        return doReplace(buffer, matcher, input, replacer) ;
    }

    public static String replace(String input, Pattern regex, Func<String,Matcher> replacer)
    {
        return replace(null, input, regex, replacer) ;
    }

    /** 
     * Replaces the first occurrence of a regular expression in a string
     * using the provided pattern and replacement string.
     * @param input The input string.
     * @param pattern The pattern.
     * @param replacement The replacement string.
     * @return The resulting string.
     */
    public static String replaceFirst(String input, Pattern pattern, String replacement)
    {
        Matcher m = pattern.matcher(input) ;
        // Matcher interprets the replacement, so $1 refers to a group and a literal $ or backslash
        // must be escaped, unlike replaceAll below, which quotes the callback's text.
        return m.replaceFirst(replacement) ;
    }

    
    /** 
     *Replaces all occurrences of a regular expression in a string, in order,
     * using a function call to generate the replacement.
     * @param input The input string.
     * @param regex The pattern match to find.
     * @param fn The replacement method.
     * @return The resulting string.
     */
    public static String replaceAll(String input, Pattern regex, Func<String,String> fn)
    {
        StringBuffer ret = new StringBuffer() ;
        Matcher match = regex.matcher(input) ;
        while(match.find())
        {
            // The callback receives capture group 1, so the pattern needs at least one group; its
            // result is quoted so $ and backslash are inserted literally rather than read as group
            // references.
            String s = fn.call(match.group(1)) ;
            s = Matcher.quoteReplacement(s) ;
            match.appendReplacement(ret, s) ;
        }
        
        match.appendTail(ret) ;
        return ret.toString() ;
    }
        
    /**
     * Splits a string delimited by a separator, optionally applying a transform.
     * @param input The input string.
     * @param separator The sequence that separates each element. 
     * @param xform An optional transform for each element, returning null to drop.
     * @return The elements.
     */
    public static String[] split(String input, String separator, Func<String,String> xform)
    {
        // Null and "" give an empty array rather than one empty element.
        if (empty(input))
        {
            return new String[0] ;
        }
        
        List<String> parts = new ArrayList<>() ;
        for (int start = 0 ; start < input.length() ; )
        {
            String s ;
            // Each separator ends an element, so "a,,b" gives "a", "", "b"; after a trailing
            // separator start equals the input length and the loop ends, so "a,b," gives only "a"
            // and "b".
            int end = input.indexOf(separator, start) ;
            if (end != -1)
            {
                s = input.substring(start, end) ;
                start = end + separator.length() ;
                if (xform != null)
                {
                    // A null from the transform drops this element and moves on; for the last
                    // element below, a null ends the loop, which also leaves it out.
                    s = xform.call(s) ;
                    if (s == null)
                    {
                        continue ;
                    }
                }
                parts.add(s) ;
            }
            else
            {
                s = input.substring(start) ;
                if (xform != null)
                {
                    s = xform.call(s) ;
                    if (s == null)
                    {
                        break ;
                    }
                }
                parts.add(s) ;
                break ;
            }
        }
        
        return parts.toArray(new String[parts.size()]) ;
    }
    
    /**
     * Splits a string delimited by a separator.
     * @param input The input string.
     * @param separator The sequence that separates each element.
     * @return The element text.
     */
    public static String[] split(String input, String separator)
    {
        return split(input, separator, null) ;
    }
    

    /**
     * Splits text into lines.
     * @param text The text.
     * @param xform An optional transform of each line.
     * @return The lines.
     */
    public static String[] splitLines(String text, Func<String,String> xform)
    {
        // The text passes through LineEnding.UNIX.fixup and is then split on
        // LineEnding.UNIX.get(), so only that one separator needs to be searched for.
        text = LineEnding.UNIX.fixup(text) ;
        return split(text, LineEnding.UNIX.get(), xform) ;
    }

    /**
     * Splits text into lines.
     * @param text The text.
     * @return The lines.
     */
    public static String[] splitLines(String text)
    {
        return splitLines(text, null) ;
    }
    
    /**
     * Splits a comma delimited string into its parts.
     * @param input The input string.
     * @return The parts.
     */
    public static String[] split(String input)
    {
        // No trimming is done, so "a, b" gives "a" and " b".
        return split(input, ",") ;
    }
    
    /**
     * Converts binary data to a base-16 string.
     * @param data The data.
     * @return The resultant string.
     */
    public static String toHex(byte[] data)
    {
        StringBuilder buf = new StringBuilder() ;
        for(int i = 0, n = data.length ; i < n ; i ++)
        {
            int digit = data[i] ;
            buf.append(_hexDigits.charAt((digit >>> 4) & 0xf)) ;
            buf.append(_hexDigits.charAt(digit & 0xf)) ;
            
        }
        return buf.toString() ;
    }
    
    /**
     * Converts a string to an input stream of bytes.
     * @param str The string.
     * @return The stream.
     */
    public static InputStream toInputStream(String str)
    {
        // getBytes encodes as UTF-8, so the bytes from this stream must be read back as UTF-8.
        return new ByteArrayInputStream(getBytes(str)) ;
    }
    
    /**
     * Tries to convert an array of bytes to a string by detecting the charset.
     * @param data The data.
     * @param html If true, the data represents HTML.
     * @return The resulting Java string.
     */
    public static String decode(byte[] data, Charset charset, boolean html)
    {
        if (charset == null)
        {
            // A charset named inside the data wins; its name goes to Charset.forName, which throws
            // for a name the platform does not know.
            String cs = findCharset(data, html) ;
            if (cs != null)
            {
                charset = Charset.forName(cs) ;
            }
            else
            {
                // Without a declared charset, ICU's CharsetDetector guesses from the bytes and its
                // match decodes the data directly; UTF-8 is used only when the detector returns no
                // match.
                CharsetDetector detector = new CharsetDetector() ;
                detector.setText(data);
                CharsetMatch match = detector.detect() ;
                if (match != null)
                {
                    try
                    {
                        return stripBOM(match.getString()) ;
                    }
                    catch (IOException e)
                    {
                        throw new ExConvert("Cannot determine charset") ;
                    }
                }
                charset = DefaultCharset ;
            }
        }
        
        // Also reached when the caller supplies a charset, so text decoded by either route has a
        // leading byte-order mark removed.
        return stripBOM(new String(data,  charset)) ;
    }

    /**
     * Converts an array of bytes to a string decode with the given charset.
     * @param data The data.
     * @param charset The charset.
     * @return The resulting Java string.
     */
    public static String decode(byte[] data, Charset charset)
    {
        return decode(data, charset, false) ;
    }

    /**
     * Tries to convert an array of bytes to a string by detecting the charset.
     * @param data The data.
     * @return The resulting Java string.
     */
    public static String decode(byte[] data)
    {
        return decode(data, null) ;
    }


    private static String doReplace(StringBuffer buffer, Matcher matcher, String input, 
            Func<String,Matcher> replacer)
    {
        // first stays true until a callback returns non-null; only then is the buffer created or
        // cleared, so a supplied buffer is untouched when nothing is replaced.
        boolean first = true ;
        while(matcher.find())
        {
            String s = replacer.call(matcher) ;
            // A null from the callback leaves this match as it is: appendReplacement is not
            // called, so its text is copied later by the next appendReplacement or by appendTail.
            if (s != null)
            {
                if (first)
                {
                    if (buffer == null)
                    {
                        buffer = new StringBuffer() ;
                    }
                    else
                    {
                        buffer.setLength(0) ;
                    }
                    first = false ;
                }
                s = Matcher.quoteReplacement(s) ;
                matcher.appendReplacement(buffer, s) ;
            }
        }
        
        // If no replacement took place, return the original input.
        if (first)
        {
            return input ;
        }
        
        matcher.appendTail(buffer) ;
        return buffer.toString() ;
    }

    /**
     * Removes one leading U+FEFF or U+FFFE character; null and "" are returned unchanged.
     */
    public static String stripBOM(String text)
    {
        if (!empty(text))
        {
            char c = text.charAt(0) ;
            if (c == 0xfeff || c == 0xfffe)
            {
                text = text.substring(1) ;
            }
        }
        return text ;
    }
    
    public static String findCharset(byte[] data, boolean html)
    {
        // Only the first 1024 bytes are examined, decoded as ISO-8859-1 so each byte maps to
        // exactly one character and no byte sequence can fail to decode.
        String s = new String(data, 0, Math.min(data.length, 1024), Charset.forName("ISO-8859-1")) ;
        // The XML declaration and the @charset rule must open the sample (lookingAt), while the
        // two HTML meta forms, tried only when html is true, may stand anywhere in it (find). The
        // XML declaration is tried first and @charset last, and the first match supplies group 1
        // as the charset name.
        Matcher match = _piCharset.matcher(s);
        if (match.lookingAt())
        {
            return match.group(1) ;
        }
        
        if (html)
        {
            match = _metaCharset.matcher(s);
            if (match.find())
            {
                return match.group(1) ;
            }

            match = _metaHttpCharset.matcher(s);
            if (match.find())
            {
                return match.group(1) ;
            }
        }
        
        match = _charsetComment.matcher(s);
        if (match.lookingAt())
        {
            return match.group(1) ;
        }
        return null ;
    }

    /**
     * Converts a string to UTF-8 bytes.
     * @param str The string.
     * @return The resulting array of bytes.
     */
    public static byte[] getBytes(String str)
    {
        return getBytes(str, null) ;
    }

    /**
     * Converts a string to bytes using the specified charset, or UTF-8 if none is given.
     * @param str The string to convert.
     * @param charset The character encoding
     * @return The resulting array of bytes.
     */
    public static byte[] getBytes(String str, String charset)
    {
        // A null charset means UTF-8; an unknown charset name turns the checked
        // UnsupportedEncodingException into ExArg.
        String cs = charset == null ? "UTF-8" : charset ;
        try
        {
            return str.getBytes(cs);
        }
        catch (UnsupportedEncodingException ex)
        {
            throw new ExArg(ex, "Charset {0} is not supported", cs) ;
        }
    }
    
    /**
     * A non-negative length keeps that many leading characters, so left("hello", 3) is "hel" and a
     * length past the end returns s; a negative length instead drops that many characters from the
     * end, so left("hello", -2) is "hel" and left("hello", -9) is "".
     */
    public static String left(String s, int length)
    {
        if (s == null)
        {
            return null ;
        }
        
        int len = s.length() ;
        if (len == length)
        {
            return s ;
        }
        
        if (length < 0)
        {
            int i = -length ;
            return i < len ? s.substring(0, len - i) : "" ;
        }
    
        return (length < len) ? s.substring(0, length) : s ;
    }
    
    /**
     * The mirror of left: right("hello", 3) is "llo", and a negative length drops that many
     * characters from the start, so right("hello", -2) is "llo".
     */
    public static String right(String s, int length)
    {
        if (s == null)
        {
            return null ;
        }
        
        int len = s.length() ;
        if (len == length)
        {
            return s ;
        }
        
        if (length < 0)
        {
            int i = -length ;
            return i < len ? s.substring(i) : "" ;
        }
    
        return (length < len) ? s.substring(len - length) : s ;
    }
    
    public static String toLower(String str)
    {
        if (str == null)
        {
            return null ;
        }
        // toLowerCase with no argument uses the default locale, as does toUpperCase below.
        return str.toLowerCase() ;
    }
    
    public static String toUpper(String str)
    {
        if (str == null)
        {
            return null ;
        }
        return str.toUpperCase() ;
    }

    /**
     * Normalizes a string to Unix line endings.
     * @param input The input string.
     * @return The result.
     */
    public static String normalizeLineEndings(String input)
    {
        Pattern pat = _lineEndingNorm ;
        // Each run of one or more carriage returns followed by a line feed becomes a single \n, so
        // "a\r\r\nb" gives "a\nb"; a carriage return with no line feed after it is kept.
        return pat.matcher(input).replaceAll("\n") ;
    }

    static private final Pattern _lineEndingNorm = Pattern.compile("\\r+\\n", Pattern.MULTILINE | Pattern.DOTALL) ;
    
    /**
     * The four charset patterns below ignore case, capture the declared charset name in group 1,
     * and are used only by findCharset.
     */
    static private final Pattern _metaCharset = Pattern.compile("\\<meta charset=\\\"([^\"]+)\\\"\\>", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE) ;
    static private final Pattern _metaHttpCharset = Pattern.compile("\\<meta http\\-equiv\\=\"Content\\-Type\" content=\\\"text/html;charset\\=([^\"]+)\\\"\\>", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE) ;
    static private final Pattern _piCharset = Pattern.compile("\\<\\?xml[^>]+ encoding=\\\"([^\"]+)\\\"[^>]*\\>", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE) ;
    static private final Pattern _charsetComment = Pattern.compile("@\\s*charset\\s+([^\"\\s]+)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE) ;

    private static final String _hexDigits = "0123456789abcdef" ;
}
