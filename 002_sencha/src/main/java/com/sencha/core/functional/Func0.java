package com.sencha.core.functional;

/**
 * Function object with no parameters.
 *
 * @param <R> The return type.
 */
public interface Func0<R> {
    /**
     * Delegated method that does the work.
     *
     * @return The result.
     */
    public R call();
}
