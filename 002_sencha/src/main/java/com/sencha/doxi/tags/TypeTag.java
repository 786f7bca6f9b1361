/*
 * Sets the "type" attribute of the active property from @type. The value comes from the tag's type
 * field, or from its name field in the shorthand "@type name". With neither,
 * TagMissingRequiredType is logged; with both, TagDoesNotAcceptName is logged. A type already set
 * by the property tag is kept. Equal values (ignoring case) pass silently; different ones log
 * TypeTagConflictsWithPropertyTag.
 */
package com.sencha.doxi.tags;

import com.sencha.core.util.Strings;
import com.sencha.doxi.Tag;
import com.sencha.doxi.message.Message;
import com.sencha.doxi.model.Location;
import com.sencha.doxi.model.Node;
import com.sencha.doxi.processor.DefaultProcessor;
import com.sencha.doxi.processor.TagDescriptor;

/**
 * Handles the @type tag. 
 * 
 */
public class TypeTag extends DefaultProcessor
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
     * Accepts <code>@type type</code>.
     */
	@Override
    public TagDescriptor[] getTags()
    {
	    return _tags;
    }

	/*
	 * Process @type tag.  
	 */
	@Override
	public void process(Tag tag)
	{
	    Node node = getActiveElement();
	    // This is the type the property may already carry from its declaring tag; it is read
	    // before any change.
	    String nodeType = node.getAttributeAs( String.class,TYPE );
	    String value = tag.getType();
	    Location location = tag.getTypeLocation();
	    
	    if(Strings.empty(value)) {
	    	value = tag.getName();// for support for short handed formed @type name
	    	// The location follows the source of the value, so messages point at the name when the
	    	// shorthand is used.
	    	location = tag.getNameLocation();
	    	if(Strings.empty(value)) {
	    		log(tag,Message.TagMissingRequiredType);
	    		return;
	    	}
	    }
	    else if (!Strings.empty(tag.getName())) {
	    	// Giving both a type and a name is rejected, and the attribute is left unchanged.
	    	log(tag,Message.TagDoesNotAcceptName);
	    	return;
	    }
	    // currently property can already have a type so we will only set if the property has not been set yet
	    if(Strings.empty(nodeType)) node.setAttributeAt(TYPE,value,location);
	    else if (!nodeType.equalsIgnoreCase(value)) log(tag,Message.TypeTagConflictsWithPropertyTag);
	}

	/**
	 * Both parts are optional so that process can choose between them and report the missing or
	 * extra one itself.
	 */
	public static final TagDescriptor TAG = TagDescriptor.parse("type", "type?,name?");
	private static final String TYPE = "type";
    
	private static final String[] _contexts  = {"property"};
	private static final TagDescriptor[] _tags   = {TypeTag.TAG};
}
