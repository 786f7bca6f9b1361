/*
 * Handles @alias and @aliases on classes, appending each name to the alias attribute. During
 * auto-detection it reconciles documented aliases with detected ones: autoBegin starts the pass,
 * autoAdd reports each detected alias that is not documented, and autoFinish reports declared
 * aliases that had no match.
 */
package com.sencha.doxi.tags;

import com.sencha.doxi.Builder;
import com.sencha.doxi.Tag;
import com.sencha.doxi.message.Message;
import com.sencha.doxi.model.Node;
import com.sencha.doxi.processor.AutoDetector;
import com.sencha.doxi.processor.DefaultProcessor;
import com.sencha.doxi.processor.Processor;
import com.sencha.doxi.processor.TagDescriptor;

public class AliasTag extends DefaultProcessor implements AutoDetector {
	public static final TagDescriptor TAG = TagDescriptor.parse("alias","name");
	public static final TagDescriptor TAG2 = TagDescriptor.parse("aliases","name");

	public String[] getContexts () {return _contexts;}
	public TagDescriptor[] getTags () {return _tags;}

	/**
	 * If the processor registered under "alias" is another AliasTag, this instance takes over its
	 * cookies before base init, so both work from the same cookie state.
	 */
	@SuppressWarnings("unchecked") public void init (Builder builder) {
		Processor processor = builder.getProcessor(TAG.tagName);
		if (processor != null && processor instanceof AliasTag) {
			setCookies(((AliasTag)processor).getCookies());
		}
		super.init(builder);
	}

	public void process (Tag tag) {
		Node scope = getActiveElement();
		appendAttribute(scope,"alias",transform(tag.getName()),tag.getNameLocation());
	}

	public void beginAutoDetection () {
		super.beginAutoDetection();
		autoBegin(getActiveElement(),"alias");
	}
	public void processAutoDetection (Tag tag) {
		autoAdd(tag.getNameLocation(),transform(tag.getName()),getActiveElement(),"alias",Message.DetectedAliasNotDocumented);
	}
	public void validateAutoDetection () {
		autoFinish(getActiveElement(),Message.DeclaredAliasHasNoMatch);
	}

	/**
	 * The default is the identity. Every alias name, documented or detected, goes through here, so
	 * a subclass can rewrite both the same way.
	 */
	protected String transform (String value) {return value;}

	private static final String[] _contexts = {"class"};
	private static final TagDescriptor[] _tags = {TAG,TAG2};
}
