/*
 * Marks the active var element with a true "dynamic" attribute when its comment has a bare
 * @dynamic tag, which takes no arguments.
 */
package com.sencha.doxi.tags;

import com.sencha.doxi.Tag;
import com.sencha.doxi.model.Node;
import com.sencha.doxi.processor.DefaultProcessor;
import com.sencha.doxi.processor.TagDescriptor;

public class DynamicTag extends DefaultProcessor {

	public static final TagDescriptor TAG = TagDescriptor.parse("dynamic", "");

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
		// The tag itself is passed as the attribute's location.
		node.setAttributeAt("dynamic", true, tag);
	}

	private static final String[] _contexts = { "var" };
	private static final TagDescriptor[] _tags = { TAG };
}
