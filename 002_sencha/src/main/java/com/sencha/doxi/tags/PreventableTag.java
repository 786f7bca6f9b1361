/*
 * Sets the active event's "preventable" attribute to true when a "preventable" tag appears. The
 * tag takes no name, type or text.
 */
package com.sencha.doxi.tags;

import com.sencha.doxi.Tag;
import com.sencha.doxi.model.Node;
import com.sencha.doxi.processor.DefaultProcessor;
import com.sencha.doxi.processor.TagDescriptor;

public class PreventableTag extends DefaultProcessor {

    /**
     * The descriptors come from an empty argument spec, so the tag carries no values.
     */
    private final static TagDescriptor[] _tags = TagDescriptor.parseAll("preventable", "");

    private final static String PREVENTABLE = "preventable";

    private final static String[] _contexts = {"event"};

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
        // A repeated tag sets the same true value again.
        n.setAttributeAt(PREVENTABLE, true, t);
    }

}
