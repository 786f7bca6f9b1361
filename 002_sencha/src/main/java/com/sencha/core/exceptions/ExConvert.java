/*
 * Unchecked BasicException subtype; the no-argument constructor uses "Cannot convert" and the
 * other constructors pass straight to BasicException.
 */
package com.sencha.core.exceptions;

@SuppressWarnings("serial")
public class ExConvert extends BasicException {
    
    public ExConvert() {
        this("Cannot convert");
    }

    public ExConvert(String fmt, Object... args) {
        super(fmt, args);
    }

    public ExConvert(Throwable ex) {
        super(ex);
    }

    public ExConvert(Throwable ex, String fmt, Object... args) {
        super(ex, fmt, args);
    }
}
