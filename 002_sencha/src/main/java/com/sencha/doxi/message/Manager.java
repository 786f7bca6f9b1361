/*
 * Logs Message diagnostics against model elements. Each log overload takes a source string from
 * the locatable, delegates to the base MessageManager, and stores the locatable on the returned
 * Event. The overloads that take a Message enum turn it into its MessageInfo with getMessage and
 * reuse the MessageInfo versions.
 */
package com.sencha.doxi.message;

import com.sencha.core.diagnostic.MessageInfo;
import com.sencha.core.diagnostic.MessageManager;
import com.sencha.doxi.model.Locatable;

public class Manager extends MessageManager<Message> {
    public Manager() {
        super("D", Message.class);
    }

    public Event log(Locatable locatable, MessageInfo<Message> msg) {
        // A null locatable is accepted: it is reported with the source "[unknown]" and leaves the
        // event's location null.
        String src = locatable == null ? "[unknown]" : locatable.getSourceLocation();
        Event event = (Event) log(msg, src, null);
        // The base log may return no event, and in that case null goes back to the caller, so
        // callers must check the result.
        if (event != null) {
            event._location = locatable;
        }
        return event;
    }

    public Event log(Locatable locatable, Message msg) {
        return log(locatable, getMessage(msg));
    }

    public Event log(Locatable locatable, MessageInfo<Message> msg, String format, Object... params) {
        String src = locatable == null ? "[unknown]" : locatable.getSourceLocation();
        Event event = (Event) log(msg, src, format, params);
        if (event != null) {
            event._location = locatable;
        }
        return event;
    }

    public Event log(Locatable locatable, Message msg, String format, Object... params) {
        return log(locatable, getMessage(msg), format, params);
    }

    @Override
    protected Event createEvent(MessageInfo<Message> value, String src, String format, Object[] params, boolean duplicate) {
        // Overriding this factory makes the base manager build Event instances, which the casts in
        // the log overloads need in order to succeed.
        return new Event(value, src, format, params, duplicate);
    }
}
