/*
 * Handles @abstract in class and method contexts by setting the abstract attribute on the active
 * element. As an AutoDetector, it checks the detected state against the declared one through
 * checkAutoTrue and reports DeclaredAbstractStateMismatch on disagreement.
 */
package com.sencha.doxi.tags;

import com.sencha.core.util.Strings;
import com.sencha.doxi.Tag;
import com.sencha.doxi.message.Message;
import com.sencha.doxi.model.Node;
import com.sencha.doxi.processor.AutoDetector;
import com.sencha.doxi.processor.DefaultProcessor;
import com.sencha.doxi.processor.TagDescriptor;

/**
 * <p>Marks a class or method as abstract.</p>
 *
 * <p>The mere presence of <code>@abstract</code>, or any value other than
 * <code>false</code> or <code>0</code>, sets the <strong>abstract</strong> attribute
 * to <strong>true</strong>.</p>
 */
public class AbstractTag extends DefaultProcessor implements AutoDetector {
	public static final TagDescriptor TAG = TagDescriptor.parse("abstract","name?");

	public String[] getContexts () {return _contexts;}
	public TagDescriptor[] getTags () {return _tags;}

	public void process (Tag tag) {
		Node node = getActiveElement();
		// A missing name counts as "true". The comparison ignores case, so "FALSE" also leaves the
		// attribute unset; nothing ever sets it to false.
		String name = Strings.first(tag.getName(),"true");
		if (!"false".equalsIgnoreCase(name) && !"0".equalsIgnoreCase(name)) {
			node.setAttributeAt("abstract",true,tag);
		}
	}

	public void processAutoDetection (Tag tag) {
		checkAutoTrue(tag,getActiveElement(),"abstract",Message.DeclaredAbstractStateMismatch);
	}

	/**
	 * No check is needed once auto-detection ends; the comparison already happens per tag.
	 */
	public void validateAutoDetection () {}

	private static final String[] _contexts = {"class","method"};
	private static final TagDescriptor[] _tags = {TAG};
}
