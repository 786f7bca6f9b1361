/*
 * Sets the "access" attribute of the active element to "public", logging a warning if an access
 * specifier was already set.
 */
package com.sencha.doxi.tags;

import com.sencha.core.util.Strings;
import com.sencha.doxi.Tag;
import com.sencha.doxi.message.Message;
import com.sencha.doxi.model.Node;
import com.sencha.doxi.processor.DefaultProcessor;
import com.sencha.doxi.processor.TagDescriptor;

public class PublicTag extends DefaultProcessor {
    private final static String PUBLIC = "public";
    private final static String[] _contexts = {"class", "method", "sass-mixin", "property", "config", "event",
            "var"};
    private final static TagDescriptor[] _tags = TagDescriptor.parseAll("public", "");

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
        // A duplicate specifier is logged against the first one's location but is still
        // overwritten, so the last access tag takes effect.
        if (!Strings.empty(access)) {
            log(t,
                    Message.MultipleAccessSpecifiers,
                    "First occurrence at \"{0}\"",
                    n.getAttributeLocation("access"));
        }
        n.setAttributeAt("access", PUBLIC, t);
    }
}
