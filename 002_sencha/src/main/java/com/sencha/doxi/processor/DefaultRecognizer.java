/*
 * Base recognizer that accepts only JavaScript source, ignoring case, and gives every other
 * Recognizer callback an empty body, so subclasses override just the events they handle.
 */
package com.sencha.doxi.processor;

import com.sencha.doxi.Tag;
import com.sencha.doxi.model.Node;

import java.io.File;

public abstract class DefaultRecognizer extends AbstractPlugin implements Recognizer {
    //-------------------------------------------------------------------------

    public boolean acceptLanguage(String language) {
        return "javascript".equalsIgnoreCase(language);
    }

    public void beforeFile(File file, String code, String[] lines) {
    }

    public void classifierFound(Tag tag) {
    }

    public void contextEnter(String context) {
    }

    public void contextExit(String context) {
    }

    public void contextFinish(String context) {
    }

    public String[] getContexts() {
        // Returning null declares no contexts.
        return null;
    }

    public void scopeEnter(Node node) {
    }

    public void scopeExit(Node node) {
    }

    public void scopeFinish(Node node) {
    }

    //-------------------------------------------------------------------------

}
