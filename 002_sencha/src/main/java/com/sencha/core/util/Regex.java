/*
 * Keeps a shared cache of compiled Patterns keyed by pattern text and flags, and adds static
 * helpers for glob conversion, callback-driven matching and cached replaceAll. The cache sits in a
 * singleton reached through getInstance, and replaceAll reads through that cache.
 */
package com.sencha.core.util;

import com.sencha.core.functional.Each;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Regex {

    public Pattern get(String pattern) {
        return get(pattern, 0);
    }

    /**
     * synchronized guards the plain HashMap; entries are never evicted, and a Pair key of text and
     * flags means the same text with different flags compiles separately.
     */
    public synchronized Pattern get(String pattern, int flags)  {
        Pair<String, Integer> key = Pair.create(pattern, flags);
        Pattern regex = _cache.get(key);

        if (regex == null){
            regex = Pattern.compile(pattern, flags);
            _cache.put(key, regex);
        }

        return regex;
    }

    /**
     * Returns the end offset of the last accepted match, or 0 if none was accepted; the first
     * false stops the scan. With \d+ over "a12b345" and every match accepted, the result is 7.
     */
    public static int eachMatch(Pattern regex, CharSequence str, Each<Matcher> each) {
        Matcher matcher = regex.matcher(str);
        int stop = 0;

        while (matcher.find()){
            if(each.process(matcher)) {
                stop = matcher.end();
            } else {
                break;
            }
        }

        return stop;
    }


    public static Pattern fromGlob(String glob, int flags){
        String regex = globToString(glob);

        return Pattern.compile(regex, flags);
    }


    public static Pattern fromGlob(String glob){
        return fromGlob(glob, Pattern.CASE_INSENSITIVE);
    }


    public static Regex getInstance(){
        return _instance;
    }


    public static String globToString(String glob) {
        StringBuilder pattern = new StringBuilder();

        for (int i = 0, n = glob.length(); i < n; i++) {
            char c = glob.charAt(i);
            if (c == '?') {
                pattern.append('.');
            } else if (c == '*') {
                if (i < n - 1 && glob.charAt(i + 1) == '*') {
                    i++;
                    if (i < n - 1 && glob.charAt(i + 1) == '/') {
                        i++;
                    }
                    pattern.append("(?:[^/]*\\/)*");
                }
                else {
                    pattern.append("[^/]*");
                }
            } else {
                if (!Character.isLetterOrDigit(c)) {
                    pattern.append('\\');
                }
                pattern.append(c);
            }
        }

        return pattern.toString();
    }


    public static String replaceAll(String input, String pat, String replacement){
        // Reuses the cached pattern compiled with no flags; the replacement follows
        // Matcher.replaceAll rules, so "$1" refers to a group.
        Pattern p =  getInstance().get(pat);
        Matcher m = p.matcher(input);

        return m.replaceAll(replacement);
    }

    private Map<Pair<String, Integer>, Pattern> _cache = new HashMap<Pair<String, Integer>, Pattern>();
    private static final Regex _instance = new Regex();
}
