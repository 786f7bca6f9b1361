/*
 * Records the name given by an "override" tag as the "override" attribute of the active class
 * element.
 */
package com.sencha.doxi.tags;

import com.sencha.core.util.Strings;
import com.sencha.doxi.Tag;
import com.sencha.doxi.message.Message;
import com.sencha.doxi.model.Node;
import com.sencha.doxi.processor.DefaultProcessor;
import com.sencha.doxi.processor.TagDescriptor;

public class OverrideTag extends DefaultProcessor {

    public final static TagDescriptor TAG = TagDescriptor.parse("override", "name");

    private final static String[] _contexts = {"class"};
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
        String nm = t.getName();
        // The check is on the tag's name, the class being overridden. A tag without one gets the
        // missing-name message, and no override attribute is set.
        if (Strings.empty(nm)) {
            log(t, Message.TagMissingRequiredName);
        }
        else {
            n.setAttributeAt("override", t.getName(), t.getNameLocation());
        }
    }
}
