/*
 * Declares chained registration calls, each returning a Registrar, for contexts, elements,
 * messages and processors, plus access to the Document they affect.
 */
package com.sencha.doxi;

import com.sencha.doxi.model.Document;

import java.util.List;
import java.util.Map;

public interface Registrar {

    Document getDocument();

    Registrar registerContext(String path, Map<String, Object> contextAttributes);

    Registrar registerElement(String name, Map<String, Object> attributes);

    Registrar registerMessage(String category, String messageId, int messageType, String message);

    Registrar registerMessages(Map<String, Map<String, List>> messagesMap);

    Registrar registerProcessor(Map<String, Object> attributes);
}
