/*
 * Sets "undocumented" to true on the active element for @undocumented, in class, method,
 * sass-mixin, property, config, event or var contexts. The tag takes no arguments.
 */
package com.sencha.doxi.tags;

import com.sencha.doxi.Tag;
import com.sencha.doxi.model.Node;
import com.sencha.doxi.processor.DefaultProcessor;
import com.sencha.doxi.processor.TagDescriptor;

/**
 * Handles the @undocumented tag, marking the active element as undocumented.
 */
public class UndocumentedTag extends DefaultProcessor
{
//------------
// Overrides
//------------

	/*
	 * Returns the array of contexts that the tag applies to.
	 */
	
	@Override
    public String[] getContexts()
    {
	    return _contexts;
    }


    
	/*
     * Accepts <code>@undocumented</code>.
     */
	@Override
    public TagDescriptor[] getTags()
    {
	    return _tags;
    }

	/*
	 * Process @undocumented tag.  We don't care what the
	 * name of this tag is because it doesn't have a name.
	 */
	@Override
	public void process(Tag tag)
	{
	    Node node = getActiveElement();
	    // Unconditional; the flag can only be set, never cleared, by this tag.
	    node.setAttributeAt(ATTR,true,tag);
	}

	/**
	 * Public so other code can refer to the same attribute name.
	 */
	public static final String ATTR = "undocumented";
	public static final TagDescriptor TAG = TagDescriptor.parse(ATTR, "");

	/**
	 * Seven contexts; the trailing comma is legal in a Java array initializer and adds no entry.
	 */
	private static final String[] _contexts = 
	{
	   "class", "method", "sass-mixin", "property", "config", "event", "var",
	};

	private static final TagDescriptor[] _tags = {UndocumentedTag.TAG};
}
