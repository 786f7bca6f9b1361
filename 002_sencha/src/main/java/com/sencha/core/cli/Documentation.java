/*
 * Holds the help text, group name, group description, privacy flag and shortest-prefix hint for
 * one named item, plus optional nested entries. The reflective constructor scans annotated
 * elements in the order given: the first Doc found supplies the text, any Private marks the item
 * internal, and the first DocGroup and DocGroupDescription are taken. Instances compare by their
 * owner's name, which DocumentationGroup uses to sort its members.
 */
package com.sencha.core.cli;

import com.sencha.core.cli.annotations.Doc;
import com.sencha.core.cli.annotations.DocGroup;
import com.sencha.core.cli.annotations.DocGroupDescription;
import com.sencha.core.cli.annotations.Private;
import com.sencha.core.util.Nameable;
import com.sencha.core.util.NamedObject;
import com.sencha.core.util.Strings;

import java.beans.PropertyDescriptor;
import java.lang.reflect.AnnotatedElement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * A group of documentation tags for arguments or properties.
 * 
 */
public final class Documentation implements Comparable<Documentation> {
    public Documentation(Nameable owner,
            AnnotatedElement... elements) {
        _owner = owner;
        extractDocs(elements);
        extractDocGroup(elements);
        extractDocGroupDescr(elements);
    }

    public Documentation(NamedObject owner,
            PropertyDescriptor property) {
        // The write method is passed before the read method, so its annotations win for the text,
        // group and description; either may be null, and null elements are skipped.
        this(owner, property.getWriteMethod(), property.getReadMethod());
    }

    public Documentation(String name,
            String docs) {
        // The plain name is wrapped in a NamedObject so getName works the same as for reflective
        // owners.
        _owner = new NamedObject(name);
        _docs = docs;
    }

    public void addValues(Documentation... values) {
        Collections.addAll(_values, values);
    }

    public Documentation[] getValues() {
        return _values.toArray(new Documentation[_values.size()]);
    }

    public String getDocs() {
        return _docs;
    }

    public void setDocs(String docs) {
        _docs = docs;
    }

    public String getDocGroup() {
        return _docGroup;
    }

    public void setDocGroup(String docGroup) {
        _docGroup = docGroup;
    }

    public String getDocGroupDescr() {
        return _docGroupDescr;
    }

    public void setDocGroupDescr(String docGroupDescr) {
        _docGroupDescr = docGroupDescr;
    }

    public String getName() {
        return _owner.getName();
    }

    public String getShortestPrefix() {
        return _shortestPrefix;
    }

    public void setShortestPrefix(String prefix) {
        _shortestPrefix = prefix;
    }

    public boolean isPrivate() {
        // An item with no text counts as private just like one marked Private, so undocumented
        // items are kept out of public listings.
        return Strings.empty(_docs) || _internal;
    }

    public boolean isPublic() {
        return !isPrivate();
    }

    @Override
    public int compareTo(Documentation other) {
        String name1 = getName();
        String name2 = other.getName();
        // Plain String order, so names sort case-sensitively.
        return name1.compareTo(name2);
    }

    private void extractDocs(AnnotatedElement... elements) {
        for (AnnotatedElement el : elements) {
            if (el != null) {
                if (el.getAnnotation(Private.class) != null) {
                    _internal = true;
                }
                Doc doc;
                // The null check keeps the first Doc text found; later elements can only add the
                // Private flag.
                if (_docs == null && (doc = el.getAnnotation(Doc.class)) != null) {
                    setDocs(doc.value());
                }
            }
        }
    }

    private void extractDocGroup(AnnotatedElement... elements) {
        for (AnnotatedElement el : elements) {
            DocGroup group;
            if (el != null && (group = el.getAnnotation(DocGroup.class)) != null) {
                setDocGroup(group.value());
                break;
            }
        }
    }

    private void extractDocGroupDescr(AnnotatedElement... elements) {
        for (AnnotatedElement el : elements) {
            DocGroupDescription descr;
            if (el != null && (descr = el.getAnnotation(DocGroupDescription.class)) != null) {
                setDocGroupDescr(descr.value());
                break;
            }
        }
    }

    /**
     * Built with no annotated elements, so its text stays null and it always reports itself as
     * private.
     */
    public static final Documentation Empty = new Documentation(new NamedObject(""));
    private final Nameable _owner;
    private String _docs;
    private String _docGroup;
    private String _docGroupDescr;
    private String _shortestPrefix;
    private boolean _internal = false;
    /**
     * Nested entries keep insertion order; getValues hands out a new array each time.
     */
    private Collection<Documentation> _values = new ArrayList<Documentation>();
}
