/*
 * Handles @accessor on properties and configs, mapping its optional word onto the accessor
 * attribute. No word means true, and an unknown word is logged as InvalidAccessorValue without
 * setting anything.
 */
package com.sencha.doxi.tags;

import com.sencha.core.util.Strings;
import com.sencha.doxi.Tag;
import com.sencha.doxi.message.Message;
import com.sencha.doxi.model.Node;
import com.sencha.doxi.processor.DefaultProcessor;
import com.sencha.doxi.processor.TagDescriptor;

import java.util.HashMap;
import java.util.Map;

public class AccessorTag extends DefaultProcessor {
	public static final String PROPERTY_NAME = "accessor";
	public static final TagDescriptor TAG = TagDescriptor.parse("accessor","name?");

	public String[] getContexts () {return _contexts;}
	public TagDescriptor[] getTags () {return _tags;}

	public void process (Tag tag) {
		Node node = getActiveElement();

		String name = tag.getName();
		Object value = Boolean.TRUE;

		if (!Strings.empty(name)) {
			// The exact key is tried first, then the lowercased one. So "RW" gives TRUE and "Get"
			// gives "r".
			value = _valueMap.get(name);
			if (value == null) value = _valueMap.get(name.toLowerCase());
		}
		if (value == null) {
			log(tag.getNameLocation(),Message.InvalidAccessorValue,"\"{0}\"",name);
		} else {
			node.setAttributeAt(PROPERTY_NAME,value,tag);
		}
	}

	/**
	 * "true" and "rw" both give Boolean TRUE, "false" gives FALSE, and read-only or write-only are
	 * kept as the strings "r" and "w".
	 */
	private static final Map<String,Object> _valueMap = new HashMap<String,Object>() {{
		put("false",Boolean.FALSE);
		put("true",Boolean.TRUE);
		put("r","r");
		put("rw",Boolean.TRUE);
		put("w","w");
		put("get","r"); // alias for [r]ead
		put("set","w"); // alias for [w]rite
	}};
	private static final String[] _contexts = {"property","config"};
	private static final TagDescriptor[] _tags = {TAG};
}
