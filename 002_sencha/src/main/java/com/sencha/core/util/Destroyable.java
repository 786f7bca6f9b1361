package com.sencha.core.util;

/**
 * A simple interface for things that can be destroyed.
 */
public interface Destroyable
{
    /**
     * Destroys this thing.
     */
    void destroy();
}
