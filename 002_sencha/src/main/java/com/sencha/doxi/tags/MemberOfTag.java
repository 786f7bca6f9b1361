/*
 * Lets a member comment name its owner through @member or @memberOf. process looks the owner up by
 * name in the global namespace, falling back to the document's pending-members holder. It then
 * enters that owner as scope, with the name and its location as scope data. postProcess leaves
 * that scope, and exitScope stamps a "member" attribute on the active element only when the
 * element sits under the pending-members holder.
 */
package com.sencha.doxi.tags;

import com.sencha.core.util.Arrays;
import com.sencha.core.util.Pair;
import com.sencha.doxi.Tag;
import com.sencha.doxi.message.Message;
import com.sencha.doxi.model.Document;
import com.sencha.doxi.model.Location;
import com.sencha.doxi.model.Namespace;
import com.sencha.doxi.model.Node;
import com.sencha.doxi.processor.DefaultProcessor;
import com.sencha.doxi.processor.PostProcessor;
import com.sencha.doxi.processor.TagDescriptor;

public class MemberOfTag extends DefaultProcessor<Object, Pair<String, Location>> implements PostProcessor {

	public static final TagDescriptor TAG = TagDescriptor.parse("member", "type?,name?");
	public static final TagDescriptor TAG2 = TagDescriptor.parse("memberOf", "type?,name?");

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
		Document doc = getDocument();
		Namespace global = doc.getGlobal();
		String name = tag.getName();
		Location src = tag.getNameLocation();

		// When the name slot is empty, the type slot supplies the name and location. When both
		// slots are filled, name is cleared, so the error below is logged and no scope is entered.
		if (name == null) {
			name = tag.getType();
			src = tag.getTypeLocation();
		} else if (tag.getType() != null) {
			name = null;
		}

		if (name == null) {
			log(tag, Message.MemberMustSpecifyTypeOrName);
		} else {
			// An owner not found in the global namespace falls back to the pending-members holder.
			Node owner = global.getByName(name);
			if (owner == null) {
				owner = getDocument().getPendingMembers();
			}

			getBuilder().enterScope(owner, Pair.create(name, src));
		}
	}

	@Override
	public void exitScope(Pair<String, Location> data) {
		Node node = getBuilder().getActiveElement();
		// Only elements whose grandparent is the pending-members holder are stamped. Members
		// placed under an owner that was found keep no "member" attribute.
		if (node.getParentNode().getParentNode() == getDocument().getPendingMembers()) {
			node.setAttributeAt("member", data.getLeft(), data.getRight());
		}
	}

	@Override
	public void postProcess() {
		// This closes the scope opened by enterScope in process.
		getBuilder().exitScope();
	}

	private static final String[] _contexts = Arrays.of("method", "property", "config", "event", "var", "sass-mixin");
	private static final TagDescriptor[] _tags = { TAG, TAG2 };
}	// class MemberOfTag
