/*
 * Accumulates the text of the blocks visited through process, first peeling off leading
 * "(name=value)" attributes and handing them to addAttribute before any text is gathered. Once
 * some text exists, each later block is appended whole. Subclasses hook addAttribute and append to
 * capture attributes or source positions, and getText trims trailing blank lines.
 */
package com.sencha.doxi;

import com.sencha.core.functional.Each;
import com.sencha.core.util.Regex;
import com.sencha.core.util.Strings;
import com.sencha.core.util.SubString;
import com.sencha.doxi.model.Locatable;
import com.sencha.doxi.model.Location;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextBuilder implements Each<Block> {
    //
    // This pattern first looks for an attribute name (held in group 1) followed
    // by an optional value. The values take the following forms:
    //
    // - quoted  : (group 2 holds the value including its quotes, group 3 the quote char)
    // - bare    : (group 4 holds the bare value string, e.g. true, false, null or a number)
    // - no value: (groups 2 and 4 will be null)
    //
    // In all cases, group 0 is the entire match.
    //
    private static final Pattern DEFAULT_ATTR_RE =
        Pattern.compile(
            "\\s*\\((\\w+)(?:[=](?:(?:(([\"'])(?:\\\\?+.)*?\\3)?)|([^'\"\\s)]+)))?\\)\\s*"
        );

    public Pattern getAttributeRe() {
        return _attributeRe;
    }

    /**
     * Setting null turns attribute parsing off, so every block is appended whole.
     */
    public void setAttributeRe(Pattern attributeRe) {
        _attributeRe = attributeRe;
    }

    /**
     * Drops extra trailing newlines in place and keeps one: "a\n\n\n" becomes "a\n".
     */
    public String getText() {
        int i = _text.length();

        while (i-- > 1 && _text.charAt(i) == '\n' && _text.charAt(i - 1) == '\n') {
            _text.setLength(i);
        }

        return _text.toString();
    }

    public boolean process(final Block block) {
        // Attributes count only while nothing has been appended, so they must come before any
        // text.
        if (_text.length() <= 0 && _attributeRe != null) {
            new Each<Matcher>() {
                int lastEnd = 0;
                int lineIndex = 0;

                public boolean process(Matcher m) {
                    int start = m.start();

                    // A match that does not start where the previous one ended has text between
                    // them, so parsing stops and only a leading run of attributes counts.
                    if (start != lastEnd) {
                        return false;
                    }

                    String name = m.group(1);
                    // Examples: "(size=12)" gives the Integer 12, "(ratio=1.5)" a Double,
                    // "(title='x')" the string "x", "(hidden)" and "(hidden=)" give TRUE, and
                    // "(n=\"42\")" stays the string "42".
                    Object val = m.group(4);

                    if (val == null) {
                        val = m.group(2);

                        if (val == null) {
                            val = Boolean.TRUE;
                        } else {
                            // Drops only the enclosing quotes; escapes inside them are left as
                            // written.
                            val = ((String) val).substring(
                                1, ((String) val).length() - 1);
                        }
                    } else {
                        if ("true".equals(val)) {
                            val = Boolean.TRUE;
                        } else if ("false".equals(val)) {
                            val = Boolean.FALSE;
                        } else if ("null".equals(val)) {
                            val = null;
                        } else {
                            try {
                                val = Integer.parseInt((String) val);
                            } catch (NumberFormatException e) {
                                try {
                                    val = Double.parseDouble((String) val);
                                } catch (NumberFormatException e2) {
                                    // Just leave val as a String...
                                }
                            }
                        }
                    }

                    addAttribute(name, val, getSrc(m.start(1)));

                    lastEnd = m.end();

                    return true;
                }

                void go() {
                    int count = block.getLineCount();

                    // Consumes lines made only of attributes; the first line that has text after
                    // its attributes ends the loop, because _text is no longer empty.
                    while (_text.length() == 0 && lineIndex < count) {
                        //
                        // We have to trim here, otherwise the regex will have to fall back
                        // to considering trailing whitespace.
                        //
                        CharSequence line = SubString.trimRight(block.getLine(lineIndex));
                        int length = line.length();
                        // Each line's attributes start at its own column 0.
                        lastEnd = 0;
                        int end = Regex.eachMatch(_attributeRe, line, this);

                        // end is the column where the attribute run stops; zero means the line
                        // begins with text, and that line is appended whole below.
                        if (end == 0) {
                            break;
                        }

                        if (end < length) {
                            append(line.subSequence(end, length) + "\n", getSrc(end));
                        }

                        // Advances even after trailing text was appended, so the whole-line append
                        // below starts on the next line.
                        ++lineIndex;
                    }

                    // Appends the rest of the block from the first line not consumed, located at
                    // that line's start.
                    if (lineIndex < count) {
                        Location src = getSrc(0);
                        String text = block.getText(lineIndex);

                        append(text, src);
                    }
                }

                // Offsets the block's location by the current line and the given column.
                Location getSrc(int column) {
                    Location src = new Location(block);

                    src.setSourceLine(src.getSourceLine() + lineIndex);
                    src.setSourceColumn(src.getSourceColumn() + column);

                    return src;
                }
            }.go();
        } else {
            String text = block.getText();

            if (!Strings.empty(text)) {
                append(text, block);
            }
        }

        return true;
    }

    /**
     * Hook for subclasses; without an override, attributes are discarded.
     */
    protected void addAttribute(String name, Object val, Locatable src) {
        // do nothing
    }

    protected void append(String text, Locatable src) {
        _text.append(text);
    }

    private final StringBuilder _text = new StringBuilder();
    private Pattern _attributeRe = DEFAULT_ATTR_RE;
}
