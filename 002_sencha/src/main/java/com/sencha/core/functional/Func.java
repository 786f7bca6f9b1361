/*
 * Function that computes an R from one P; this interface defines no state.
 */
package com.sencha.core.functional;

/**
 * Functor with one parameter.
 *
 * @param <R> Return value type.
 * @param <P> Parameter when calling the functor.
 */
public interface Func<R, P> {
    public R call(P p);
}
