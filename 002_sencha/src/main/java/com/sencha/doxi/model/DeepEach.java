/*
 * Recurses: each item is handed to its own each with this same callback.
 */
package com.sencha.doxi.model;

import com.sencha.core.functional.Each;

public class DeepEach<T extends Node> implements Each<T> {

    @Override
    public boolean process(final T item) {
        return item.each(this);
    }
}
