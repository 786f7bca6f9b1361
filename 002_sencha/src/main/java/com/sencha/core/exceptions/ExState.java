/*
 * Unchecked BasicException subtype; the no-argument constructor uses "Invalid state" and the other
 * constructors pass straight to BasicException.
 */
package com.sencha.core.exceptions;

@SuppressWarnings("serial")
public class ExState extends BasicException {

    public ExState() {
        this("Invalid state");
    }
    
    public ExState(String fmt, Object... args) {
        super(fmt, args);
    }
    
    public ExState(Throwable ex) {
        super(ex);
    }
    
    public ExState(Throwable ex, String fmt, Object... args) {
        super(ex, fmt, args);
    }
}
