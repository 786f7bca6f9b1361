/*
 * Handles @constructor. In a class context it creates a Method named "constructor", appends it to
 * the class's methods, makes it active and pushes a "method" context. In a method context it only
 * marks the existing method. Both paths set the constructor attribute to true.
 */
package com.sencha.doxi.tags;

import com.sencha.doxi.Tag;
import com.sencha.doxi.model.ClassDef;
import com.sencha.doxi.model.Document;
import com.sencha.doxi.model.Method;
import com.sencha.doxi.model.Node;
import com.sencha.doxi.processor.DefaultProcessor;
import com.sencha.doxi.processor.TagDescriptor;

public class ConstructorTag extends DefaultProcessor<Method,Method> {
	public static final TagDescriptor TAG = TagDescriptor.parse("constructor","text?");

	public String[] getContexts () {return _contexts;}
	public TagDescriptor[] getTags () {return _tags;}

	@Override public void exitContext (Method method) {
		// When the method context closes, the active element returns to the enclosing ClassDef, so
		// later tags attach to the class again.
		setActiveElement(method.up(ClassDef.class));
	}

	public void process (Tag tag) {
		Node node = getActiveElement();
		if (node instanceof ClassDef) {
			ClassDef classDef = (ClassDef)node;
			Document document = getDocument();
			Method method = document.createElementType(Method.class,"method",tag);
			getBuilder().populateNode(method,tag);
			method.setName(CONSTRUCTOR);
			setActiveElement(method);
			classDef.getMethods().appendChild(method);
			pushContext("method",method);
			node = method;
		}
		// Reached on both paths. The node here is either the new constructor method or the method
		// that was already active.
		node.setAttributeAt(CONSTRUCTOR,true,tag);
	}

	private static final String CONSTRUCTOR = "constructor";
	private static final String[] _contexts = {"class","method"};
	private static final TagDescriptor[] _tags = {TAG};
}
