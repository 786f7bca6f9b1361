/*
 * Visitor over pairs of values whose false return tells the caller to stop.
 */
package com.sencha.core.functional;

/**
 * An interface that takes two parameters and returns true to continue or false to stop iteration.
 */
public interface Each2<A,B> {
    public boolean process(A a, B b);
}
