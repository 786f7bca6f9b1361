/*
 * Copies the word following @since into the "since" attribute of the active element, in any of
 * seven member and class contexts. An empty value logs TagMissingRequiredText and sets nothing.
 */
package com.sencha.doxi.tags;

import com.sencha.core.util.Strings;
import com.sencha.doxi.Tag;
import com.sencha.doxi.message.Message;
import com.sencha.doxi.model.Node;
import com.sencha.doxi.processor.DefaultProcessor;
import com.sencha.doxi.processor.TagDescriptor;

/**
 * Handles the @since tag, setting the since attribute on the active element.
 */
public class SinceTag extends DefaultProcessor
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
	    // Under the "name" descriptor, the version word is parsed into the tag's name field.
	    String since = tag.getName();
	    
	    // The attribute is stored at the name's own location, not the tag's.
	    if(Strings.empty(since)) log(tag,Message.TagMissingRequiredText);
	    else node.setAttributeAt(SINCE, since,tag.getNameLocation());
	}
	
	
	private static final String[] _contexts = { "class", "method", "sass-mixin", "property", "config", "event", "var" };
	/**
	 * With a single tag and spec pair, parseAll yields a one-element descriptor array.
	 */
	private static final TagDescriptor[] _tags = TagDescriptor.parseAll("since", "name");
	private static final String SINCE = "since";
}
