/*
 * Defines the exception element, a node for an exception a method declares, carrying a type string
 * and marked as inheriting documentation. It is registered as a valid child of the method element
 * only. Its factory creates plain instances, and extend creates an anonymous subclass that reports
 * a custom tag and the extending factory, then applies the config.
 */
package com.sencha.doxi.model;

import com.sencha.core.util.annotations.Serializable;

import java.util.Map;

public class ExceptionDef extends Node
{
    public ExceptionDef(String name)
    {
        super(name);
    }

    public ExceptionDef()
    {
    }

    public void accept(Visitor visitor)
    {
        visitor.visit(this);
    }
    
    /**
     * Reports its documentation as inheritable, the same as Parameter.
     */
    @Override
    public boolean isDocInheritable()
    {
        return true;
    }

    public Factory getFactory()
    {
        return factory;
    }

    public String getTagName()
    {
        return TAG;
    }

    @Serializable(empty = false)
    public String getType()
    {
        // Stays null until setType is called.
        return _type;
    }

    public void setType(String type)
    {
        _type = type;
    }

    /**
     * The method element is the only parent granted, so Method must already be registered;
     * Document registers it earlier.
     */
    static void register(Document document, Map<String, NodeDescriptor> registry)
    {
        NodeDescriptor<ExceptionDef> descriptor = new NodeDescriptor<ExceptionDef>(TAG, factory);
        registry.put(TAG, descriptor);
        registry.get(Method.TAG).addValidChild(ExceptionDef.TAG);
    }

    private String _type;
    public static final String TAG = "exception";

    public static final Factory<ExceptionDef> factory = new Factory<ExceptionDef>()
    {
        public ExceptionDef create()
        {
            return new ExceptionDef();
        }

        // Only the factory and tag name are overridden, so a custom exception tag keeps
        // ExceptionDef behaviour and the type property.
        public Node extend(final Factory<ExceptionDef> extendedFactory, final String tagName, Map<String, Object> config)
        {
            return (ExceptionDef)new ExceptionDef() {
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
