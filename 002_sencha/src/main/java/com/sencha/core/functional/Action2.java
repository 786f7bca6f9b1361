/*
 * Callback that takes two values and returns nothing, used only for side effects.
 */
package com.sencha.core.functional;

/**
 * An interface that takes two parameters and returns nothing.
 */
public interface Action2<P1,P2> {
    public void call(P1 p1, P2 p2);
}
