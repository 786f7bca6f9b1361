/*
 * Unchecked BasicException subtype; the no-argument constructor uses "Read failed" and the others
 * pass straight to BasicException.
 */
package com.sencha.core.exceptions;

@SuppressWarnings("serial")
public class ExRead extends BasicException {

    public ExRead() {
        this("Read failed");
    }

    public ExRead(String fmt, Object... args) {
        super(fmt, args);
    }

    public ExRead(Throwable ex) {
        super(ex);
    }

    public ExRead(Throwable ex, String fmt, Object... args) {
        super(ex, fmt, args);
    }
}
