/*
 * Records a "removed" tag's name as "removedVersion" and its text as "removedMessage" on the
 * active element.
 */
package com.sencha.doxi.tags;

import com.sencha.core.util.Strings;
import com.sencha.doxi.Tag;
import com.sencha.doxi.message.Message;
import com.sencha.doxi.model.Node;
import com.sencha.doxi.processor.DefaultProcessor;
import com.sencha.doxi.processor.TagDescriptor;

public class RemovedTag extends DefaultProcessor {

    /**
     * Both parts are optional in the descriptor, and process reports whichever one is absent.
     */
    private final static TagDescriptor[] _tags = TagDescriptor.parseAll("removed", "name?,text?");

    private final static String REMOVEDVERSION = "removedVersion";
    private final static String REMOVEDMESSAGE = "removedMessage";

    private final static String[] _contexts = {"class", "method", "sass-mixin", "property", "config", "event",
            "var"};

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

        String removedVersion = t.getName();
        String removedMessage = t.getText();

        // Each part is checked on its own. A tag with a version but no text still stores the
        // version and logs only the missing message; a tag with neither logs both.
        if (Strings.empty(removedVersion)) {
            log(t, Message.RemovedMissingVersion);
        }
        else {
            n.setAttributeAt(REMOVEDVERSION, removedVersion, t);
        }

        if (Strings.empty(removedMessage)) {
            log(t, Message.RemovedMissingMessage);
        }
        else {
            n.setAttributeAt(REMOVEDMESSAGE, removedMessage, t);
        }
    }

}
