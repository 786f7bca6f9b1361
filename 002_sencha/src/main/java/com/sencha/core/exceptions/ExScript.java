/*
 * Unchecked BasicException subtype with no behavior of its own; each constructor delegates to
 * BasicException, so callers can catch this type separately.
 */
package com.sencha.core.exceptions;

@SuppressWarnings("serial")
public class ExScript extends BasicException {
    
    public ExScript() {
        this("Transfer");
    }

    public ExScript(String fmt, Object... args) {
        super(fmt, args);
    }

    public ExScript(Throwable ex) {
        super(ex);
    }

    public ExScript(Throwable ex, String fmt, Object... args) {
        super(ex, fmt, args);
    }
}
