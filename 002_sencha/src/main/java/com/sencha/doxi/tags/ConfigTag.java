/*
 * A PropertyTag variant for @config and its short form @cfg. Members are placed in the class's
 * configs container instead of the property one, under the "config" context.
 */
package com.sencha.doxi.tags;

import com.sencha.doxi.Builder;
import com.sencha.doxi.model.ClassDef;
import com.sencha.doxi.model.Node;
import com.sencha.doxi.processor.TagDescriptor;

public class ConfigTag extends PropertyTag {
	public static final TagDescriptor TAG = TagDescriptor.parse("config","type?,name=?,text?");
	public static final TagDescriptor TAG2 = TagDescriptor.parse("cfg","type?,name=?,text?");

	public TagDescriptor[] getTags () {return _tags;}

	public void init (Builder builder) {
		super.init(builder);
		// Registers the "config" context and allows both spellings inside it.
		builder.registerContext("config",null).addValidTags(TAG.tagName,TAG2.tagName);
	}

	/**
	 * Either spelling is accepted, ignoring case. Anything else falls back to PropertyTag's own
	 * test.
	 */
	@Override public boolean isA (String tag) {
		if (TAG.tagName.equalsIgnoreCase(tag)) return true;
		if (TAG2.tagName.equalsIgnoreCase(tag)) return true;
		return super.isA(tag);
	}

	protected String getContextName () {return "config";}

	protected Node getMemberContainer (ClassDef cls, Node property) {
		return cls.getConfigs();
	}

	private static final TagDescriptor[] _tags = {TAG,TAG2};
}
