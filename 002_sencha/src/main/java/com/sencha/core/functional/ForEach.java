package com.sencha.core.functional;

/**
 * An interface that processes an element together with its container and indicates whether to continue or stop
 * iteration.
 *
 * @param <C> Container to process.
 * @param <T> Type of element contained in the container.
 */
public interface ForEach<C,T> {

    /**
     * Process a container and an item in it.
     *
     * @param  c Container associated with this element.
     * @param  t One element in the container.
     * @return true to continue iteration, or false to stop.
     */
    boolean process(C c, T t);
}
