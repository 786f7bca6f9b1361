/*
 * Function that computes an R from a P1 and a P2; this interface defines no state or ordering.
 */
package com.sencha.core.functional;

/**
 * Functor with two parameters.
 *
 * @param <R> Return value type.
 * @param <P1> Parameter when calling the functor.
 * @param <P2> Another parameter when calling the functor.
 */
public interface Func2<R, P1, P2> {
    public R call(P1 p1, P2 p2);
}
