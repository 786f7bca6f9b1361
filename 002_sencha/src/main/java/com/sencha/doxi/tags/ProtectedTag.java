/*
 * Sets the active element's "access" attribute to "protected" and logs a warning when another
 * access specifier is already present.
 */
package com.sencha.doxi.tags;

import com.sencha.core.util.Strings;
import com.sencha.doxi.Tag;
import com.sencha.doxi.message.Message;
import com.sencha.doxi.model.Node;
import com.sencha.doxi.processor.DefaultProcessor;
import com.sencha.doxi.processor.TagDescriptor;

public class ProtectedTag extends DefaultProcessor {

    private final static String PROTECTED = "protected";
    private final static String[] _contexts = {"class", "method", "sass-mixin", "property", "config", "event",
            "var"};
    private final static TagDescriptor[] _tags = TagDescriptor.parseAll("protected", "");

    @Override
    public String[] getContexts() {
        return _contexts;
    }

    @Override
    public TagDescriptor[] getTags() {
        return _tags;
    }

    @Override
    public void process(Tag t) {
        Node n = getActiveElement();
        String access = n.getAccess();
        // An earlier "public" or "private" is reported with its location, then replaced. Whichever
        // access tag comes last decides the value.
        if (!Strings.empty(access)) {
            log(t,
                    Message.MultipleAccessSpecifiers,
                    "First occurrence at \"{0}\"",
                    n.getAttributeLocation("access"));
        }
        n.setAttributeAt("access", PROTECTED, t);

    }
}
