/*
 * Describes an element type by its tag name, the factory that builds its nodes, the set of tags
 * allowed as its children, and whether it is a built-in. extend derives a descriptor for a custom
 * tag from a base: its factory is an Extender over the base factory, its child set starts as a
 * copy of the base's, and tags under the config's "children" key are added. Document keeps these
 * in its registry and uses them for validation and createElement.
 */
package com.sencha.doxi.model;

import com.sencha.core.exceptions.ExArg;
import com.sencha.core.functional.Each;
import com.sencha.core.util.Objects;
import com.sencha.core.util.Strings;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class NodeDescriptor<T extends Node>
{
    public NodeDescriptor(String tag, Factory<T> f, Collection<String> children)
    {
        _factory = f;
        _tagName = tag;
        addValidChildren(children);
    }

    public NodeDescriptor(String tag, Factory<T> f, String... children)
    {
        _factory = f;
        _tagName = tag;
        addValidChildren(children);
    }

    public static <U extends Node> NodeDescriptor<U> extend(String tagName, NodeDescriptor<U> base, Map<String, Object> config)
    {
        Factory<U> factory = new Factory.Extender<U>(tagName, base.getFactory(), config);
        // The base's children are copied at this moment, so children added to the base later do
        // not reach the derived type.
        final NodeDescriptor<U> ret = new NodeDescriptor<U>(tagName, factory, base._validChildren);
        Object children = config.get("children");
        Objects.each(String.class, children, new Each<String>()
        {
            public boolean process(String child)
            {
                ret.addValidChild(child);
                return true;
            }
        });
        return ret;
    }

    /**
     * Null or empty names are ignored, and a duplicate name adds nothing since the set holds each
     * tag once.
     */
    public void addValidChild(String tagName)
    {
        if (!Strings.empty(tagName)) {
            _validChildren.add(tagName);
        }
    }

    public void addValidChildren(Collection<String> tagNames)
    {
        if (tagNames != null) {
            for (String name : tagNames) {
                addValidChild(name);
            }
        }
    }

    public void addValidChildren(String... tagNames)
    {
        if (tagNames != null) {
            for (String name : tagNames) {
                addValidChild(name);
            }
        }
    }

    /**
     * Adds this tag as a child of the named parent and throws ExArg if the registry has no such
     * parent; in addValidParents a bad tag stops the loop after earlier parents were updated.
     */
    public void addValidParent(Map<String, NodeDescriptor> registry, String parentTag)
    {
        NodeDescriptor parent = registry.get(parentTag);
        if (parent == null) {
            throw new ExArg("Invalid parent node name '{0}'", parentTag);
        }
        parent.addValidChild(getTagName());
    }

    public void addValidParents (Map<String, NodeDescriptor> registry, String... parentTags)
    {
        for (String tag : parentTags) {
            addValidParent(registry, tag);
        }
    }

    public Factory<T> getFactory()
    {
        return _factory;
    }

    public String getTagName()
    {
        return _tagName;
    }

    public boolean isStandard() {
        return _standard;
    }

    public void setStandard(boolean s) {
        _standard = s;
    }

    /**
     * Returns false for a null or empty name.
     */
    public boolean isValidChild(String childTagName)
    {
        return !Strings.empty(childTagName) && _validChildren.contains(childTagName);
    }

    private final Factory<T> _factory;
    private final String _tagName;
    private final Set<String> _validChildren = new HashSet<String>();
    /**
     * False until set; Document sets it for every built-in descriptor.
     */
    private boolean _standard;
}
