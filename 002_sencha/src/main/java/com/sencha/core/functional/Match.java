package com.sencha.core.functional;

/**
 * Matches a specific item to some criteria.
 */
public interface Match<T> {

    /**
     * Test an item to see if it matches a criteria.
     */
    public boolean matches(T t);
}
