/*
 * Unchecked BasicException subtype; the no-argument constructor uses "Reflection Error" and the
 * other constructors pass their arguments straight to BasicException.
 */
package com.sencha.core.exceptions;

@SuppressWarnings("serial")
public class ExReflect extends BasicException {
    
    public ExReflect() {
        this("Reflection Error");
    }

    public ExReflect(String fmt, Object... args) {
        super(fmt, args);
    }

    public ExReflect(Throwable ex) {
        super(ex);
    }

    public ExReflect(Throwable ex, String fmt, Object... args) {
        super(ex, fmt, args);
    }
}
