/*
 * Sets the "react-child" attribute to true on the active class, method, sass-mixin, property,
 * config, event or var element. The tag takes no arguments, and repeating it changes nothing.
 */
package com.sencha.doxi.tags;

import com.sencha.doxi.Tag;
import com.sencha.doxi.model.Node;
import com.sencha.doxi.processor.DefaultProcessor;
import com.sencha.doxi.processor.TagDescriptor;

public class ReactChildTag extends DefaultProcessor {

    public final static TagDescriptor TAG = TagDescriptor.parse("react-child", "");
    private final static String REACTCHILD = "react-child";

    private final static String[] _contexts = {"class", "method", "sass-mixin", "property", "config", "event",
            "var"};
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
        // The tag is passed along as the source of the flag.
        n.setAttributeAt(REACTCHILD, true, t);
    }

}
