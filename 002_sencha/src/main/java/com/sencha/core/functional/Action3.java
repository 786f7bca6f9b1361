/*
 * Callback that takes three values and returns nothing, used only for side effects.
 */
package com.sencha.core.functional;

/**
 * An interface that takes three parameters and returns nothing.
 */
public interface Action3<P1,P2,P3> {
    public void call(P1 p1, P2 p2, P3 p3);
}
