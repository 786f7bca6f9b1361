/*
 * Stores the free text of @author as the author attribute of the active class, member, event or
 * var.
 */
package com.sencha.doxi.tags;

import com.sencha.doxi.Tag;
import com.sencha.doxi.model.Node;
import com.sencha.doxi.processor.DefaultProcessor;
import com.sencha.doxi.processor.TagDescriptor;

public class AuthorTag extends DefaultProcessor {
	public static final TagDescriptor TAG = TagDescriptor.parse("author", "text...");

	public String[] getContexts() {
		return _contexts;
	}

	public TagDescriptor[] getTags() {
		return _tags;
	}

	public void process(Tag tag) {
		Node node = getActiveElement();

		String value = tag.getText();
		// The attribute's location is the text's location, not the tag's.
		node.setAttributeAt("author", value, tag.getTextLocation());
	}

	private static final String[] _contexts = {"class", "method", "property", "config", "event", "var"};
	private static final TagDescriptor[] _tags = {TAG};
}
