/*
 * Reuses PropertyTag's processing for @var, changing only the tag, the context name and where the
 * member is stored. init adds a "var" context in which further @var tags are valid. isA makes the
 * processor also answer for the property tags PropertyTag accepts. getMemberContainer sends
 * members to the class's vars list instead of the container PropertyTag uses.
 */
package com.sencha.doxi.tags;

import com.sencha.doxi.Builder;
import com.sencha.doxi.model.ClassDef;
import com.sencha.doxi.model.Node;
import com.sencha.doxi.processor.TagDescriptor;

/**
 * Handles var tag which accepts a property block (controlled by PropertyTag) and
 * declares a node within the class vars section.
 * 
 */
public class VarTag extends PropertyTag
{
//------------
// Overrides
//------------

	/*
     * Accepts <code>@var</code>.
     */
	@Override
    public TagDescriptor[] getTags()
    {
	    return _tags;
    }

	/*
	 * Declares var context with var tags
	 */
	@Override
	public void init(Builder builder)
	{
		super.init(builder);
		// Registered after PropertyTag's own setup, so both contexts exist.
		builder.registerContext("var",null).addValidTags(TAG.tagName);
	}

	/*
	 * Accepts both property and var tags
	 */
	@Override
	public boolean isA(String tagName)
	{
		// The comparison ignores case; anything else is decided by PropertyTag.
		if(TAG.tagName.equalsIgnoreCase(tagName)) return true;
		return super.isA(tagName);
	}


	@Override
	protected String getContextName( )
	{
		// Used by PropertyTag in place of its own context name, so nested tags bind to "var".
		return "var";
	}

	@Override
	protected Node getMemberContainer(ClassDef clsdef, Node property)
    {
		// The property argument is ignored; every var goes to the class's vars list.
		return clsdef.getVars();
    }

    //---------------------------------
	// Attributes/property/processing
	//---------------------------------

	public static final TagDescriptor TAG = TagDescriptor.parse("var", "type?,name=,text?");
	private static final TagDescriptor[] _tags = {TAG};
	
}
