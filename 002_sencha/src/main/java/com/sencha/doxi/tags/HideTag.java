/*
 * Marks the active member with a true "hide" attribute for a bare @hide tag in method, property,
 * sass-mixin, config, event or var comments.
 */
package com.sencha.doxi.tags;

import com.sencha.doxi.Tag;
import com.sencha.doxi.model.Node;
import com.sencha.doxi.processor.DefaultProcessor;
import com.sencha.doxi.processor.TagDescriptor;

public class HideTag extends DefaultProcessor {

	private static final String HIDE = "hide";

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
		node.setAttributeAt(HIDE, true, tag);
	}

	private static final String[] _contexts = { "method", "property", "sass-mixin", "config", "event", "var" };
	/**
	 * The descriptor list is built by parseAll from the same HIDE constant that names the
	 * attribute.
	 */
	private static final TagDescriptor[] _tags = TagDescriptor.parseAll(HIDE, "");
}
