/*
 * Handles @inheritdoc in class and member comments, storing its optional text in the active
 * element's "inheritdoc" attribute.
 */
package com.sencha.doxi.tags;

import com.sencha.core.util.Strings;
import com.sencha.doxi.Tag;
import com.sencha.doxi.model.Node;
import com.sencha.doxi.processor.DefaultProcessor;
import com.sencha.doxi.processor.TagDescriptor;

public class InheritDocTag extends DefaultProcessor {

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
		String inheritdoc = tag.getText();
		// The attribute's type depends on the text. A bare @inheritdoc stores Boolean true, while
		// "@inheritdoc Foo#bar" stores that string, so readers of the attribute must accept both
		// forms.
		if (Strings.empty(inheritdoc)) {
			node.setAttributeAt("inheritdoc", true, tag);
		} else {
			node.setAttributeAt("inheritdoc", inheritdoc, tag);
		}
	}

	private static final String[] _contexts = { "class", "method", "property", "config", "event", "var" };
	private static final TagDescriptor[] _tags = TagDescriptor.parseAll("inheritdoc", "text?...");
}
