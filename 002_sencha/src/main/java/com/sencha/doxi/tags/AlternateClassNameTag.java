/*
 * Handles @alternateClassName, appending each name to the class's alternateClassNames attribute.
 * During auto-detection it reports detected names that are not documented and documented names
 * that were not detected.
 */
package com.sencha.doxi.tags;

import com.sencha.doxi.Tag;
import com.sencha.doxi.message.Message;
import com.sencha.doxi.model.ClassDef;
import com.sencha.doxi.model.Node;
import com.sencha.doxi.processor.AutoDetector;
import com.sencha.doxi.processor.DefaultProcessor;
import com.sencha.doxi.processor.TagDescriptor;

public class AlternateClassNameTag extends DefaultProcessor implements AutoDetector {
	public static final TagDescriptor TAG = TagDescriptor.parse("alternateClassName","name");

	public String[] getContexts () {return _contexts;}
	public TagDescriptor[] getTags () {return _tags;}

	public void process (Tag tag) {
		Node scope = getActiveElement();
		// Only a ClassDef may take alternate names. A null or non-class active element is logged
		// as AlternateClassNameOnlyValidForClasses.
		if (scope != null && scope instanceof ClassDef) {
			appendAttribute(scope,"alternateClassNames",tag.getName(),tag.getNameLocation());
		} else {
			log(tag,Message.AlternateClassNameOnlyValidForClasses);
		}
	}

	public void beginAutoDetection () {
		super.beginAutoDetection();
		autoBegin(getActiveElement(),"alternateClassNames");
	}
	public void processAutoDetection (Tag tag) {
		autoAdd(tag,getActiveElement(),"alternateClassNames",Message.DetectedAlternateNameNotDocumented);
	}
	public void validateAutoDetection () {
		autoFinish(getActiveElement(),Message.DeclaredAlternateNameHasNoMatch);
	}

	private static final String[] _contexts = {"class"};
	private static final TagDescriptor[] _tags = {TAG};
}
