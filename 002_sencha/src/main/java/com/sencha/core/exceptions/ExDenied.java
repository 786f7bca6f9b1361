/*
 * Unchecked BasicException subtype; the no-argument constructor uses "Denied" and the other
 * constructors pass straight to BasicException unchanged.
 */
package com.sencha.core.exceptions;

@SuppressWarnings("serial")
public class ExDenied extends BasicException {
    
    public ExDenied() {
        this("Denied");
    }

    public ExDenied(String fmt, Object... args) {
        super(fmt, args);
    }

    public ExDenied(Throwable ex) {
        super(ex);
    }

    public ExDenied(Throwable ex, String fmt, Object... args) {
        super(ex, fmt, args);
    }
}
