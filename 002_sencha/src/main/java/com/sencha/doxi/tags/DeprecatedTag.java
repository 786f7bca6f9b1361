/*
 * Handles @deprecated on classes, members, events, vars and Sass mixins. It splits the tag into a
 * version, which must be dot-separated digits, and a message, and stores each as its own
 * attribute. A missing version and a missing message are each logged separately.
 */
package com.sencha.doxi.tags;

import com.sencha.core.util.Strings;
import com.sencha.doxi.Tag;
import com.sencha.doxi.message.Message;
import com.sencha.doxi.model.Node;
import com.sencha.doxi.processor.DefaultProcessor;
import com.sencha.doxi.processor.TagDescriptor;

import java.util.regex.Pattern;

public class DeprecatedTag extends DefaultProcessor {
	public static final TagDescriptor TAG = TagDescriptor.parse("deprecated","name?,text?");
	private static final String DEPRECATEDVERSION = "deprecatedVersion";
	private static final String DEPRECATEDMESSAGE = "deprecatedMessage";

	public String[] getContexts () {return _contexts;}
	public TagDescriptor[] getTags () {return _tags;}

	public void process (Tag tag) {
		Node node = getActiveElement();
		String deprecatedversion = tag.getName();
		String deprecatedmessage = Strings.first(tag.getText(),"");

		if (Strings.empty(deprecatedversion)) {
			log(tag,Message.DeprecatedMissingVersion);
		} else if (_versionRe.matcher(deprecatedversion).matches()) {
			node.setAttributeAt(DEPRECATEDVERSION,deprecatedversion,tag);
		} else {
			log(tag,Message.DeprecatedMissingVersion);
			deprecatedmessage = deprecatedversion + " " + deprecatedmessage;
		}
		// The message is checked on its own, so a tag with neither a version nor a message logs
		// both messages.
		if (Strings.empty(deprecatedmessage)) {
			log(tag,Message.DeprecatedMissingMessage);
		} else {
			node.setAttributeAt(DEPRECATEDMESSAGE,deprecatedmessage,tag);
		}
	}

	private static final String[] _contexts = {"class","method","sass-mixin","property","config","event","var"};
	private static final TagDescriptor[] _tags = TagDescriptor.parseAll("deprecated","name?,text?");
	/**
	 * Whole-string match of digits and dots: "5", "5.1" and "6.0.2" pass, while "v5" or "5." fail.
	 */
	private static final Pattern _versionRe = Pattern.compile("^\\d+(?:\\.\\d+)*$");
}
