/*
 * Marks the active class as a singleton when @singleton appears. An optional word can switch it
 * off. In auto-detection, the detected tag is checked against the class's declared singleton state
 * instead of setting it.
 */
package com.sencha.doxi.tags;

import com.sencha.core.util.Strings;
import com.sencha.doxi.Tag;
import com.sencha.doxi.message.Message;
import com.sencha.doxi.model.Node;
import com.sencha.doxi.processor.AutoDetector;
import com.sencha.doxi.processor.DefaultProcessor;
import com.sencha.doxi.processor.TagDescriptor;

/**
 * Handles the @singleton tag. 
 * 
 */
public class SingletonTag extends DefaultProcessor implements AutoDetector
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
     * Accepts <code>@singleton name</code>.
     */
	@Override
    public TagDescriptor[] getTags()
    {
	    return _tags;
    }

	/*
	 * Process @singleton tag.  
	 */
	@Override
	public void process(Tag tag)
	{
	    Node node = getActiveElement();
	    // "true" is passed as the fallback when the tag carries no word.
	    String name = Strings.first(tag.getName(),"true");
	    
	    // Only "false" or "0" (any case) leave the attribute untouched; any other word, such as
	    // "yes", sets it to true. This method never writes false.
	    if(!"false".equalsIgnoreCase(name) && !"0".equalsIgnoreCase(name)) node.setAttributeAt("singleton",true,tag);
	}

	//---------------------------------
	// AutoDetector methods
	//---------------------------------
	
	@Override
    public void processAutoDetection(Tag tag)
    {
		// Passes the tag, the active class and the attribute name to checkAutoTrue, with the
		// message to use when the declared and detected states differ.
		checkAutoTrue(tag,getActiveElement(),"singleton",Message.DeclaredSingletonStateMismatch);
    }
	
	/**
	 * Empty: no check runs once auto-detection ends.
	 */
	@Override
    public void validateAutoDetection()
    {
    }

	public static final TagDescriptor TAG = TagDescriptor.parse("singleton", "name?");

	private static final String[] _contexts   = { "class" };
	private static final TagDescriptor[] _tags = {SingletonTag.TAG };
}
