/*
 * Unchecked BasicException subtype; the no-argument constructor uses "Duplicate" and the other
 * constructors pass their arguments straight to BasicException.
 */
package com.sencha.core.exceptions;

@SuppressWarnings("serial")
public class ExDuplicate extends BasicException {
    
    public ExDuplicate() {
        this("Duplicate");
    }
    
    public ExDuplicate(String fmt, Object... args) {
        super(fmt, args);
    }

    public ExDuplicate(Throwable ex) {
        super(ex);
    }

    public ExDuplicate(Throwable ex, String fmt, Object... args) {
        super(ex, fmt, args);
    }
}
