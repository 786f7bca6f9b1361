/*
 * Sets a true "ignore" attribute on the active element for a bare @ignore tag. The tag is accepted
 * in class, method, sass-mixin, property, event, config and var comments.
 */
package com.sencha.doxi.tags;

import com.sencha.doxi.Tag;
import com.sencha.doxi.model.Node;
import com.sencha.doxi.processor.DefaultProcessor;
import com.sencha.doxi.processor.TagDescriptor;

public class IgnoreTag extends DefaultProcessor {

	public static final TagDescriptor TAG = TagDescriptor.parse("ignore", "");

	@Override
	public String[] getContexts() {
		return _contexts;
	}

	@Override
	public TagDescriptor[] getTags() {
		return _tags;
	}

	@Override
	public void process(Tag tag) {
		Node node = getActiveElement();
		// The tag itself serves as the attribute's location.
		node.setAttributeAt("ignore", true, tag);
	}

	private static final String[] _contexts = { "class", "method", "sass-mixin", "property", "event", "config", "var" };
	private static final TagDescriptor[] _tags = { TAG };
}
