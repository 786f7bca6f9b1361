/*
 * Unchecked BasicException subtype; the no-argument constructor uses "Background Process Error"
 * and the other constructors pass straight to BasicException.
 */
package com.sencha.core.exceptions;

@SuppressWarnings("serial")
public class ExProcess extends BasicException {
    
    public ExProcess() {
        this("Background Process Error");
    }

    public ExProcess(String fmt, Object... args) {
        super(fmt, args);
    }

    public ExProcess(Throwable ex) {
        super(ex);
    }

    public ExProcess(Throwable ex, String fmt, Object... args) {
        super(ex, fmt, args);
    }
}
