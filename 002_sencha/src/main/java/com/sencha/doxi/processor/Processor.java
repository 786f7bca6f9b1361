/*
 * Contract for a tag processor, generic in the data handed over when a context or scope is exited.
 * Optional abilities are obtained through query methods, which in JavaScriptProcessor return null
 * when the ability is absent.
 */
package com.sencha.doxi.processor;

import com.sencha.doxi.Builder;
import com.sencha.doxi.Tag;

public interface Processor<ContextData,ScopeData> {
    void exitContext(ContextData contextData);

    void exitScope(ScopeData scopeData);

    /**
     * Returns the contexts in which tags may occur.
     */
    String[] getContexts();

    /**
     * Descriptors for the tags handled; isA compares against their tag names.
     */
    TagDescriptor[] getTags();

	/**
	 * Called to initialize this processor.
	 * @param builder Called after the processor is instantiated.
	 */
	void init(Builder builder);

	/**
	 * Returns true if the tag matches any of the tags this 
	 * processor declares. This is a convenience method that
	 * does a simple 1-1 match of the supplied value with the
	 * list of declared tags using a case-insensitive
	 * ('align' is 'alIGN') comparison.
	 */
    boolean isA(String value);

	/**
	 * Called to process a tag.
	 */
    void process(Tag tag);

    /**
     * Queries this processor for the auto-detector interface.
     */
    AutoDetector queryAutoDetector();

    /**
     * JavaScriptProcessor returns itself here only when its script defines postProcess.
     */
    PostProcessor queryPostProcessor();
}
