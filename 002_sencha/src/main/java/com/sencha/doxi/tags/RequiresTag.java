/*
 * Handles "requires" and "require" tags on classes, appending each name to the class's "requires"
 * attribute or logging the tag when the active element is not a class. Auto-detection runs begin,
 * add and finish steps on the active element, passing the messages for undocumented detections and
 * for declared names with no match.
 */
package com.sencha.doxi.tags;

import com.sencha.doxi.Tag;
import com.sencha.doxi.message.Message;
import com.sencha.doxi.model.ClassDef;
import com.sencha.doxi.model.Node;
import com.sencha.doxi.processor.AutoDetector;
import com.sencha.doxi.processor.DefaultProcessor;
import com.sencha.doxi.processor.TagDescriptor;

public class RequiresTag extends DefaultProcessor
        implements
            AutoDetector{

    public final static TagDescriptor TAG = TagDescriptor.parse("requires", "name");
    public final static TagDescriptor TAG2 = TagDescriptor.parse("require", "name");

    private final static String[] _contexts = {"class"};
    private final static TagDescriptor[] _tags = new TagDescriptor[] {TAG, TAG2};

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
        // A requires tag on anything other than a class adds nothing and is logged.
        if ((n != null) && (n instanceof ClassDef)) {
            appendAttribute(n, "requires", t.getName(), t.getNameLocation());
        }
        else {
            log(t, Message.RequiresOnlyValidForClasses);
        }
    }

    @Override
    public void beginAutoDetection() {
        super.beginAutoDetection();
        // Detection starts from the "requires" values already documented on the active element.
        autoBegin(getActiveElement(), "requires");
    }

    @Override
    public void processAutoDetection(Tag detected) {
        autoAdd(detected, getActiveElement(), "requires",
                Message.DetectedRequiresNotDocumented);
    }

    @Override
    public void validateAutoDetection() {
        autoFinish(getActiveElement(), Message.DeclaredRequiresHasNoMatch);
    }

}
