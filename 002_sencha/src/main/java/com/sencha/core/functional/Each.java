/*
 * Visitor over single items whose false return tells the caller to stop.
 */
package com.sencha.core.functional;

/**
 * An interface that takes one parameter and returns true to continue or false to stop iteration.
 */
public interface Each<T> {
    public boolean process(T t);
}
