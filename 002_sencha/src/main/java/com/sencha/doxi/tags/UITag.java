/*
 * Copies the name following @ui into the "ui" attribute of the active var, recorded at the name's
 * location. The tag is valid only in a var context.
 */
package com.sencha.doxi.tags;

import com.sencha.doxi.Tag;
import com.sencha.doxi.model.Node;
import com.sencha.doxi.processor.DefaultProcessor;
import com.sencha.doxi.processor.TagDescriptor;

/**
 * Handles the @ui tag, setting the ui attribute on a var.
 */
public class UITag extends DefaultProcessor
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
		String name = tag.getName();
    	// The name is written as parsed, with no empty check here, unlike SinceTag.
    	node.setAttributeAt(UI, name,tag.getNameLocation());
	}

	private static final String UI = "ui";
	
	private static final String[] _contexts  = {"var"};
	
	private static final TagDescriptor[] _tags = TagDescriptor.parseAll(UI, "name");
}
