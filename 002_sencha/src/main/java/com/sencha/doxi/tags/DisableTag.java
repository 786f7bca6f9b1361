/*
 * Handles the @disable tag on class, config, method, event, property and sass-mixin comments. It
 * splits the tag's type text on commas and checks each trimmed piece against the builder's message
 * manager. Only when every piece is a known message identifier does it append the whole value to
 * the active element's "disable" attribute.
 */
package com.sencha.doxi.tags;

import com.sencha.core.diagnostic.MessageInfo;
import com.sencha.core.diagnostic.MessageManager;
import com.sencha.core.util.Strings;
import com.sencha.doxi.Builder;
import com.sencha.doxi.Tag;
import com.sencha.doxi.message.Message;
import com.sencha.doxi.model.Node;
import com.sencha.doxi.processor.DefaultProcessor;
import com.sencha.doxi.processor.TagDescriptor;

public class DisableTag extends DefaultProcessor {

	public static final TagDescriptor TAG = TagDescriptor.parse("disable", "type?");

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
		Builder builder = getBuilder();
		MessageManager manager = builder.getMessageManager();
		Node owner = getActiveElement();
		String value = tag.getType();
		String[] parts = Strings.split(value, ",");
		for (String part : parts) {
			part = part.trim();
			MessageInfo info = manager.getMessage(part);
			// The first unknown identifier logs an error and returns before anything is appended.
			// For example, "A, Bad" logs "Bad" and drops "A" as well.
			if (info == null) {
				log(tag, Message.InvalidMessageIdentifier, "{0}", part);
				return;
			}
		}
		// The original untrimmed, comma-joined value is stored, not the trimmed pieces.
		appendAttribute(owner, "disable", value, tag);
	}

	private static final String[] _contexts = { "class", "config", "method", "event", "property", "sass-mixin" };
	private static final TagDescriptor[] _tags = { TAG };
}
