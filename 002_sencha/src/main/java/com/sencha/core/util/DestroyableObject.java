/*
 * Runs subclass cleanup in doDestroy at most once, whether destroy is called directly or later
 * from the finalizer.
 */
package com.sencha.core.util;

/**
 * Base class for objects that should be destroyed immediately after use, rather than waiting for
 * the GC. Destroying an object should remove any large dependent resources immediately.
 */
public class DestroyableObject implements Destroyable
{
    private boolean _destroyed;

    @Override
    public final void destroy()
    {
        if (!_destroyed) {
            // Set before doDestroy, so a nested destroy call returns at once.
            _destroyed = true;
            doDestroy();
        }
    }

    @Override
    public final void finalize() throws Throwable
    {
        super.finalize();
        destroy();
    }

    protected void doDestroy()
    {
    }
}
