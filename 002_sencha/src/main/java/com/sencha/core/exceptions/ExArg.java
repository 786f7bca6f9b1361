/*
 * Unchecked BasicException subtype; the no-argument constructor uses "Invalid argument" and the
 * other constructors pass straight to BasicException.
 */
package com.sencha.core.exceptions;

@SuppressWarnings("serial")
public class ExArg extends BasicException {

    public ExArg() {
        this("Invalid argument");
    }
    
    public ExArg(String fmt, Object... args) {
        super(fmt, args);
    }
    
    public ExArg(Throwable ex) {
        super(ex);
    }
    
    public ExArg(Throwable ex, String fmt, Object... args) {
        super(ex, fmt, args);
    }
}
