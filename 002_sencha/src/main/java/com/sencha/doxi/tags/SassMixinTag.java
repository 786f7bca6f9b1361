/*
 * Turns @sass-mixin into a Method element filled from the whole tag text. process attaches it to
 * the document, marks it active, tags it with a temporary "src" attribute and pushes the
 * "sass-mixin" context, which is registered with no valid subordinate tags. When that context
 * exits, exitContext appends the method to the class's sass-mixin list, or to the current scope if
 * that is not a class. It also removes "src" and reports a missing name. In auto-detection only
 * the context is pushed, and no element is built.
 */
package com.sencha.doxi.tags;

import com.sencha.core.util.Strings;
import com.sencha.doxi.Builder;
import com.sencha.doxi.Tag;
import com.sencha.doxi.message.Message;
import com.sencha.doxi.model.ClassDef;
import com.sencha.doxi.model.Document;
import com.sencha.doxi.model.Location;
import com.sencha.doxi.model.Method;
import com.sencha.doxi.model.Node;
import com.sencha.doxi.processor.AutoDetector;
import com.sencha.doxi.processor.RootProcessor;
import com.sencha.doxi.processor.TagDescriptor;

/**
 * Handles the @sass-mixin tag. 
 * 
 */
public class SassMixinTag extends RootProcessor<Method,Node> implements AutoDetector
{
	//------------
	// Overrides
	//------------

	@Override
    public void exitContext(Method method)
    {
    	// Nothing is added when the context was entered without an element, as in auto-detection.
    	if(method == null) return;
    	
    	// add the mixin to the sass mixins of the current class, or to the current scope
    	
    	Node container = getCurrentScope( );
    	if(container instanceof ClassDef) {
    		ClassDef def = (ClassDef) container;
    		// Inside a class, mixins go to the class's dedicated sass-mixin collection; any other
    		// scope receives the method directly.
    		container = def.getSassMixins( );
    	}
    	
    	// drop the temporary src attribute and require a name
    	
    	Location location = method.getAttributeLocation("src");
    	method.removeAttribute("src");
    	if(Strings.empty(method.getName())) log(location,Message.TagMissingRequiredName);
    	// The method is added even when it has no name, after the problem has been logged.
    	container.appendChild(method);
    }
    
	/*
     * Accepts <code>@sass-mixin name text</code>.
     */
	@Override
    public TagDescriptor[] getTags()
    {
	    return _tags;
    }
	
	/*
	 * Declare sass-mixin context with no valid subordinate tags
	 */
	@Override
	public void init(Builder builder)
	{
		super.init(builder);
		builder.registerContext("sass-mixin", null);
	}

	/*
	 * Process @sass-mixin tag.
	 */
	@Override
	public void process(Tag tag)
	{
		Document doc = getDocument( );
		// The element is created with the tag name "method", the same as ordinary methods.
		Method method = doc.createElementType(Method.class, "method", tag);
		getBuilder().populateAllText(method,tag);
		setActiveElement(method);
		// The method stays under the document until the context exits, when exitContext appends it
		// to its real container.
		doc.appendChild(method);
		// Temporary marker; exitContext reads its location and then removes it.
		method.setAttributeAt("src",2,tag);
		pushContext("sass-mixin",method);
	}

	//---------------------------------
	// AutoDetector methods
	//---------------------------------
	
	/*
	 * In autodetection mode only the sass-mixin context is pushed
	 */
	@Override
    public void processAutoDetection(Tag tag)
    {
		Builder builder = getBuilder();
		// Only the context name is pushed, so no Method is created or appended during
		// auto-detection.
		builder.pushContext("sass-mixin");
    }

	// Tag descriptors
    public static final TagDescriptor TAG = TagDescriptor.parse("sass-mixin","name?,text?");

	private static final TagDescriptor[] _tags  =  {SassMixinTag.TAG};
}
