/*
 * Unchecked BasicException subtype; the no-argument constructor uses "Unsupported version" and the
 * other constructors pass their arguments straight to BasicException.
 */
package com.sencha.core.exceptions;

@SuppressWarnings("serial")
public class ExVersion extends BasicException {
    
    public ExVersion() {
        this("Unsupported version");
    }

    public ExVersion(String fmt, Object... args) {
        super(fmt, args);
    }

    public ExVersion(Throwable ex) {
        super(ex);
    }

    public ExVersion(Throwable ex, String fmt, Object... args) {
        super(ex, fmt, args);
    }
}
