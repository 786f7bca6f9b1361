/*
 * Registry of the messages a tool can report. The constants of the message enum are registered at
 * construction from their @Error or @Warning code and @Description; more can be registered by
 * name. A message is found by its name, its code, its prefixed identifier (prefix "D" and code
 * 1000 give "D1000") or its enum constant. Each message can be disabled or moved to another level,
 * and reset puts every message back to its registered level, enabled. Logged events go to the
 * logger at the message's level and to the event sink.
 */
package com.sencha.core.diagnostic;

import com.sencha.core.exceptions.ExNotFound;
import com.sencha.core.util.ConfigObject;
import com.sencha.core.util.Logging;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

public class MessageManager<M extends Enum<M>> {
    public MessageManager(String prefix, Class<M> type) {
        _prefix = prefix;
        for (M value : type.getEnumConstants()) {
            try {
                java.lang.reflect.Field field = type.getField(value.name());
                Error error = field.getAnnotation(Error.class);
                Warning warning = field.getAnnotation(Warning.class);
                Description description = field.getAnnotation(Description.class);
                register(value.name(), error != null ? Level.ERROR : Level.WARNING,
                        error != null ? error.value() : warning.value(),
                        description == null ? value.name() : description.value(), value);
            } catch (NoSuchFieldException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }

    public MessageInfo<M> register(String name, Level level, int code, String description) {
        return register(name, level, code, description, null);
    }

    /**
     * Finds a message by enum constant, code (a number), or a string holding its name, its
     * prefixed identifier or its code. Unknown codes give null.
     */
    @SuppressWarnings("unchecked")
    public MessageInfo<M> getMessage(Object code) {
        if (code instanceof MessageInfo) {
            return (MessageInfo<M>) code;
        }
        Object key = code instanceof Number ? (Object) ((Number) code).intValue()
                : code instanceof String ? ((String) code).trim() : code;
        return _messages.get(key);
    }

    public boolean isEnabled(Object code) {
        return getMessage(code)._enabled;
    }

    /**
     * Applies a "messages" config such as { "errors": [2000], "ignore": ["D2001"] }: each key is a
     * level, or "ignore" to disable, and lists the messages it applies to. A message given a level
     * is enabled again.
     */
    public void configure(ConfigObject config) {
        for (String key : config.keySet()) {
            List ids = config.getList(key);
            for (Object id : ids) {
                MessageInfo<M> info = getMessage(id);
                if (info == null) {
                    throw new ExNotFound("Unknown message \"{0}\" in messages.{1}", id, key);
                }
                if ("ignore".equalsIgnoreCase(key)) {
                    info._enabled = false;
                } else {
                    info._handler = Level.parse(key);
                    info._enabled = true;
                }
            }
        }
    }

    public void reset() {
        for (MessageInfo<M> info : _messages.values()) {
            info._handler = info._defaultLevel;
            info._enabled = true;
        }
    }

    public void setEventSink(EventSink sink) {
        _sink = sink;
    }

    /**
     * Logs a message unless it is disabled, in which case null is returned. A repeat of an event
     * already logged is passed to the sink marked as a duplicate, and not written again.
     */
    public EventRecord log(MessageInfo<M> msg, String src, String format, Object... params) {
        if (!msg._enabled) {
            return null;
        }
        String key = msg._id + '|' + src + '|' + format + '|' + Arrays.deepToString(params);
        EventRecord event = createEvent(msg, src, format, params, !_logged.add(key));
        if (!event.isDuplicate()) {
            msg._handler.log(_logger, event.toString());
        }
        if (_sink != null) {
            _sink.onLog(event);
        }
        return event;
    }

    protected EventRecord createEvent(MessageInfo<M> value, String src, String format, Object[] params, boolean duplicate) {
        return new EventRecord(value, src, format, params, duplicate);
    }

    private MessageInfo<M> register(String name, Level level, int code, String description, M value) {
        MessageInfo<M> info = new MessageInfo<M>(name, _prefix + code, code, level, description, value);
        _messages.put(name, info);
        _messages.put(info._id, info);
        _messages.put(String.valueOf(code), info);
        _messages.put(code, info);
        if (value != null) {
            _messages.put(value, info);
        }
        return info;
    }

    private static final Logger _logger = Logging.getLogger();

    private final String _prefix;
    private final Map<Object, MessageInfo<M>> _messages = new HashMap<Object, MessageInfo<M>>();
    private final Set<String> _logged = new HashSet<String>();
    private EventSink _sink;
}
