/*
 * Handles four target kinds in a fixed order: String output from any value, then URL and URI built
 * from the source text, then enum constants looked up through Strings.parseEnum. A null source
 * yields the inherited null value for String and enum targets and ends in false for URL and URI.
 */
package com.sencha.core.util.converters;

import com.sencha.core.util.Strings;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Converts values into strings, and strings into URLs, URIs and enums.
 */
public class StringConverter extends BasicTypeConverter<String>
{
    /**
     * Attempts to convert the source value into the target type.
     *
     * @param src        The value to be converted.
     *
     * @param targetType The target type to convert to: String, URL, URI
     *                   or an enum type.
     *
     * @param out        An array to receive the value of the conversion.
     *
     * @return A boolean indicating whether the conversion was successful.
     */
    @Override
    public boolean tryConvert(Object src, Class targetType, Object[] out)
    {
        if (targetType == String.class)
        {
            if (src == null)
            {
                // getNullValue comes from BasicTypeConverter, so a null source still counts as a
                // successful conversion.
                out[0] = getNullValue();
            }
            else
            {
                Class srcType = src.getClass();
                String srcString;
                out[0] = srcString = src.toString();
                // Exact class match only; e.g. 2.0 gives "2", 1.0E10 keeps its form because its
                // text ends in "E10", and -0.0 becomes "-0".
                if ((srcType == Double.class || srcType == Float.class)
                    && srcString.endsWith(".0"))
                {
                    //
                    // Drop the trailing ".0" of an integral
                    // Double or Float value.
                    //
                    out[0] = srcString.substring(0, srcString.length() - 2);
                }
            }
            return true;
        }
        else if (src != null && targetType == URL.class)
        {
            // With a null source the URL and URI branches are skipped, and the call ends in the
            // final false branch unless the target is an enum.
            try
            {
                out[0] = new URL(src.toString());
            }
            catch (MalformedURLException ex)
            {
                return false;
            }
            return true;
        }
        else if (src != null && targetType == URI.class)
        {
            try
            {
                out[0] = new URI(src.toString());
            }
            catch (URISyntaxException ex)
            {
                return false;
            }
            return true;
        }
        else if (targetType.isEnum())
        {
            // A null source is mapped through the null value, so it can still resolve to an enum
            // constant if that text names one.
            String val = src == null ? getNullValue() : src.toString();
            out[0] = Strings.parseEnum(val, targetType);
            // Success is decided solely by whether parseEnum produced a non-null constant.
            return out[0] != null;
        }
        else
        {
            return false;
        }
    }
}
