/*
 * Defines the event element: a node named with "#" as its separator and registered as a valid
 * child of namespaces and of the class container that ClassDef.Member.EVENT names. Its factory
 * creates plain events, and extend creates an anonymous subclass reporting a custom tag and
 * factory, configured from the given map.
 */
package com.sencha.doxi.model;

import java.util.Map;

public class Event extends Node
{
    public Event(String name)
    {
        super(name);
    }

    public Event()
    {
    }

    public void accept(Visitor visitor)
    {
        visitor.visit(this);
    }

    public Factory getFactory()
    {
        return factory;
    }

    public String getTagName()
    {
        return TAG;
    }

    /**
     * Events use "#" as the name separator, the same as methods.
     */
    protected String getNameSeparator()
    {
        return "#";
    }

    /**
     * Both parent descriptors must already be registered, which Document ensures by registering
     * Namespace and ClassDef first.
     */
    static void register(Document document, Map<String, NodeDescriptor> registry)
    {
        NodeDescriptor<Event> descriptor = new NodeDescriptor<Event>(TAG, factory);
        registry.put(TAG, descriptor);
        registry.get(Namespace.TAG).addValidChild(TAG);
        registry.get(ClassDef.Member.EVENT.getContainerTagName()).addValidChild(TAG);
    }
    public static final String TAG = "event";

    public static final Factory<Event> factory = new Factory<Event>()
    {
        public Event create()
        {
            return new Event();
        }

        public Node extend(final Factory<Event> extendedFactory, final String tagName, Map<String, Object> config)
        {
            return (Event)new Event() {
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
