/*
 * Turns @return and @returns tags on a config, method or property into a Return child of the
 * active element. In the plain form, process creates one Return, fills it from the tag, makes it
 * active and pushes the "return" context, so that following "." tags nest under it. exitContext
 * later restores the parent. When the first text line begins with "return." followed by a path,
 * extractNamePath moves that path into the tag name, and createNamePath builds property nodes
 * under the Return. If no Return exists yet, an unpopulated one is created first.
 */
package com.sencha.doxi.tags;

import com.sencha.core.util.Strings;
import com.sencha.doxi.Block;
import com.sencha.doxi.Builder;
import com.sencha.doxi.Tag;
import com.sencha.doxi.message.Message;
import com.sencha.doxi.model.Document;
import com.sencha.doxi.model.Location;
import com.sencha.doxi.model.Node;
import com.sencha.doxi.model.Return;
import com.sencha.doxi.processor.DefaultProcessor;
import com.sencha.doxi.processor.TagDescriptor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handles the @return/@returns tag.
 */
public class ReturnTag extends DefaultProcessor<Return, Node>
{
	//------------
	// Overrides
	//------------

	/*
	 * Restores the parent of the return node as the active element.
	 */
	@Override
	public void exitContext(Return node)
    {
		// Undoes the setActiveElement done in process, so later tags bind to the owner again
		// instead of the Return.
		if(node != null) setActiveElement(node.getParentNode());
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
     * Accepts <code>@return type text</code>.
     * Also accepts <code>@return.member type text</code>.
     */
	@Override
    public TagDescriptor[] getTags()
    {
	    return _tags;
    }

	/*
	 * Declares @return/return block
	 */
	@Override
	public void init(Builder builder)
	{
		super.init(builder);
		// The "return" context accepts "." tags, which SubParamTag handles as nested members of
		// the return value.
		builder.registerContext("return",null).addValidTags(".");	}

	/*
	 * Process @return tag.  
	 */
	@Override
	public void process(Tag tag)
	{
		Builder  builder = getBuilder();
		Document doc = getDocument( );
		Node 	 owner = getActiveElement( );
		// Looked up before parsing because both branches need it: the plain form rejects a second
		// Return, and the path form reuses an existing one.
		Return returnNode = (Return) owner.getFirstChildByTagName("return");
		// extractNamePath only changes the tag when it returns true, so the plain branch still
		// sees the original type and text.
		if(!extractNamePath(tag)) {
			if(returnNode != null) {
				// A second plain @return is reported and dropped; the first Return keeps its
				// content.
				log(tag,Message.ReturnTagDuplicated);
				return;
			}
			// populate return document
			returnNode = doc.createElementType(Return.class, "return", tag);
			builder.populateNode(returnNode,tag);
			owner.appendChild(returnNode);
			setActiveElement(returnNode);
			// push the return context so nested "." tags are bound to the return node
			pushContext("return",returnNode);
		}
		else {
			if(returnNode == null) { 
				// This Return gets no type or text. A plain @return that comes after "@return.a"
				// on the same owner is therefore rejected as a duplicate.
				returnNode = doc.createElementType(Return.class, "return", tag);
				owner.appendChild(returnNode);
			}			
			createNamePath(tag,returnNode);	
		}
	}
		
	//---------------------------------
	// Implentation methods
	//---------------------------------
	
	/*
	 * Creates the chain of property nodes under the return node for a name path
	 * of the form <member>[.member]. Intermediate properties are created as needed;
	 * the last one is populated from the tag. A duplicated last member is logged.
	 */
	private void createNamePath(Tag tag, Return owner)
    {
		Document doc = getDocument( );
		String name = tag.getName( );
		Location location = tag.getNameLocation( );

		String tagName = "property";
		// Splits on a literal dot. For "a.b.c", depth is 3: the loop walks "a" and "b", and "c" is
		// handled after it as the leaf.
		String[] parts = name.split("\\.");
		int depth = parts.length;
		Node node = owner,child;
		boolean duplicated = true;
		// The location moves forward segment by segment below; this saved column is written back
		// before any message is logged.
		int column = location.getSourceColumn(); 
		// With the name at column 10, "a.b" handles "a" at 10, then advances 2 (length plus the
		// dot) so "b" sits at 12.
		for (int i = 0; i < depth-1; i++) {
			// Intermediate segments that already exist are reused and never counted as duplicates,
			// so "@return.a.b" and "@return.a.c" share one property "a".
			child = node.getFirstChildByTagAndName(tagName, parts[i]);
			if(child == null) {
				// Intermediate properties carry only a name attribute; they get no type or text
				// from the tag.
				child = doc.createElement(tagName,location);
				child.setAttributeAt("name",parts[i],location);
				node.appendChild(child);
			}
			// slide to next column and set namepath tag to property for any subsequent part in name
			location.advanceColumn(parts[i].length() + 1);
			tagName = "property";
			node = child;
		}
		// Only a newly created leaf is populated from the tag. An existing leaf keeps its content,
		// and duplicated stays true.
		child =  node.getFirstChildByTagAndName(tagName, parts[depth-1]);
		if(child == null) { 
			child = doc.createElement(tagName,location);
			getBuilder().populateNode(child,tag);
			child.setName(parts[depth-1]);
			node.appendChild(child);
			duplicated = false;
		}
		location.setSourceColumn(column);
		// Reported at the start of the path with the whole dotted name quoted.
		if(duplicated) log(location,Message.ReturnMemberDuplicated,"\"{0}\"",name);
    }
	
	// extract name
	private boolean extractNamePath(Tag tag)
    {
	    // Only the first line of the first text block can hold a member path.
	    Block  block = tag.getFirstBlock();
	    // A tag with no text cannot carry a path, so it is treated as a plain @return.
	    if(block == null) return false;
	    
	    // extract name path
	    String line = block.getLine(0);
		Matcher nameMatch = _nameRe.matcher(line);
		// lookingAt anchors the match at the line start. For "return.a.b string the value", group
		// 1 is "a.b" and group 2 is "string the value". A line starting with "returns." does not
		// match.
		if(!nameMatch.lookingAt()) return false;
		
		String prop = nameMatch.group(1);
		String text = nameMatch.group(2);

	    // remove the name from the first text block
		
		Location location = new Location(block);
		// A one-line block is removed outright; otherwise only its first line is dropped and the
		// remaining lines stay as text.
		if(block.getLineCount() == 1) tag.removeBlock(0);
		else block.skipFirstLine(); 
		
		// if a text block adjust line and start a new block
		
		if(!Strings.empty(text)) {
			// The location is moved to where group 2 starts for the new block, then moved back so
			// the name offset below is measured from the same point.
			int start = nameMatch.start(2);
			location.advanceColumn(start);
			block = new Block(location, tag.getComment(), new String[]{text}, 0, 1);
			location.advanceColumn(-start); 
			tag.addBlock(0, block);
		}
		
		// set the name path as the tag name
		location.advanceColumn(nameMatch.start(1));
		tag.setName( prop );
		tag.setNameLocation( location );
	    return true;
    }

	// Tag descriptors
    public static final TagDescriptor TAG = TagDescriptor.parse("return","type?,text?");
    public static final TagDescriptor TAG2 = TagDescriptor.parse("returns","type?,text?");

	/**
	 * The return tags are only valid inside these three contexts.
	 */
	private static final String[] _contexts = 
		{
		  "config"
		, "method"
		, "property"
		};

	/**
	 * Group 1 is the path with no whitespace; group 2 is the rest of the line and may be empty.
	 * MULTILINE lets ^ and $ match at line breaks.
	 */
	private static final Pattern _nameRe = Pattern.compile("^return\\.([^\\s]+)\\s*(.*)$", Pattern.MULTILINE);
	private static final TagDescriptor[] _tags  =  {ReturnTag.TAG, ReturnTag.TAG2};

}
