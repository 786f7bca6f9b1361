/*
 * Sets the active element's "access" attribute to "private", warning when an access specifier was
 * already recorded on it.
 */
package com.sencha.doxi.tags;

import com.sencha.core.util.Strings;
import com.sencha.doxi.Tag;
import com.sencha.doxi.message.Message;
import com.sencha.doxi.model.Node;
import com.sencha.doxi.processor.DefaultProcessor;
import com.sencha.doxi.processor.TagDescriptor;

public class PrivateTag extends DefaultProcessor {

    public final static TagDescriptor TAG = TagDescriptor.parse("private", "");
    private final static String[] _contexts = {"class", "method", "sass-mixin", "property",
            "config", "event", "var"};
    private final static TagDescriptor[] _tags = new TagDescriptor[] {TAG};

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
        // A second specifier, such as "protected" followed by "private", is logged with the first
        // one's location. It still overwrites the first, so the last tag wins.
        if (!Strings.empty(access)) {
            log(t,
                    Message.MultipleAccessSpecifiers,
                    "First occurrence at \"{0}\"",
                    n.getAttributeLocation("access"));
        }
        n.setAttributeAt("access", "private", t);
    }
}
