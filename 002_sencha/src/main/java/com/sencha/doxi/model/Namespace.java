/*
 * Defines the namespace element, a container of nodes that also acts as a scope. getReference
 * stamps its name into a reference as the class name, and resolve searches its own contents when
 * the reference names this namespace or no class at all, otherwise handing the reference to the
 * owner document, which restarts from Global. Namespaces may nest.
 */
package com.sencha.doxi.model;

import java.util.Map;

public class Namespace extends Container<Node> implements Scope
{
    public Namespace(String name)
    {
        super(name);
    }

    public Namespace()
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

    /**
     * Overwrites className on the given reference and returns that same object.
     */
    @Override
    public Reference getReference(Reference ref)
    {
        ref.className = getName();
        return ref;
    }

    public String getTagName()
    {
        return TAG;
    }

    /**
     * A reference with no class name, or one naming this namespace, is searched here through
     * Container; any other class name goes back to the document, e.g. a reference naming another
     * class found from inside this namespace is resolved from the global root.
     */
    @Override
    public <C extends Node> C resolve (Resolution resolution)
    {
        Reference ref = resolution.getReference();
        Node ret;
        if (ref.className == null || ref.className.equals(getName())) {
            ret = super.resolve(resolution);
        } else {
            ret = getOwnerDocument().resolve(resolution);
        }
        return (C)ret;
    }

    /**
     * The only child granted here is a nested namespace; other element types add themselves to
     * this descriptor when they register.
     */
    static void register(Document document, Map<String, NodeDescriptor> registry)
    {
        NodeDescriptor<Namespace> descriptor = new NodeDescriptor<Namespace>(TAG, factory);
        registry.put(TAG, descriptor);
        descriptor.addValidChild(Namespace.TAG);
    }
    public static final String TAG = "namespace";

    public static final Factory<Namespace> factory = new Factory<Namespace>()
    {
        public Namespace create()
        {
            return new Namespace();
        }

        public Node extend(final Factory<Namespace> extendedFactory, final String tagName, Map<String, Object> config)
        {
            return (Namespace)new Namespace() {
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
