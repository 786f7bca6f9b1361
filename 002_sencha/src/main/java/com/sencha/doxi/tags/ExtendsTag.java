/*
 * Records a class's base class from @extend or @extends and checks bases found by auto-detection
 * against the documented one. process appends the tag's name to the class's "extends" attribute,
 * except when the same comment has an @override tag or the name equals the class's own. On a
 * non-class element it logs an error. The three auto-detection hooks delegate to the shared
 * autoBegin, autoAdd and autoFinish helpers, all keyed on the same attribute.
 */
package com.sencha.doxi.tags;

import com.sencha.doxi.Comment;
import com.sencha.doxi.Tag;
import com.sencha.doxi.message.Message;
import com.sencha.doxi.model.ClassDef;
import com.sencha.doxi.model.Node;
import com.sencha.doxi.processor.AutoDetector;
import com.sencha.doxi.processor.DefaultProcessor;
import com.sencha.doxi.processor.TagDescriptor;

public class ExtendsTag extends DefaultProcessor implements AutoDetector {

	public static final String ATTRIBUTE = "extends";
	public static final TagDescriptor TAG = TagDescriptor.parse("extend", "name");
	public static final TagDescriptor TAG2 = TagDescriptor.parse("extends", "name");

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
		Node scope = getActiveElement();
		// A null active element also takes the error branch.
		if (scope != null && scope instanceof ClassDef) {
			String base = tag.getName();
			String cls = scope.getName();
			Comment comment = tag.getComment();
			// When @override is in the same comment, the tag is ignored without a message.
			if (comment.getFirstTagByName("override") == null) {
				// A class naming itself as base, such as @extends Foo on class Foo, is skipped
				// silently.
				if (!base.equals(cls)) {
					// The name's location, not the tag's, is stored with the attribute.
					appendAttribute(scope, ATTRIBUTE, base, tag.getNameLocation());
				}
			}
		} else {
			log(tag, Message.ExtendsOnlyValidForClasses);
		}
	}

	@Override
	public void beginAutoDetection() {
		super.beginAutoDetection();
		autoBegin(getActiveElement(), ATTRIBUTE);
	}

	@Override
	public void processAutoDetection(Tag tag) {
		// A detected base that was not documented is reported with DetectedBaseNotDocumented.
		autoAdd(tag, getActiveElement(), ATTRIBUTE, Message.DetectedBaseNotDocumented);
	}

	@Override
	public void validateAutoDetection() {
		// Declared bases left without a detected match are reported with DeclaredBaseHasNoMatch.
		autoFinish(getActiveElement(), Message.DeclaredBaseHasNoMatch);
	}

	private static final String[] _contexts = { "class" };
	private static final TagDescriptor[] _tags = { TAG, TAG2 };
}
