/*
 * Sets a true "inheritable" attribute on the active method or property for a bare @inheritable
 * tag.
 */
package com.sencha.doxi.tags;

import com.sencha.doxi.Tag;
import com.sencha.doxi.model.Node;
import com.sencha.doxi.processor.DefaultProcessor;
import com.sencha.doxi.processor.TagDescriptor;

public class InheritableTag extends DefaultProcessor {

	public static final TagDescriptor TAG = TagDescriptor.parse("inheritable", "");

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
		node.setAttributeAt("inheritable", true, tag);
	}

	private static final String[] _contexts = { "method", "property" };
	/**
	 * The list is built by parseAll instead of reusing the public TAG constant, though both
	 * describe the same tag with no arguments.
	 */
	private static final TagDescriptor[] _tags = TagDescriptor.parseAll("inheritable", "");
}
