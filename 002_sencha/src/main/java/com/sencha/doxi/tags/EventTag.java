/*
 * Creates an event element for an @event tag and files it under its owner when its comment context
 * ends. process builds the event, names it, fills its text, makes it the active element, appends
 * it to the document and pushes an "event" context. exitContext then appends the event to the
 * current scope, using the class's events container when that scope is a class. Auto-detection
 * only pushes an "event" context with no element.
 */
package com.sencha.doxi.tags;

import com.sencha.doxi.Builder;
import com.sencha.doxi.Tag;
import com.sencha.doxi.model.ClassDef;
import com.sencha.doxi.model.Document;
import com.sencha.doxi.model.Event;
import com.sencha.doxi.model.Node;
import com.sencha.doxi.processor.AutoDetector;
import com.sencha.doxi.processor.RootProcessor;
import com.sencha.doxi.processor.TagDescriptor;

public class EventTag extends RootProcessor<Event, Node> implements AutoDetector {

	public static final TagDescriptor TAG = TagDescriptor.parse("event", "name,text?");

	@Override
	public void exitContext(Event event) {
		// exitContext can be reached with no event, as the auto-detection path pushes none.
		if (event == null) {
			return;
		}
		Node scope = getCurrentScope();
		// Outside a class, the event goes directly under whatever scope is current.
		if (scope instanceof ClassDef) {
			ClassDef cls = (ClassDef)scope;
			scope = cls.getEvents();
		}
		scope.appendChild(event);
	}

	@Override
	public TagDescriptor[] getTags() {
		return _tags;
	}

	@Override
	public void init(Builder builder) {
		super.init(builder);
		builder.registerContext("event", null);
	}

	@Override
	public void process(Tag tag) {
		Document document = getDocument();
		Event event = document.createElementType(Event.class, "event", tag);
		event.setName(tag.getName());
		getBuilder().populateAllText(event, tag);
		setActiveElement(event);
		// The document is the event's first parent; exitContext appends it again under the scope.
		document.appendChild(event);
		pushContext("event", event);
	}

	@Override
	public void processAutoDetection(Tag tag) {
		Builder builder = getBuilder();
		builder.pushContext("event");
	}

	@Override
	public void validateAutoDetection() {
		// nothing to do
	}

	private static final TagDescriptor[] _tags = { TAG };
}
