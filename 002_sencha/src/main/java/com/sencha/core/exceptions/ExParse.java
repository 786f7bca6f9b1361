/*
 * Unchecked BasicException subtype; the no-argument constructor uses "Parse Error" and the other
 * constructors pass straight to BasicException.
 */
package com.sencha.core.exceptions;

@SuppressWarnings("serial")
public class ExParse extends BasicException {

    public ExParse() {
        this("Parse Error");
    }

    public ExParse(String fmt, Object... args) {
        super(fmt, args);
    }

    public ExParse(Throwable ex) {
        super(ex);
    }

    public ExParse(Throwable ex, String fmt, Object... args) {
        super(ex, fmt, args);
    }
}
