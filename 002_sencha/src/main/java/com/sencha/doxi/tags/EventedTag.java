/*
 * Flags the active config element with a true "evented" attribute when a bare @evented tag, which
 * takes no arguments, appears in a config comment.
 */
package com.sencha.doxi.tags;

import com.sencha.doxi.Tag;
import com.sencha.doxi.model.Node;
import com.sencha.doxi.processor.DefaultProcessor;
import com.sencha.doxi.processor.TagDescriptor;

public class EventedTag extends DefaultProcessor {

	public static final TagDescriptor TAG = TagDescriptor.parse("evented", "");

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
		node.setAttributeAt("evented", true, tag);
	}

	private static final String[] _contexts = { "config" };
	private static final TagDescriptor[] _tags = { TAG };
}
