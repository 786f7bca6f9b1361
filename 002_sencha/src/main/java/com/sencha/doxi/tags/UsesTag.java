/*
 * Records the classes named by @uses or @use in the "uses" attribute of the active class.
 * appendAttribute adds each tag to that attribute, so repeated tags build it up. Outside a class,
 * UsesOnlyValidForClasses is logged. Auto-detection runs in order: beginAutoDetection starts
 * tracking "uses" on the class, processAutoDetection handles each detected use, and
 * validateAutoDetection finishes with the message for a declared use that has no match.
 */
package com.sencha.doxi.tags;

import com.sencha.doxi.Tag;
import com.sencha.doxi.message.Message;
import com.sencha.doxi.model.ClassDef;
import com.sencha.doxi.model.Node;
import com.sencha.doxi.processor.AutoDetector;
import com.sencha.doxi.processor.DefaultProcessor;
import com.sencha.doxi.processor.TagDescriptor;

/**
 * 
 * <code>@uses</code> indicates that the class has internal calls to external classes.
  */
public class UsesTag extends DefaultProcessor  implements AutoDetector
{
	//------------
	// Overrides
    //------------

	/*
	 * Returns the array of contexts within which the tag applies (classes only).
	 */
	@Override
    public String[] getContexts()
    {
	    return _contexts;
    }

	/*
     * Accepts <code>@uses name</code>.
     * Also accepts <code>@use name</code>.
     */
	@Override
    public TagDescriptor[] getTags()
    {
	    return _tags;
    }

	/*
	 * Process @uses tag.
	 */
	@Override
	public void process(Tag tag)
	{
		Node scope = getActiveElement( );
    	// Any non-class active element, including none, falls through to the error message.
    	if(scope != null && scope instanceof ClassDef) {
    		appendAttribute(scope,"uses",tag.getName( ), tag.getNameLocation( ));
		}
		else log(tag,Message.UsesOnlyValidForClasses);
	}
	
	//---------------------------------
	// AutoDetector methods
	//---------------------------------
	
	@Override
	public void beginAutoDetection( )
	{
		// The base class's setup runs first, before the "uses" tracking is started.
		super.beginAutoDetection( );
		Node node = getActiveElement( );
		// Starts detection for the "uses" attribute on the active class, before any detected tags
		// are handled.
		autoBegin(node,"uses");
	}

	@Override
    public void processAutoDetection(Tag tag)
    {
		Node node = getActiveElement( );
		// Hands each detected use to autoAdd, with the message to log when it was not declared.
		autoAdd(tag,node,"uses",Message.DetectedUsesNotDocumented);
    }
	
	@Override
    public void validateAutoDetection()
    {
		Node node = getActiveElement( );
		// Ends the pass after every detected tag has been processed, passing the message for a
		// declared use with no detected match.
		autoFinish(node,Message.DeclaredUsesHasNoMatch);
    }

	// Define tag descriptors
	public static final TagDescriptor  TAG = 
			TagDescriptor.parse("uses", "name");
	public static final TagDescriptor  TAG2 = 
			TagDescriptor.parse("use", "name");

	private static final String[] _contexts   = {"class"};
	
	private static final TagDescriptor[] _tags =
	{
		  UsesTag.TAG
	    , UsesTag.TAG2
	};
 }
