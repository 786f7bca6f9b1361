/*
 * Callback that takes one value and returns nothing, used only for side effects.
 */
package com.sencha.core.functional;

/**
 * An interface that takes one parameter and returns nothing.
 */
public interface Action<P> {
    public void call(P p);
}
