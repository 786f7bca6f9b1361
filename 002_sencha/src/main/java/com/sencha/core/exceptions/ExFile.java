/*
 * Unchecked BasicException subtype; the no-argument constructor uses "File error" and the other
 * constructors pass straight to BasicException.
 */
package com.sencha.core.exceptions;

@SuppressWarnings("serial")
public class ExFile extends BasicException {
    
    public ExFile() {
        this("File error");
    }
    
    public ExFile(String fmt, Object... args) {
        super(fmt, args);
    }
    
    public ExFile(Throwable ex) {
        super(ex);
    }
    
    public ExFile(Throwable ex, String fmt, Object... args) {
        super(ex, fmt, args);
    }
}
