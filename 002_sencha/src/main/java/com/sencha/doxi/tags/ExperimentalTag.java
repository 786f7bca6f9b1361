/*
 * Reads an @experimental tag's optional name as a version and its optional text as a message. It
 * stores each as its own attribute on the active class, method, property or config element.
 */
package com.sencha.doxi.tags;

import com.sencha.core.util.Strings;
import com.sencha.doxi.Tag;
import com.sencha.doxi.message.Message;
import com.sencha.doxi.model.Node;
import com.sencha.doxi.processor.DefaultProcessor;
import com.sencha.doxi.processor.TagDescriptor;

public class ExperimentalTag extends DefaultProcessor {

	@Override
	public String[] getContexts() {
		return _contexts;
	}

	@Override
	public TagDescriptor[] getTags() {
		return _tags;
	}

	@Override
	public void process(Tag tag) {
		Node node = getActiveElement();
		String experimentalversion = tag.getName();
		String experimentalmessage = tag.getText();

		// The two parts are checked independently. A missing version logs a message but the text
		// is still stored, and the reverse also holds. A bare "@experimental" logs both messages
		// and sets neither attribute.
		if (Strings.empty(experimentalversion)) {
			log(tag, Message.ExperimentalMissingVersion);
		} else {
			node.setAttributeAt(EXPERIMENTALVERSION, experimentalversion, tag);
		}

		if (Strings.empty(experimentalmessage)) {
			log(tag, Message.ExperimentalMissingMessage);
		} else {
			node.setAttributeAt(EXPERIMENTALMESSAGE, experimentalmessage, tag);
		}
	}

	private static final String EXPERIMENTALMESSAGE = "experimentalMessage";
	private static final String EXPERIMENTALVERSION = "experimentalVersion";
	private static final String[] _contexts = { "class", "method", "property", "config" };
	private static final TagDescriptor[] _tags = TagDescriptor.parseAll("experimental", "name?,text?");
}
