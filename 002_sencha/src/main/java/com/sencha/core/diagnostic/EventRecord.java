/*
 * One logged occurrence of a message: the message, the source location it was reported at, and
 * the optional detail format and parameters. An event is a duplicate when its manager has already
 * logged the same message at the same location with the same details.
 */
package com.sencha.core.diagnostic;

import java.text.MessageFormat;

public class EventRecord {
    public EventRecord(MessageInfo<?> message, String src, String format, Object[] params, boolean duplicate) {
        _message = message;
        _src = src;
        _format = format;
        _params = params;
        _duplicate = duplicate;
    }

    public MessageInfo<?> getMessage() {
        return _message;
    }

    public boolean isDuplicate() {
        return _duplicate;
    }

    /**
     * The log line, e.g. "[WARNING] D2000 Unknown tag -- "foo" (a.js:3:1)". The details are the
     * format filled with the parameters, or the bare format when there are none.
     */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        text.append('[').append(_message._handler.getName()).append("] ")
            .append(_message._id).append(' ').append(_message._description);
        if (_format != null) {
            boolean none = _params == null || _params.length == 0;
            text.append(" -- ").append(none ? _format : MessageFormat.format(_format, _params));
        }
        return text.append(" (").append(_src).append(')').toString();
    }

    private final MessageInfo<?> _message;
    private final String _src;
    private final String _format;
    private final Object[] _params;
    private final boolean _duplicate;
}
