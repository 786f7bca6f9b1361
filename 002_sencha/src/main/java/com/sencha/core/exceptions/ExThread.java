/*
 * Unchecked BasicException subtype; the no-argument constructor uses "Background Thread Error" and
 * the other constructors pass straight to BasicException.
 */
package com.sencha.core.exceptions;

@SuppressWarnings("serial")
public class ExThread extends BasicException {
    
    public ExThread() {
        this("Background Thread Error");
    }

    public ExThread(String fmt, Object... args) {
        super(fmt, args);
    }

    public ExThread(Throwable ex) {
        super(ex);
    }

    public ExThread(Throwable ex, String fmt, Object... args) {
        super(ex, fmt, args);
    }
}
