/*
 * Gives plugins shared access to one Builder: init stores it, and the protected accessors forward
 * to it for the document, current scope and active element. init must run before any accessor or
 * isEnabled, since until then the builder field is null.
 */
package com.sencha.doxi.processor;

import com.sencha.doxi.Builder;
import com.sencha.doxi.message.Message;
import com.sencha.doxi.model.Document;
import com.sencha.doxi.model.Node;

/**
 * Base class for plugins, giving access to the {@link Builder} and the state
 * it holds.
 */
public class AbstractPlugin {
    //-------------------------------------------------------------------------

    /**
     * Retrieve the active element which was opened.
     * 
     * @return the active element.
     */
    protected Node getActiveElement() {
        return _builder.getActiveElement();
    }

    /**
     * Retrieve the builder.
     * 
     * @return the builder.
     */
    protected Builder getBuilder() {
        return _builder;
    }

    /**
     * Retrieve the current scope (namespace, class, enum, etc.)
     * 
     * @return the current scope.
     */
    protected Node getCurrentScope() {
        return _builder.getCurrentScope();
    }

    /**
     * Retrieve the #Document.
     * 
     * @return the document.
     */
    protected Document getDocument() {
        return _builder.getDocument();
    }

    public boolean isEnabled(Message value) {
        // Asks the builder's message manager whether the given message is switched on.
        return getBuilder().getMessageManager().isEnabled(value);
    }

    public void init(Builder builder) {
        _builder = builder;
    }

    //-------------------------------------------------------------------------
    // Variables

    private Builder _builder;

    //-------------------------------------------------------------------------

}
