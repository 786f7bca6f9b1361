/*
 * Handles @typedef, which needs a name and may have text. The TypeDef, filled from the whole tag
 * text, becomes the active element. It is appended to the class's methods when the current scope
 * is a class, otherwise to the scope itself. The "typedef" context is then pushed, so @property
 * tags that follow describe its members.
 */
package com.sencha.doxi.tags;

import com.sencha.doxi.Builder;
import com.sencha.doxi.Tag;
import com.sencha.doxi.model.ClassDef;
import com.sencha.doxi.model.Document;
import com.sencha.doxi.model.Node;
import com.sencha.doxi.model.TypeDef;
import com.sencha.doxi.processor.RootProcessor;
import com.sencha.doxi.processor.TagDescriptor;

/**
 * Handles the @typedef tag. 
 */
public class TypeDefTag extends RootProcessor<TypeDef,Node>
{

//------------
// Overrides
//------------

	/*
	 * Accepts <code>@typedef name text</code>.
	 */
	@Override
	public TagDescriptor[] getTags()
	{
	    return _tags;
	}

	/*
	 * Declare typedef context with supporting property tag
	 */
	@Override
	public void init(Builder builder)
	{
		super.init(builder);
		// Only @property is declared valid inside a typedef.
		builder.registerContext("typedef",null)
		.addValidTag("property");
	}

	/*
	 * Process typedef tag, adding it to the methods of the current class or to the current scope
	 */
	@Override
	public void process(Tag tag)
	{
		Document doc = getDocument( );
		TypeDef def = doc.createElementType(TypeDef.class, "typedef", tag);
		getBuilder().populateAllText(def,tag);
		// The active element becomes the typedef, but its container is taken from getCurrentScope.
		setActiveElement(def);
		Node container = getCurrentScope( );
		if(container instanceof ClassDef) {
			ClassDef classdef = (ClassDef) container;
			// Typedefs in a class share the methods collection rather than having a list of their
			// own.
			container = classdef.getMethods();
		}
		container.appendChild(def);
		// Only the context name is pushed, without the element, unlike processors that pass the
		// node to pushContext.
		pushContext("typedef");
	}
		
	//--------------
	// Tag descriptors
	//--------------

	private static final TagDescriptor[] _tags = TagDescriptor.parseAll("typedef", "name,text?");
	
}
