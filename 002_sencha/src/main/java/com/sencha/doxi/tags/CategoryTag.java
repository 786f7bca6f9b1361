/*
 * Stores the free text of @category as the category attribute of the active class, located at the
 * text rather than the tag.
 */
package com.sencha.doxi.tags;

import com.sencha.doxi.Tag;
import com.sencha.doxi.model.Node;
import com.sencha.doxi.processor.DefaultProcessor;
import com.sencha.doxi.processor.TagDescriptor;

public class CategoryTag extends DefaultProcessor {
	public static final TagDescriptor TAG = TagDescriptor.parse("category", "text...");

	public String[] getContexts() {
		return _contexts;
	}

	public TagDescriptor[] getTags() {
		return _tags;
	}

	public void process(Tag tag) {
		Node node = getActiveElement();

		String value = tag.getText();
		node.setAttributeAt("category", value, tag.getTextLocation());
	}

	private static final String[] _contexts = {"class"};
	private static final TagDescriptor[] _tags = {TAG};
}
