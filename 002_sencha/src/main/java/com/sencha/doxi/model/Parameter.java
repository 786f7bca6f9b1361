/*
 * Defines the parameter element, a node for a method parameter that carries a type string and is
 * marked as inheriting documentation. Registration makes it a valid child of the method element
 * only. Its factory creates plain parameters, and extend creates an anonymous subclass that
 * reports a custom tag and the extending factory, configured from the given map.
 */
package com.sencha.doxi.model;

import com.sencha.core.util.annotations.Serializable;

import java.util.Map;

public class Parameter extends Node
{
    public Parameter(String name)
    {
        super(name);
    }

    public Parameter()
    {
    }

    public void accept(Visitor visitor)
    {
        visitor.visit(this);
    }

    /**
     * Reports its documentation as inheritable, the same as ExceptionDef.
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
        // Null until setType is called.
        return _type;
    }

    public void setType(String type)
    {
        _type = type;
    }

    /**
     * Requires Method to be registered already; Document registers Method before Parameter.
     */
    static void register(Document document, Map<String, NodeDescriptor> registry)
    {
        NodeDescriptor<Parameter> descriptor = new NodeDescriptor<Parameter>(TAG, factory);
        registry.put(TAG, descriptor);
        registry.get(Method.TAG).addValidChild(Parameter.TAG);
    }

    private String _type;
    public static final String TAG = "param";

    public static final Factory<Parameter> factory = new Factory<Parameter>()
    {
        public Parameter create()
        {
            return new Parameter();
        }

        // Only the factory and tag name are overridden, so a custom parameter tag keeps the type
        // property and inheritable documentation.
        public Node extend(final Factory<Parameter> extendedFactory, final String tagName, Map<String, Object> config)
        {
            return (Parameter)new Parameter() {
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
