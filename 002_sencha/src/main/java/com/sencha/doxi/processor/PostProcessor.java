/*
 * Hook a processor offers for work after processing, reached through queryPostProcessor.
 */
package com.sencha.doxi.processor;

public interface PostProcessor {
    void postProcess();
}
