/*
 * Visitor over triples of values whose false return tells the caller to stop.
 */
package com.sencha.core.functional;

/**
 * An interface that takes three parameters and returns true to continue or false to stop iteration.
 */
public interface Each3<A,B,C> {
    public boolean process(A a, B b, C c);
}
