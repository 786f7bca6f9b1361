/*
 * Handles @chainable on methods, setting the chainable attribute to true on the active element.
 */
package com.sencha.doxi.tags;

import com.sencha.doxi.Tag;
import com.sencha.doxi.model.Node;
import com.sencha.doxi.processor.DefaultProcessor;
import com.sencha.doxi.processor.TagDescriptor;

/**
 * <p>This tag is boolean only and indicates that the active method returns the instance on which it is
 * called.</p>
 */
public class ChainableTag extends DefaultProcessor {

	/**
	 * The empty argument spec means the tag takes no values, so any text after it is not captured.
	 */
	public static final TagDescriptor TAG = TagDescriptor.parse("chainable", "");
	private static final String CHAINABLE = "chainable";

	public String[] getContexts() {
		return _contexts;
	}

	public TagDescriptor[] getTags() {
		return _tags;
	}

	public void process(Tag tag) {
		Node node = getActiveElement();
		node.setAttributeAt(CHAINABLE, true, tag);
	}

	private static final String[] _contexts = {"method"};
	private static final TagDescriptor[] _tags = {TAG};
}
