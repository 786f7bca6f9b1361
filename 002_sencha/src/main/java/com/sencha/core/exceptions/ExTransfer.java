/*
 * Unchecked BasicException subtype; the no-argument constructor uses "Transfer" and the other
 * constructors pass straight to BasicException.
 */
package com.sencha.core.exceptions;

@SuppressWarnings("serial")
public class ExTransfer extends BasicException {
    
    public ExTransfer() {
        this("Transfer");
    }

    public ExTransfer(String fmt, Object... args) {
        super(fmt, args);
    }

    public ExTransfer(Throwable ex) {
        super(ex);
    }

    public ExTransfer(Throwable ex, String fmt, Object... args) {
        super(ex, fmt, args);
    }
}
