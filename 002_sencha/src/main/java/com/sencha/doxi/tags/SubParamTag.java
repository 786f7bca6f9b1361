/*
 * Builds a chain of processors for nested members: "." inside param and property contexts, ".."
 * inside ".", and so on. process adds a Property, filled from the tag, to the active element,
 * makes it active and pushes its own tag name as a context. That lets the next level down attach
 * to it. exitContext returns to the parent. Each instance holds its own tag and contexts, because
 * every level differs.
 */
package com.sencha.doxi.tags;

import com.sencha.doxi.Builder;
import com.sencha.doxi.Tag;
import com.sencha.doxi.model.Document;
import com.sencha.doxi.model.Node;
import com.sencha.doxi.model.Property;
import com.sencha.doxi.processor.DefaultProcessor;
import com.sencha.doxi.processor.TagDescriptor;

/**
 * Sets up the context for nested parameter members declared with "." tags.
 */
public class SubParamTag extends DefaultProcessor<Property,Node>
{	
//------------
// Overrides
//------------

	/*
	 * Creates the first level "." tag processor.
	 */
	public SubParamTag()
	{
		// The first level accepts "." inside the "param" and "property" contexts.
		this(TAGNAME,"param","property");
	}

	/*
	 * Restores the parent of the property as the active element.
	 */
	@Override
    public void exitContext(Property property)
    {
   		setActiveElement(property.getParentNode());
    }
		
	/*
	 * Returns the array of contexts that the tag applies to.
	 */
	@Override
    public String[] getContexts()
    {
	    return _contexts;
    }

    /*
     * Accepts <code>@. [type] name text</code>.
     */
	@Override
    public TagDescriptor[] getTags()
    {
	    return _tags;
    }
	
	/*
	 * Registers the context for this tag and, while the tag name is
	 * shorter than 20 characters, a processor for the next nesting
	 * level (the tag name with one more ".").
	 */
	@Override
	public void init(Builder builder)
	{
		super.init(builder);
		String tagName  = _tags[0].tagName;
		builder.registerContext(tagName,null);
		// "." registers ".." valid in context ".", ".." registers "...", and so on. A tag of
		// length 19 registers a 20-dot tag, which stops the chain, so nesting is limited to 20
		// levels.
		if(tagName.length() < 20) builder.register(new SubParamTag(tagName+".",tagName));
	}

	/*
	 * Process a nested member tag, adding a property to the active element.
	 */
	@Override
	public void process(Tag tag)
	{
		Builder builder  = getBuilder();
		// The context pushed is this processor's own tag name, which is exactly the context the
		// next deeper level was registered for.
		String tagName  = _tags[0].tagName;
		Document doc = getDocument( );
		// Nested members are always "property" elements, even under a param.
		Property param = doc.createElementType(Property.class,"property",tag);
		builder.populateNode(param,tag);
		Node node = getActiveElement( );
		node.appendChild(param);
		setActiveElement(param);	
		// push this tag's context so deeper nested tags are bound to the new property
		pushContext(tagName,param);
	}

	//---------------------------------
	// Implentation methods
	//---------------------------------
	
	private SubParamTag(String tag, String ... contexts)
	{
		// Instance fields rather than static arrays, because each nesting level has its own tag
		// and parent context.
		_contexts = contexts;
		_tags = TagDescriptor.parseAll(tag ,"type?,name=,text?");
	}
	
	private final String[] _contexts;
	private final TagDescriptor[] _tags;
	
	public static final String TAGNAME = ".";
}
