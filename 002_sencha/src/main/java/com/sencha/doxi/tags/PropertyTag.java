/*
 * Turns "property" and "prop" tags into Property nodes. With no active element, the node is
 * standalone: it becomes the active element, and on exitContext its missing name is reported and
 * it is attached to the current scope, using a class's static or instance list. With an active
 * element, a dotted name walks down through container properties, the node is appended there at
 * once, and a null context is pushed so exitContext does nothing.
 */
package com.sencha.doxi.tags;

import com.sencha.core.util.Strings;
import com.sencha.doxi.Builder;
import com.sencha.doxi.Tag;
import com.sencha.doxi.message.Message;
import com.sencha.doxi.model.ClassDef;
import com.sencha.doxi.model.Container;
import com.sencha.doxi.model.Document;
import com.sencha.doxi.model.Location;
import com.sencha.doxi.model.Node;
import com.sencha.doxi.model.Property;
import com.sencha.doxi.processor.RootProcessor;
import com.sencha.doxi.processor.TagDescriptor;

public class PropertyTag extends RootProcessor<Property, Node> {

    public final static TagDescriptor TAG = TagDescriptor.parse("property", "type?,name=?,text?");

    public final static TagDescriptor TAG2 = TagDescriptor.parse("prop", "type?,name=?,text?");

    private final static TagDescriptor[] _tags = new TagDescriptor[] {TAG, TAG2};

    @Override
    public void exitContext(Property node) {
        if (node != null) {
            // A missing name is only logged; the node is still attached.
            if (Strings.empty(node.getName())) {
                log(node.getLocation(), Message.TagMissingRequiredName);
            }

            Node cs = this.getCurrentScope();

            if (cs instanceof ClassDef) {
                cs = getMemberContainer((ClassDef) cs, node);

            }

            cs.appendChild(node);
        }
    }

    @Override
    public TagDescriptor[] getTags() {
        return _tags;
    }

    @Override
    public void init(Builder b) {
        super.init(b);

        b.registerContext("property", null).addValidTags(TAG.tagName,
                TAG2.tagName);
    }

    @Override
    public boolean isA(String tag) {
        return TAG.tagName.equalsIgnoreCase(tag) || TAG2.tagName.equalsIgnoreCase(tag);
    }

    @Override
    public void process(Tag tag) {
        Builder builder = getBuilder();
        Document d = getDocument();

        Property tn = d.createElementType(Property.class, "property", tag);
        String name = tag.getName();

        Node active = getActiveElement();
        d.appendChild(tn);

        if (active == null) {
            // No active element means the tag starts a standalone property that takes in all of
            // the tag's text.
            getBuilder().populateAllText(tn, tag);
            setActiveElement(tn);
        }
        else {
            // Advanced segment by segment (4 for "foo."), so intermediate nodes and the final name
            // carry their own columns.
            Location aLoc = new Location(tag.getNameLocation());
            boolean dotted = name.contains(".");

            if (active instanceof Container && dotted) {
                String[] nmParts = name.split("\\.");
                Container parent = (Container) active;
                int i = 0;

                // Every segment but the last names a container to step into. The last becomes the
                // property's name, so "a.b.c" yields "c" under b.
                for (String nmPart : nmParts) {
                    i++;
                    if (i == nmParts.length) {
                        name = nmPart;
                        break;
                    }
                    Node tmp;

                    // When a property is active, the first segment must be that property's own
                    // name, and it is skipped instead of looked up.
                    if (i == 1 && active instanceof Property) {
                        // Parent and child declared with same name
                        // E.g. X.statics = { ...members }
                        // Treat it as if it were just declared in the parent
                        if (!nmPart.equals(active.getName())) {
                            // E.g. X.foo = { ... } where "foo" is another property
                            log(aLoc,
                                    Message.PropertyNotNestedProperly,
                                    "\"{0}\"", name);

                            tn = null;
                            break; // Can't go further
                        }
                    }
                    else {

                        tmp = parent.getByName(nmPart);

                        // A missing intermediate level is created as a property named by the
                        // segment.
                        if (tmp == null) {
                            tmp = d.createElementType(Property.class, "property", tag);
                            tmp.setAttributeAt("name", nmPart, new Location(aLoc));
                            parent.appendChild(tmp);
                            parent = (Container) tmp;

                        }
                        else {
                            if (tmp instanceof Container) {
                                parent = (Container) tmp;
                            }
                            else {
                                // An existing node under that name that is not a container cannot
                                // hold children, so the tag is dropped without a message.
                                tn = null;
                                break;
                            }
                        }

                        active = tmp;
                    }

                    aLoc.advanceColumn(nmPart.length() + 1);
                }
            }
            if (tn != null) {// In case we bailed from the block above
                // An undotted name while another property is active cannot be nested, so it is
                // logged and dropped.
                if (!dotted && active instanceof Property) {
                    log(aLoc, Message.PropertyNotNestedProperly, "\"{0}\"",
                            name);
                    tn = null;
                }
                else {
                    builder.populateNode(tn, tag);
                    tn.setAttributeAt("name", name, aLoc);
                    active.appendChild(tn);
                    // Clearing tn makes the push below carry null, so exitContext skips attaching
                    // the node to the scope again.
                    tn = null;
                }
            }

        }

        pushContext(getContextName(), tn);
    }

    protected String getContextName() {
        return "property";
    }

    protected Node getMemberContainer(ClassDef cls, Node tn) {
        // Static properties go to the class's static list, all others to its instance list.
        if (tn.isStatic()) {
            return cls.getStaticProperties();
        }
        else {
            return cls.getProperties();
        }

    }
}
