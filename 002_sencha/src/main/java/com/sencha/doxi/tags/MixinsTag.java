/*
 * Handles the "mixins", "mixin" and "mixes" tags in class comments by appending each named mixin
 * to the class's "mixins" attribute. Auto-detection runs in three steps on the active element:
 * autoBegin starts from that attribute, autoAdd takes each detected mixin with the message for an
 * undocumented detection, and autoFinish closes with the message for a declared mixin that has no
 * match.
 */
package com.sencha.doxi.tags;

import com.sencha.doxi.Tag;
import com.sencha.doxi.message.Message;
import com.sencha.doxi.model.ClassDef;
import com.sencha.doxi.model.Node;
import com.sencha.doxi.processor.AutoDetector;
import com.sencha.doxi.processor.DefaultProcessor;
import com.sencha.doxi.processor.TagDescriptor;

public class MixinsTag extends DefaultProcessor
        implements
            AutoDetector{

    public final static TagDescriptor TAG = TagDescriptor.parse("mixins", "name");
    public final static TagDescriptor TAG2 = TagDescriptor.parse("mixin", "name");
    public final static TagDescriptor TAG3 = TagDescriptor.parse("mixes", "name");

    public final static String ATTRIBUTE = "mixins";

    private final static String[] _contexts = {"class"};
    /**
     * All three spellings map to this one processor, so they all write the same attribute.
     */
    private final static TagDescriptor[] _tags = new TagDescriptor[] {TAG, TAG2, TAG3};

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
        // A mixin tag on anything other than a class is logged, and no attribute is added.
        if ((n != null) && (n instanceof ClassDef)) {
            appendAttribute(n, ATTRIBUTE, t.getName(), t.getNameLocation());
        }
        else {
            log(t, Message.MixinsOnlyValidForClasses);
        }
    }

    @Override
    public void beginAutoDetection() {
        super.beginAutoDetection();
        autoBegin(getActiveElement(), ATTRIBUTE);
    }

    @Override
    public void processAutoDetection(Tag detected) {
        autoAdd(detected, getActiveElement(), ATTRIBUTE,
                Message.DetectedMixinNotDocumented);
    }

    @Override
    public void validateAutoDetection() {
        autoFinish(getActiveElement(), Message.DeclaredMixinHasNoMatch);
    }
}
