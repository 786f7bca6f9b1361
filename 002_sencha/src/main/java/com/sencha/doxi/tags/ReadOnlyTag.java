/*
 * Marks the active property, config or var element as read-only by setting its "readonly"
 * attribute to true. The tag takes no name or text.
 */
package com.sencha.doxi.tags;

import com.sencha.doxi.Tag;
import com.sencha.doxi.model.Node;
import com.sencha.doxi.processor.DefaultProcessor;
import com.sencha.doxi.processor.TagDescriptor;

public class ReadOnlyTag extends DefaultProcessor {
    public final static TagDescriptor TAG = TagDescriptor.parse("readonly", "");
    public final static String ATTR = "readonly";

    private final static String[] _contexts = {"property", "config", "var"};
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
        // A repeated tag just sets the same true value again.
        n.setAttributeAt(ATTR, true, t);
    }

}
