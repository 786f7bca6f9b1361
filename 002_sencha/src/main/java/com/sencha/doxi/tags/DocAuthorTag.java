/*
 * Stores the free text of a @docauthor tag as the "docAuthor" attribute of the active element in
 * class, method, property, config, event or var comments.
 */
package com.sencha.doxi.tags;

import com.sencha.doxi.Tag;
import com.sencha.doxi.model.Node;
import com.sencha.doxi.processor.DefaultProcessor;
import com.sencha.doxi.processor.TagDescriptor;

public class DocAuthorTag extends DefaultProcessor {

	public static final TagDescriptor TAG = TagDescriptor.parse("docauthor", "text...");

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
		String value = tag.getText();
		// The attribute is recorded with the location of the tag's text rather than the tag's own
		// location.
		node.setAttributeAt("docAuthor", value, tag.getTextLocation());
	}

	private static final String[] _contexts = { "class", "method", "property", "config", "event", "var" };
	private static final TagDescriptor[] _tags = { TAG };
}
