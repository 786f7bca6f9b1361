/*
 * Creates a method element for @method, @func or @function and files it under its owner when its
 * comment context ends. process builds the method, fills its text, makes it active and appends it
 * to the document. It also tags the method with a temporary "src" attribute located at the tag and
 * pushes a "method" context. exitContext chooses the class's static or instance methods container
 * when the scope is a class, reports a missing name at the saved location, removes "src" and
 * appends the method. Auto-detection only pushes a "method" context.
 */
package com.sencha.doxi.tags;

import com.sencha.core.util.Strings;
import com.sencha.doxi.Builder;
import com.sencha.doxi.Tag;
import com.sencha.doxi.message.Message;
import com.sencha.doxi.model.ClassDef;
import com.sencha.doxi.model.Document;
import com.sencha.doxi.model.Location;
import com.sencha.doxi.model.Method;
import com.sencha.doxi.model.Node;
import com.sencha.doxi.processor.AutoDetector;
import com.sencha.doxi.processor.RootProcessor;
import com.sencha.doxi.processor.TagDescriptor;

public class MethodTag extends RootProcessor<Method, Node> implements AutoDetector {

	public static final TagDescriptor TAG = TagDescriptor.parse("method", "name?,text?");
	public static final TagDescriptor TAG2 = TagDescriptor.parse("func", "name?,text?");
	public static final TagDescriptor TAG3 = TagDescriptor.parse("function", "name?,text?");

	@Override
	public void exitContext(Method method) {
		// The auto-detection path pushes no element, so exitContext may receive null.
		if (method == null) {
			return;
		}

		Node scope = getCurrentScope();
		if (scope instanceof ClassDef) {
			ClassDef cls = (ClassDef)scope;
			// The static check happens at context exit, so it sees attributes set by any tag
			// processed while the context was open.
			if (method.isStatic()) {
				scope = cls.getStaticMethods();
			} else {
				scope = cls.getMethods();
			}
		}
		// The location must be read before removeAttribute drops "src", because that attribute
		// holds the only record of where the tag was.
		Location location = method.getAttributeLocation("src");
		method.removeAttribute("src");
		// A missing name is only logged; the unnamed method is still appended.
		if (Strings.empty(method.getName())) {
			log(location, Message.TagMissingRequiredName);
		}
		scope.appendChild(method);
	}

	@Override
	public TagDescriptor[] getTags() {
		return _tags;
	}

	@Override
	public void init(Builder builder) {
		super.init(builder);
		builder.registerContext("method", null);
	}

	@Override
	public void process(Tag tag) {
		Document document = getDocument();
		Method method = document.createElementType(Method.class, "method", tag);
		getBuilder().populateAllText(method, tag);
		setActiveElement(method);
		document.appendChild(method);
		// Only this attribute's location is read back, in exitContext, which also removes the
		// attribute.
		method.setAttributeAt("src", 2, tag);
		pushContext("method", method);
	}

	@Override
	public void processAutoDetection(Tag tag) {
		Builder builder = getBuilder();
		builder.pushContext("method");
	}

	private static final TagDescriptor[] _tags = { TAG, TAG2, TAG3 };
}
