/*
 * One registered message: its name, code, prefixed identifier (such as "D1000"), description, the
 * enum constant it was registered from (null for messages registered by name), and its current
 * level and enabled state, which the owning MessageManager changes and resets.
 */
package com.sencha.core.diagnostic;

public class MessageInfo<M> {
    MessageInfo(String name, String id, int code, Level level, String description, M value) {
        _name = name;
        _id = id;
        _code = code;
        _defaultLevel = level;
        _handler = level;
        _description = description;
        _value = value;
    }

    /**
     * The level the message is currently logged at.
     */
    public Level getHandler() {
        return _handler;
    }

    public M getValue() {
        return _value;
    }

    final String _name;
    final String _id;
    final int _code;
    final Level _defaultLevel;
    final String _description;
    final M _value;
    Level _handler;
    boolean _enabled = true;
}
