/*
 * Sets "template" to true on the active method when @template appears. The tag takes no arguments
 * and is valid only in a method context.
 */
package com.sencha.doxi.tags;

import com.sencha.doxi.Tag;
import com.sencha.doxi.model.Node;
import com.sencha.doxi.processor.DefaultProcessor;
import com.sencha.doxi.processor.TagDescriptor;

/**
 * Handles the @template tag, setting the template attribute on a method.
 */
public class TemplateTag extends DefaultProcessor
{
	@Override
    public String[] getContexts()
    {
	    return _contexts;
    }

	@Override
	public TagDescriptor[] getTags()
	{
		return _tags;
	}

	@Override
	public void process(Tag tag)
	{
	    Node node = getActiveElement();
    	// Unconditional; repeating the tag has no further effect.
    	node.setAttributeAt(TEMPLATE, true,tag);
	}

	// Define tag attributes
	private static final String TEMPLATE = "template";
	
	// Define tag context
	private static final String[] _contexts = {"method"};

	// Define tag descriptors
	private static final TagDescriptor[] _tags = TagDescriptor.parseAll(TEMPLATE, "");
}
