/*
 * Callbacks a recognizer receives: a language check, per-file setup with content type and
 * contexts, classifier tags, and enter, exit and finish events for named contexts and for
 * model-node scopes.
 */
package com.sencha.doxi.processor;

import com.sencha.doxi.Builder;
import com.sencha.doxi.Tag;
import com.sencha.doxi.model.Node;

import java.io.File;

public interface Recognizer {
    boolean acceptLanguage(String lang);

    void beforeFile(File file, String contentType, String[] contexts);

    String[] getContexts();

    void classifierFound(Tag classifier);

    void contextEnter(String ctx);

    void contextExit(String ctx);

    void contextFinish(String ctx);

    void init(Builder bld);

    void scopeEnter(Node node);

    void scopeExit(Node node);

    void scopeFinish(Node node);
}
