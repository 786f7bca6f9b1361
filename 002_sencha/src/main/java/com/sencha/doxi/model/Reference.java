/*
 * Parses a documentation reference into public className, qualifier and memberName fields using
 * one case-insensitive pattern built at class load. A reference may be a class name, a class plus
 * member, or a bare member. The constructor fills the fields, toString rebuilds the text in the
 * class#qualifier!member form, and resolution code may set ambiguous on the instance.
 */
package com.sencha.doxi.model;

import com.sencha.core.util.Strings;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class stores the various pieces of a reference parsed from a string.
 */
public class Reference {
    //-------------------------------------------------------------------------

    public Reference(CharSequence reference) {
        Matcher match;
        boolean isEmpty = Strings.empty(reference);
        // first is true for a non-empty reference that begins with a class name; a leading '#'
        // means member-only.
        boolean first = !isEmpty && reference.charAt(0) != '#';

        if (isEmpty) {
            match = null;
        } else {
            String scan;

            if (first) {
                scan = reference.toString();
            } else {
                // prefix a placeholder class name so "#member" still matches
                StringBuilder builder = new StringBuilder(1 + reference.length());
                builder.append('a');
                builder.append(reference);
                scan = builder.toString();
            }

            match = _matchRe.matcher(scan);
        }

        // A null match only arises when the input was empty, so the short-circuit keeps matches()
        // from running on null; a non-matching string leaves all three fields null.
        isEmpty = isEmpty || !match.matches();

        className = isEmpty ? null : (first ? match.group(1) : null);
        // Group 2 is a member-type prefix before '-' and group 4 a word before '!'; only one
        // alternative matches. Example: "Ext.Panel#method-show" gives className Ext.Panel,
        // qualifier method, memberName show, and "#cfg!title" gives qualifier cfg, memberName
        // title with no class.
        qualifier = isEmpty ? null : Strings.nonEmpty(Strings.first(match.group(2), match.group(4)));
        memberName = isEmpty ? null : Strings.nonEmpty(Strings.first(match.group(3), match.group(5)));
    }

    public boolean isEmpty() {
        return Strings.empty(Strings.first(className, qualifier, memberName));
    }

    public boolean isQualified() {
        return qualifier != null;
    }

    public boolean isUnqualified() {
        return qualifier == null;
    }

    /**
     * Without a member the result is just className, possibly null; otherwise a missing class
     * becomes an empty prefix, so a parsed "#method-show" prints back as "#method!show".
     */
    public String toString() {
        if (memberName == null) {
            return className;
        }
        String ret = Strings.first(className, "");

        ret += '#';
        if (qualifier != null) {
            ret += qualifier;
            ret += '!';
        }

        ret += memberName;

        return ret;
    }

    //-------------------------------------------------------------------------
    // Variables

    public String className;
    public String memberName;
    public String qualifier;
    public boolean ambiguous;

    //-------------------------------------------------------------------------
    // Statics

    public static final Pattern _matchRe;

    private static final String DASH_ID;
    private static final String ID;

    static {
        StringBuilder builder = new StringBuilder();

        // Group 1 is the dotted class name. The optional '#' part offers a known member-type
        // prefix joined by '-', or any dashed word joined by '!', before a member name that may
        // itself contain dashes.
        builder.append("([a-z_$][a-z0-9_$]*(?:\\.[a-z_$][a-z0-9_$]*)*)") // class name
                .append("(?:#(?:") // start of member name reference
                .append("(?:(?:(cfg|event|method|property|static\\-method|static\\-property|var)\\-)?([a-z_$][a-z0-9_$\\-]*))|") // normal member reference
                .append("(?:(?:([a-z]+(?:[\\-][a-z]+)*)[!])?([a-z_$][a-z0-9_$\\-]*))") // explicit member type
                .append("))?");

        ID = "[a-z_$][a-z0-9_$]*";

        DASH_ID = "[a-z_$][a-z0-9_$\\-]*";

        _matchRe = Pattern.compile(builder.toString(), Pattern.CASE_INSENSITIVE);
    }

    //-------------------------------------------------------------------------

}
