/*
 * BasicException.wrap produces this type for an InterruptedException; its default message is
 * "Operation was interrupted" and the other constructors delegate to BasicException.
 */
package com.sencha.core.exceptions;

@SuppressWarnings("serial")
public class ExInterrupted extends BasicException {
    
    public ExInterrupted() {
        this("Operation was interrupted");
    }

    public ExInterrupted(String fmt, Object... args) {
        super(fmt, args);
    }

    public ExInterrupted(Throwable ex) {
        super(ex);
    }

    public ExInterrupted(Throwable ex, String fmt, Object... args) {
        super(ex, fmt, args);
    }
}
