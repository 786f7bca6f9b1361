/*
 * Flags the active config element as publishable by setting its "publishable" attribute to true.
 * The tag takes no name or text, and a repeat sets the same value again.
 */
package com.sencha.doxi.tags;

import com.sencha.doxi.Tag;
import com.sencha.doxi.model.Node;
import com.sencha.doxi.processor.DefaultProcessor;
import com.sencha.doxi.processor.TagDescriptor;

public class PublishableTag extends DefaultProcessor {

    public final static TagDescriptor TAG = TagDescriptor.parse("publishable", "");
    private final static String PUBLISHABLE = "publishable";

    private final static String[] _contexts = {"config"};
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
        // The tag itself is passed as the attribute's source.
        n.setAttributeAt(PUBLISHABLE, true, t);
    }
}
