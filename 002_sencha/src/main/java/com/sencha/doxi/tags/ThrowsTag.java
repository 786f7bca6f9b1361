/*
 * Adds an "exception" element, filled from the tag's optional type and text, to the active method
 * for each @throws or @exception. Several may be declared, and no duplicate check is made.
 */
package com.sencha.doxi.tags;

import com.sencha.doxi.Tag;
import com.sencha.doxi.model.Document;
import com.sencha.doxi.model.ExceptionDef;
import com.sencha.doxi.model.Node;
import com.sencha.doxi.processor.DefaultProcessor;
import com.sencha.doxi.processor.TagDescriptor;

/**
 * Handles the @throws/@exception tag.
 */
public class ThrowsTag extends DefaultProcessor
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
     * Accepts <code>@throws type text</code>.
     * Also accepts <code>@exception type text</code>.
     */
	@Override
    public TagDescriptor[] getTags()
    {
	    return _tags;
    }

	/*
	 * Process @throws tag.  
	 */
	@Override
	public void process(Tag tag)
	{
		Document doc = getDocument( );
		// A new element is created on every call, so two @throws tags of the same type produce two
		// entries.
		ExceptionDef ex  = doc.createElementType(ExceptionDef.class, "exception", tag);
		getBuilder().populateNode(ex, tag);
		Node node = getActiveElement( );
		node.appendChild(ex);
	}
		
	private static final String[] _contexts = {"method"};
	/**
	 * The two tag names are interchangeable aliases with the same argument shape.
	 */
	private static final TagDescriptor[] _tags = TagDescriptor.parseAll(
			  "throws"    , "type?,text?"
			, "exception" , "type?,text?");
			
}
