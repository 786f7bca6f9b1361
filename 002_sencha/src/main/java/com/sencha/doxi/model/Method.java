/*
 * Defines the method element, named with "#" as its separator. Registration makes it a valid child
 * of namespaces and of both the instance-method and static-method containers listed in
 * ClassDef.Member, and Parameter and ExceptionDef later add themselves as its children. Its
 * factory creates plain methods, and extend creates an anonymous subclass reporting the custom tag
 * and extending factory, configured from the map.
 */
package com.sencha.doxi.model;

import java.util.Map;

public class Method extends Node
{
    public Method(String name)
    {
        super(name);
    }

    public Method()
    {
    }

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
     * Methods use "#" as the name separator, the same as events.
     */
    protected String getNameSeparator()
    {
        return "#";
    }

    /**
     * Must run after Namespace and ClassDef register, since the namespace and member container
     * descriptors are fetched here.
     */
    static void register(Document document, Map<String, NodeDescriptor> registry)
    {
        NodeDescriptor<Method> descriptor = new NodeDescriptor<Method>(TAG, factory);
        registry.put(TAG, descriptor);
        registry.get(Namespace.TAG).addValidChild(Method.TAG);
        registry.get(ClassDef.Member.METHOD.getContainerTagName()).addValidChild(Method.TAG);
        registry.get(ClassDef.Member.STATIC_METHOD.getContainerTagName()).addValidChild(Method.TAG);
    }

    public static final String TAG = "method";

    public static final Factory<Method> factory = new Factory<Method>()
    {
        public Method create()
        {
            return new Method();
        }

        // Only the factory and tag name are overridden, so custom method tags keep Method
        // behaviour, including the separator.
        public Node extend(final Factory<Method> extendedFactory, final String tagName, Map<String, Object> config)
        {
            return (Method)new Method() {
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
