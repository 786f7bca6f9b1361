/*
 * Unchecked BasicException subtype; the no-argument constructor uses "Timeout expired" and the
 * other constructors pass their arguments straight to BasicException.
 */
package com.sencha.core.exceptions;

@SuppressWarnings("serial")
public class ExTimeout extends BasicException {

    public ExTimeout() {
        this("Timeout expired");
    }
    
    public ExTimeout(String fmt, Object... args) {
        super(fmt, args);
    }
    
    public ExTimeout(Throwable ex) {
        super(ex);
    }
    
    public ExTimeout(Throwable ex, String fmt, Object... args) {
        super(ex, fmt, args);
    }
}
