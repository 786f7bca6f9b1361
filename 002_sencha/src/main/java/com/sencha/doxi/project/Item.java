/*
 * Adds a parent chain and per-item message settings to project items, read from the "messages"
 * config key. Configuring a message manager walks the chain from the root down, and the logging
 * helpers route through the item's message manager.
 */
package com.sencha.doxi.project;

import com.sencha.core.diagnostic.MessageManager;
import com.sencha.core.exceptions.ExArg;
import com.sencha.core.util.ConfigObject;
import com.sencha.doxi.message.Manager;
import com.sencha.doxi.message.Message;
import com.sencha.doxi.model.Locatable;

import java.util.Map;

/**
 * Extends the base project class with objects that can be configured with
 * "messages: { errors: [1], ignore: [5] }" etc. AND objects that inherit from
 * this mechanism.
 */
abstract class Item extends Base {

    protected static final ConfigObject NULL_CONFIG = null;


    /**
     * The recursion reaches the root first, which resets the manager. Each level then applies its
     * own "messages" config after its base's, so in a profile→project chain the project settings
     * go in before the profile's.
     */
    public void configure(MessageManager messages) {
        Item base = _base;
        if (base == null) {
            messages.reset();
        } else {
            base.configure(messages);
        }
        ConfigObject messageConfig = getMessageConfig();
        if (messageConfig != null) {
            messages.configure(messageConfig);
        }
    }

    /**
     * The base profile.
     */
    public Item getBase() {
        return _base;
    }

    public void setBase(Item value) {
        // Walks up from the new base, and meeting this item means a cycle. For example,
        // A.setBase(B) when B already has base A throws and leaves A's base unchanged.
        for (Item p = value; p != null; p = p.getBase()) {
            if (p == this)
                throw new ExArg("Failed to setBase - cycle detected");
        }
        _base = value;
    }

    public ConfigObject getMessageConfig() {
        return getConfig().getObject("messages");
    }

    public void setMessageConfig(Map<String, Object> mc) {
        getConfig().put("messages", mc);
    }

    public Manager getMessageManager() {
        return null;
    }

    protected Item(Project project, ConfigObject cfg) {
        super(project, cfg);
    }

    protected void log(Locatable location, Object code) {
        log(location, code, null, null);
    }

    protected void log(Locatable location, Object code, String text) {
        log(location, code, text, null);
    }

    protected void log(Locatable location, Object code, String text,
            Object[] params) {
        // The manager resolves code to a Message before logging; text and params may be null.
        getMessageManager().log(location, getMessageManager().getMessage(code),
                text, params);
    }

    protected void logMessage(Locatable location, Message message) {
        getMessageManager().log(location, message);
    }

    protected void logMessage(Locatable location, Message message,
            String text, Object... params) {
        getMessageManager().log(location, message, text, params);
    }

    private Item _base;
}
