/*
 * Defines the enum element, a ClassDef variant with its own tag and factory. Registration lets
 * enums appear inside namespaces and classes and lets an enum hold each member container that
 * ClassDef.Member lists. The factory's extend builds an anonymous subclass that reports the
 * extending factory and custom tag, then applies the config.
 */
package com.sencha.doxi.model;

import java.util.Map;

public class EnumDef extends ClassDef
{
    public void accept(Visitor visitor)
    {
        visitor.visit(this);
    }

    @Override
    public Factory getFactory()
    {
        return factory;
    }

    @Override
    public String getTagName()
    {
        return TAG;
    }

    /**
     * Needs descriptors under "namespace" and "class" to exist already; Document registers
     * Namespace and ClassDef before calling this.
     */
    static void register(Document document, Map<String, NodeDescriptor> registry)
    {
        NodeDescriptor<EnumDef> descriptor = new NodeDescriptor<EnumDef>(TAG, factory);
        registry.put(TAG, descriptor);

        // grant containership rights
        ClassDef.Member[] members = ClassDef.Member.values();
        registry.get(Namespace.TAG).addValidChild(EnumDef.TAG);
        registry.get("class").addValidChild(EnumDef.TAG);
        for (ClassDef.Member mem : members) {
            descriptor.addValidChild(mem.getContainerTagName());
        }
    }

    public static final String TAG = "enum";

    public static final Factory<EnumDef> factory = new Factory<EnumDef>()
    {
        public EnumDef create()
        {
            return new EnumDef();
        }

        // Only the factory and tag name are overridden, so a custom enum tag otherwise behaves
        // exactly as EnumDef.
        public Node extend(final Factory<EnumDef> extendedFactory, final String tagName, Map<String, Object> config)
        {
            return (EnumDef)new EnumDef() {
                @Override
                public Factory getFactory()
                {
                    return extendedFactory;
                }

                @Override
                public String getTagName()
                {
                    return tagName;
                }
            }.configure(config);
        }
    };

}
