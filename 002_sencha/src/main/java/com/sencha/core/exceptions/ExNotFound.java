/*
 * Unchecked BasicException subtype; the no-argument constructor uses "Not found" and the other
 * constructors pass their arguments straight to BasicException.
 */
package com.sencha.core.exceptions;

@SuppressWarnings("serial")
public class ExNotFound extends BasicException {
    
    public ExNotFound() {
        this("Not found");
    }
    
    public ExNotFound(String fmt, Object... args) {
        super(fmt, args);
    }
    
    public ExNotFound(Throwable ex) {
        super(ex);
    }
    
    public ExNotFound(Throwable ex, String fmt, Object... args) {
        super(ex, fmt, args);
    }
}
