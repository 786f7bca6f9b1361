/*
 * Sets the "static" attribute to true on the active class, method or property whenever @static
 * appears. The tag takes no arguments and cannot set the flag to false.
 */
package com.sencha.doxi.tags;

import com.sencha.doxi.Tag;
import com.sencha.doxi.model.Node;
import com.sencha.doxi.processor.DefaultProcessor;
import com.sencha.doxi.processor.TagDescriptor;

/*
 * Handles the @static tag.
 */
public class StaticTag  extends DefaultProcessor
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
     * Accepts <code>@static</code>.
     */
	@Override
    public TagDescriptor[] getTags()
    {
	    return _tags;
    }

	/*
	 * Apply when @static tag is present
	 */
	@Override
	public void process(Tag tag)
	{
		Node node = getActiveElement();
		// Unconditional; a repeated @static just writes the same value again.
		node.setAttributeAt("static", true,tag);
	}

	/**
	 * The empty spec means the tag accepts no type, name or text.
	 */
	public static final TagDescriptor TAG = TagDescriptor.parse("static", "");
	
	private static final String[] _contexts = 
	{
	     "class"
	   , "method"
	   , "property"
	};
	private static final TagDescriptor[] _tags = {StaticTag.TAG};
}
