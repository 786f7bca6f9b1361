/*
 * Stores the name from a "package" tag as the "package" attribute of the active class, method,
 * property, config, event or var element.
 */
package com.sencha.doxi.tags;

import com.sencha.doxi.Tag;
import com.sencha.doxi.model.Node;
import com.sencha.doxi.processor.DefaultProcessor;
import com.sencha.doxi.processor.TagDescriptor;

public class PackageTag extends DefaultProcessor {

    public final static TagDescriptor TAG = TagDescriptor.parse("package", "name");

    private final static String[] _contexts = {"class", "method", "property",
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

        String name = t.getName();
        // The attribute is placed at the name's location rather than the whole tag's. A second
        // package tag on the same element repeats this call with its own name.
        n.setAttributeAt("package", name, t.getNameLocation());
    }

}
