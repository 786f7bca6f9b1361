/*
 * Marks the active property, config or method with a "locale" attribute of Boolean.TRUE when a
 * bare @locale tag appears.
 */
package com.sencha.doxi.tags;

import com.sencha.doxi.Tag;
import com.sencha.doxi.model.Node;
import com.sencha.doxi.processor.DefaultProcessor;
import com.sencha.doxi.processor.TagDescriptor;

public class LocaleTag extends DefaultProcessor {

	public static final TagDescriptor TAG = TagDescriptor.parse("locale", "");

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
		node.setAttributeAt("locale", Boolean.TRUE, tag);
	}

	private static final String[] _contexts = { "property", "config", "method" };
	private static final TagDescriptor[] _tags = { TAG };
}
