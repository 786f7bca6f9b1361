/*
 * Holds one logged diagnostic as built by the base event record, plus the locatable it was
 * reported against. The location is not set by the constructor; Manager fills it in after
 * construction.
 */
package com.sencha.doxi.message;

import com.sencha.core.diagnostic.EventRecord;
import com.sencha.core.diagnostic.MessageInfo;
import com.sencha.doxi.model.Locatable;

/**
 * The Event class encapsulates the occurrence of an event together with
 * the locatable entity it relates to, if any.
 */
public class Event extends EventRecord {
    Locatable _location;

    public Event(MessageInfo<Message> message, String src, String format, Object[] params, boolean duplicate) {
        super(message, src, format, params, duplicate);
    }

    /**
     * The locatable entity that is related to the occurrence of this event.
     * @return the locatable
     */
    public Locatable getLocation() {
        return _location;
    }
}
