/*
 * Handles @bindable on configs: the tag takes no arguments, and its presence alone sets the
 * bindable attribute to true on the active element.
 */
package com.sencha.doxi.tags;

import com.sencha.doxi.Tag;
import com.sencha.doxi.model.Node;
import com.sencha.doxi.processor.DefaultProcessor;
import com.sencha.doxi.processor.TagDescriptor;

public class BindableTag extends DefaultProcessor {

	public String[] getContexts() {
		return _contexts;
	}

	public TagDescriptor[] getTags() {
		return _tags;
	}

	public void process(Tag tag) {
		Node node = getActiveElement();
		node.setAttributeAt(BINDABLETAG, true, tag);
	}

	private static final String BINDABLETAG = "bindable";

	private static final String[] _contexts = {"config"};
	private static final TagDescriptor[] _tags = TagDescriptor.parseAll(BINDABLETAG, "");
}
