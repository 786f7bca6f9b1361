/*
 * Opens a class from @class. An existing class of the same name under the global node is reused,
 * otherwise a new ClassDef is created. Its text is populated from the tag, and a new class is
 * appended to the global node. The class then becomes the active element, its scope is entered and
 * a "class" context is pushed, so later member tags attach to it.
 */
package com.sencha.doxi.tags;

import com.sencha.doxi.Builder;
import com.sencha.doxi.Tag;
import com.sencha.doxi.message.Message;
import com.sencha.doxi.model.ClassDef;
import com.sencha.doxi.model.Document;
import com.sencha.doxi.model.Global;
import com.sencha.doxi.model.Node;
import com.sencha.doxi.processor.AutoDetector;
import com.sencha.doxi.processor.RootProcessor;
import com.sencha.doxi.processor.TagDescriptor;

public class ClassTag extends RootProcessor<ClassDef,Node> implements AutoDetector {
	public static final TagDescriptor TAG = TagDescriptor.parse("class","name?,text?");

	public TagDescriptor[] getTags () {return _tags;}

	@Override public void init (Builder builder) {
		super.init(builder);
		// Registers the "class" context with no extra configuration, which pushContext relies on
		// below.
		builder.registerContext("class",null);
	}

	@Override public void process (Tag tag) {
		Document document = getDocument();
		Global global = document.getGlobal();
		// A second @class with the same name lands on the same ClassDef, so its text is merged
		// into the first rather than starting a duplicate.
		Node clsNode = global.getFirstChildByTagAndName("class", tag.getName());
		ClassDef cls;
		if (clsNode == null) {
			cls = document.createElementType(ClassDef.class,"class",tag);
		} else {
			cls = (ClassDef)clsNode;
		}
		Builder builder = getBuilder();
		builder.populateAllText(cls,tag);
		// Only a newly created class is appended, so a reused one is not added to the global node
		// twice.
		if (clsNode == null) {
			global.appendChild(cls);
		}
		builder.setActiveElement(cls);
		builder.enterScope(cls);
		builder.pushContext("class",cls);
	}

	public void processAutoDetection (Tag tag) {
		Builder builder = getBuilder();
		Node activeElement = getActiveElement();
		// The detected element's "class" context is pushed before the name check, so the check and
		// later tags run inside that context.
		builder.pushContext("class",activeElement);
		checkAutoName(tag,activeElement,Message.DeclaredClassNameMismatch);
	}

	public void validateAutoDetection () {}

	private static final TagDescriptor[] _tags = {TAG};
}
