/*
 * Unchecked BasicException subtype; the no-argument constructor uses "Evaluation Error" and the
 * other constructors pass straight to BasicException.
 */
package com.sencha.core.exceptions;

@SuppressWarnings("serial")
public class ExEval extends BasicException {
    
    public ExEval() {
        this("Evaluation Error");
    }

    public ExEval(String fmt, Object... args) {
        super(fmt, args);
    }

    public ExEval(Throwable ex) {
        super(ex);
    }

    public ExEval(Throwable ex, String fmt, Object... args) {
        super(ex, fmt, args);
    }
}
