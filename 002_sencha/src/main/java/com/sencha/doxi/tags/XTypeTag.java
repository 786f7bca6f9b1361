/*
 * Handles @xtype as an alias tag: AliasTag does the processing, and transform adds the "widget."
 * prefix to the name, so "grid" is stored as "widget.grid".
 */
package com.sencha.doxi.tags;

import com.sencha.doxi.processor.TagDescriptor;

/**
 * xtype tag is an alias tag with name transformed to widget.<name>
 */
public class XTypeTag extends AliasTag
{
	//------------
	// Overrides
	//------------

    
	/*
     * Accepts <code>@xtype name</code>.
     */
	@Override
    public TagDescriptor[] getTags()
    {
	    return _tags;
    }

	/*
	 * for xtype prepend with widget to form name
	 */
	@Override
	protected String transform(String name)
	{
		// No check is made for an existing prefix, so "widget.grid" would become
		// "widget.widget.grid".
		return "widget."+ name; 
	}

	
	/**
	 * Empty, so no end-of-detection check runs for xtypes.
	 */
	@Override
    public void validateAutoDetection()
    {
    }

	public static final TagDescriptor TAG = TagDescriptor.parse("xtype", "name");
	private static final TagDescriptor[] _tags = {XTypeTag.TAG};
}
