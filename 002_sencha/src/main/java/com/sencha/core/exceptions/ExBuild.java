/*
 * Unchecked BasicException subtype; the no-argument constructor uses "Build Error" and the other
 * constructors pass straight to BasicException.
 */
package com.sencha.core.exceptions;

@SuppressWarnings("serial")
public class ExBuild extends BasicException {
    
    public ExBuild() {
        this("Build Error");
    }

    public ExBuild(String fmt, Object... args) {
        super(fmt, args);
    }

    public ExBuild(Throwable ex) {
        super(ex);
    }

    public ExBuild(Throwable ex, String fmt, Object... args) {
        super(ex, fmt, args);
    }
}
