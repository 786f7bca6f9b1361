/*
 * Models a documented property as a container node whose children may themselves be properties,
 * and which carries an optional types string. The shared factory builds plain instances. Its
 * extend method builds an anonymous subclass that reports a caller-supplied factory and tag name,
 * then applies the given config to it. register adds the descriptor under the property tag and
 * lets that tag appear inside itself, inside namespaces and inside the property and
 * static-property member containers.
 */
package com.sencha.doxi.model;

import com.sencha.core.util.annotations.Serializable;

import java.util.Map;

public class Property extends Container<Property> {
    //-------------------------------------------------------------------------

    public static final String TAG = "property";

    //-------------------------------------------------------------------------

    public Property(String storage) {
        super(storage);
    }

    public Property() {
    }

    //-------------------------------------------------------------------------

    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }

    @Override
    public Factory getFactory() {
        return Property.factory;
    }

    @Override
    public String getTagName() {
        return TAG;
    }

    @Serializable (empty = false)
    public String getTypes() {
        return _types;
    }

    public void setTypes(String types) {
        _types = types;
    }

    //-------------------------------------------------------------------------
    // Helpers

    protected String getNameSeparator() {
        // Overrides getNameSeparator so names beneath a property use '#'.
        return "#";
    }

    //-------------------------------------------------------------------------
    // Variables

    private String _types;

    //-------------------------------------------------------------------------
    // Statics

    public static final Factory<Property> factory = new Factory<Property>() {
        public Property create() {
            return new Property();
        }


        @Override
        public Node extend(final Factory<Property> extendedFactory,
                final String tagName, Map<String, Object> config) {
            // The anonymous subclass keeps all Property behaviour but reports the extending
            // factory and tag, so code that asks a node for its factory or tag sees the extension.
            return new Property() {
                @Override
                public Factory getFactory() {
                    return extendedFactory;
                }


                @Override
                public String getTagName() {
                    return tagName;
                }
            }.configure(config);
        }

    };


    static void register(Document document, Map<String, NodeDescriptor> registry) {
        NodeDescriptor<Property> descriptor;

        descriptor = new NodeDescriptor<Property>(TAG, factory);

        registry.put(TAG, descriptor);

        descriptor.addValidChild(TAG);
        // registry.get throws NullPointerException here unless the namespace descriptor and both
        // member-container descriptors were registered first, so registration order matters.
        registry.get("namespace").addValidChild(TAG);
        registry.get(ClassDef.Member.PROPERTY.getContainerTagName()).addValidChild(TAG);
        registry.get(ClassDef.Member.STATIC_PROPERTY.getContainerTagName()).addValidChild(
                TAG);
    }
    //-------------------------------------------------------------------------
}
