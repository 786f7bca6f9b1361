/*
 * Collects the event names given by @fires tags in a method comment into the method's "fires"
 * attribute.
 */
package com.sencha.doxi.tags;

import com.sencha.doxi.Tag;
import com.sencha.doxi.model.Node;
import com.sencha.doxi.processor.DefaultProcessor;
import com.sencha.doxi.processor.TagDescriptor;

public class FiresTag extends DefaultProcessor {
	
	public static final String ATTR = "fires";
	public static final TagDescriptor TAG = TagDescriptor.parse("fires", "name");
	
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
		String value = tag.getName();
		
		// Each @fires tag calls appendAttribute once with its name. The name's location is stored
		// rather than the whole tag's location.
		appendAttribute(node, ATTR, value, tag.getNameLocation());
	}
	
	private static final String[] _contexts = {"method"};
	private static final TagDescriptor[] _tags = {TAG};
}
