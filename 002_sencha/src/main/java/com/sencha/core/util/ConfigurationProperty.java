/*
 * Wraps one configuration value and resolves ${name} references inside it against its owning
 * Configuration, caching the result until setValue replaces the value. replaceReferences parses a
 * string once into a tree of Tpl nodes, kept in a static cache keyed by the input text, and each
 * resolution walks that tree: literal parts are copied, and each ${...} node builds its key from
 * its own children, so nested references like ${a.${b}} resolve the inner one first. Resolving a
 * key calls expand on the target property, which recurses through further references, while a flag
 * set during expansion turns a cycle into an ExState.
 */
package com.sencha.core.util;

import com.sencha.core.exceptions.BasicException;
import com.sencha.core.exceptions.ExState;
import com.sencha.core.functional.Func;
import com.sencha.core.functional.Func0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.slf4j.Logger;

/**
 * The <code>ConfigurationProperty</code> property class represents of a configuration property. It
 * is responsible for resolving property references and replacing the expression with the appropriate
 * value. Resolved references are unresolved when the property value is changed.
 */
public class ConfigurationProperty
{
    /**
     * Creates a new property.
     *
     * @param name The property name (used in error messages).
     * @param value The property value.
     */
    public ConfigurationProperty (Configuration config, String name, Object value)
    {
        _name = name;
        _configuration = config;
        _value = value;
    }

    /**
     * Sets the property value.
     */
    public void setValue (Object value)
    {
        _value = value;
        // Clearing the cache makes the next expand recompute from the new value.
        _expanded = null;
    }

    /**
     * Returns the raw property value. If the value is to be expanded, call <code>expand</code>.
     */
    public Object getValue ()
    {
        return _value;
    }

    /**
     * Returns the property value with any property references expanded. The expanded value is
     * cached until the value is changed, so a failing expansion is not detected until the first
     * time this is called.
     */
    public Object expand ()
    {
        // Null doubles as "not yet computed", so a property whose expanded value is null is
        // recomputed on every call.
        if (_expanded == null) {
            if (_isExpanding) {
                // If a expands ${b} and b expands ${a}, the second entry into a finds the flag
                // still set and throws here.
                throw new ExState("Circular property references");
            } else {
                _isExpanding = true;
                try {
                    // _expanded stays null while a string expands, so a cycle back to this
                    // property finds the flag set instead of a cached value.
                    if (_value instanceof String) {
                        _expanded = replaceReferences((String)_value, _configuration);
                    } else if (_value instanceof Func0) {
                        try {
                            // A Func0 value is called once and its result cached; if it throws, the
                            // property expands to the literal ${name} instead of failing.
                            _expanded = ((Func0)_value).call();
                        } catch (Exception ex) {
                            _expanded = "${" + _name + "}";
                        }
                    } else {
                        // Values that are neither strings nor Func0 expand to themselves.
                        _expanded = _value;
                    }
                } finally {
                    // Cleared even when expansion throws, so a later setValue can mend the value.
                    _isExpanding = false;
                }
            }
        }

        return _expanded;
    }

    /**
     * Template node: its parts are joined in order, and a resolving node then treats the joined
     * text as a key, while the root node does not.
     */
    private static class Tpl implements Func<String, Configuration>
    {
        private List<Func<String, Configuration>> _parts = new ArrayList<Func<String, Configuration>>();
        private boolean _resolve;

        public Tpl()
        {
            this(true);
        }

        public Tpl(boolean resolve)
        {
            _resolve = resolve;
        }

        public void addString(final String text)
        {
            _parts.add(new Func<String, Configuration>() {
                public String call(Configuration config) {
                    return text;
                }
            });
        }

        public void addTpl(Tpl tpl)
        {
            _parts.add(tpl);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String call(Configuration configuration)
        {
            StringBuilder sb = new StringBuilder();
            for (Func<String, Configuration> part : _parts) {
                sb.append(part.call(configuration));
            }

            String result = sb.toString();
            if (_resolve) {
                String key = result.trim();

                if (configuration.has(key)) {
                    // The key is trimmed, so "${ port }" finds "port"; the target is expanded too,
                    // so chains of references resolve, and its result is turned into text with
                    // String.valueOf, so a null value gives "null".
                    Object val = configuration.getRawData().get(key).expand();
                    return String.valueOf(val);
                }

                // Unknown keys keep their untrimmed text inside ${...}, so "${ missing }" comes
                // back unchanged.
                return "${" + result + "}";
            }

            return result;
        }
    }

    /**
     * Replaces ${name} references in the given string with values from the configuration. Parsed
     * templates are cached per input string.
     *
     * @param input  The string that may contain property references.
     */
    public static String replaceReferences (String input, Configuration config)
    {
        // The cache holds parse trees only; values come from config on each call, so one entry
        // serves every configuration.
        Tpl tpl = _tplMap.get(input);
        if (tpl == null) {
            tpl = new Tpl(false);

            Stack<Tpl> stack = new Stack<Tpl>();
            stack.push(tpl);

            StringBuilder buff = new StringBuilder();
            int propCount = 0;
            int openAt = 0;

            // Example: "a${b}c" gives a root with parts "a", a resolving node holding "b", and
            // "c"; each "}" closes the node on top of the stack.
            for (int x=0; x < input.length(); x++) {
                char ch = input.charAt(x);

                switch (ch) {
                    case '$':
                        // A '$' among the last two characters cannot start a reference and is kept
                        // literally, so "x${" yields "x${".
                        if (x + 2 >= input.length()) {
                            buff.append(ch);
                        } else {
                            char next = input.charAt(x + 1);
                            char next2 = input.charAt(x + 2);

                            if (next == '{') {
                                if (propCount++ == 0) {
                                    openAt = x;
                                }

                                // Get the current string and start a new one.
                                String part = buff.toString();
                                buff.setLength(0);
                                stack.peek().addString(part);

                                // Text before the ${ was already flushed to the enclosing node;
                                // the new resolving node collects the name.
                                stack.push(new Tpl());
                            } else if (next == '$' && next2 == '{') {
                                // Escaped, move ahead.
                                buff.append(ch).append(next2);
                                // "$${" is an escape: this increment and the one below skip both
                                // following characters and emit a literal "${", and its closing
                                // brace stays literal because no node was opened.
                                x++;
                            } else {
                                // Any other pair is copied as is, so "$x" stays "$x", and the
                                // increment below skips the character already copied.
                                buff.append(ch).append(next);
                            }
                            x++;
                        }
                        break;

                    case '}':
                        // Only closes a node while one is open, so a stray brace as in "a}b" stays
                        // text.
                        if (propCount > 0) {
                            String part = buff.toString();
                            buff.setLength(0);
                            Tpl curr = stack.pop();
                            curr.addString(part);
                            stack.peek().addTpl(curr);
                            propCount--;
                        } else {
                            buff.append(ch);
                        }
                        break;

                    default:
                        buff.append(ch);
                        break;
                }
            }

            if (propCount > 0) {
                // An unclosed reference, as in "a${b", is kept as text from its "${" on.
                tpl.addString(input.substring(openAt));
            } else if (buff.length() > 0) {
                // Adds the text after the last reference, such as "c" in "a${b}c".
                tpl.addString(buff.toString());
            }

            // Stored only after a complete parse, so later calls with the same input skip parsing.
            _tplMap.put(input, tpl);
        }

        try {
            return tpl.call(config);
        } catch (Exception e) {
            throw BasicException.raise(e);
        }
    }

    private static final Logger _logger = Logging.getLogger();
    private static final Map<String, Tpl> _tplMap = new HashMap<String, Tpl>();

    private Configuration _configuration;
    private Object _value;
    private Object _expanded;
    private boolean _isExpanding = false;
    private String _name;
}
