/*
 * Holds one group of same-kind items under a ClassDef, such as its methods or configs. It carries
 * a Member kind and a qualifier string that setMemberType and setQualifier keep consistent. A
 * name-to-child index is built on the first getByName call over a non-empty container. After that,
 * the onAdd, onRemove and onRenameChild hooks keep it current. setIndexedTagNames can restrict
 * which child tags the index includes. Iteration helpers filter by type and stop when a callback
 * returns false. resolve and removeByName both find items through the same index.
 */
package com.sencha.doxi.model;

import com.sencha.core.exceptions.ExArg;
import com.sencha.core.functional.Each;
import com.sencha.core.functional.ForEach;
import com.sencha.core.util.Strings;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Container<T extends Node> extends Node {

    //-------------------------------------------------------------------------

    public static final String TAG = "container";

    /**
     * create gives a plain Container. extend gives a subclass with a custom tag and factory, which
     * is how tags registered as extending the container tag still behave as containers.
     */
    public static final Factory<Container> factory = new Factory<Container>() {

        @Override
        public Container create() {
            return new Container();
        }

        @Override
        public Node extend(final Factory<Container> extendedFactory,
                           final String tagName,
                           final Map<String, Object> config) {
            return new Container() {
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

    //-------------------------------------------------------------------------

    @Override
    public void accept(final Visitor visitor) {
        visitor.visit(this);
    }

    //-------------------------------------------------------------------------

    @Override
    public Factory getFactory() {
        return factory;
    }

    @Override
    public Reference getReference(final Reference ref) {
        // A container with a qualifier records it and lets its parent fill in the rest; a methods
        // container under a ClassDef gets qualifier "method" plus the class name. Without a
        // qualifier it falls back to Node's own reference. A parentless container with a qualifier
        // keeps only the qualifier.
        Node parent = getParentNode();
        ref.qualifier = getQualifier();
        if (ref.qualifier == null) {
            super.getReference(ref);
        } else if (parent != null) {
            parent.getReference(ref);
        }
        return ref;
    }

    @Override
    public String getTagName() {
        return TAG;
    }

    //-------------------------------------------------------------------------
    // Each

    public boolean eachItem(Class<T> type, Each<T> each) {
        // Visits children whose runtime class is type or a subclass of it, and skips the rest.
        // Returns false as soon as the callback returns false. Returns true for no children or a
        // full pass.
        List<Node> childNodes = children();
        if (childNodes != null && !childNodes.isEmpty()) {
            for (Node node : childNodes) {
                if (type.isAssignableFrom(node.getClass()) &&
                    !each.process((T) node)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Unfiltered form: every child is passed to the callback, with the same early-stop rule.
     */
    public boolean eachItem(Each<Node> each) {
        List<Node> childNodes = children();
        if (childNodes != null && !childNodes.isEmpty()) {
            for (Node node : childNodes) {
                if (!each.process(node)) {
                    return false;
                }
            }
        }
        return true;
    }

    //-------------------------------------------------------------------------
    // ForEach

    public <C> boolean forEachItem(Class<T> type, C context, ForEach<C, T> each) {
        // Same filtering and early stop as eachItem, with the caller's context passed to every
        // callback.
        List<Node> childNodes = children();
        if (childNodes != null && !childNodes.isEmpty()) {
            for (Node node : childNodes) {
                if (type.isAssignableFrom(node.getClass()) &&
                    !each.process(context, (T) node)) {
                    return false;
                }
            }
        }
        return true;
    }

    public <C> boolean forEachItem(C context, ForEach<C, Node> each) {
        List<Node> childNodes = children();
        if (childNodes != null && !childNodes.isEmpty()) {
            for (Node node : childNodes) {
                if (!each.process(context, node)) {
                    return false;
                }
            }
        }
        return true;
    }

    //-------------------------------------------------------------------------

    public String getIndexedTagNames() {
        return _indexedTagNames;
    }

    /**
     * Parses a comma-separated list of tags to index, dropping empty pieces; "method,,event" gives
     * {method, event}. Parsed sets are cached in a static map keyed by the exact string and shared
     * between containers. The map is locked while it is read and filled. A null argument keeps the
     * previous set. An index already built by getByName is not rebuilt.
     */
    public void setIndexedTagNames(final String s) {
        _indexedTagNames = s;
        if (s != null) {
            synchronized (_indexSets) {
                _indexTagNameSet = _indexSets.get(s);
                if (_indexTagNameSet == null) {
                    _indexSets.put(s, _indexTagNameSet = new HashSet());
                    String[] tagNames = s.split(",");
                    for (String tagName:tagNames) {
                        if (!Strings.empty(tagName)) {
                            _indexTagNameSet.add(tagName);
                        }
                    }
                }
            }
        }
    }

    //-------------------------------------------------------------------------

    public <C extends Node> C getByName(final String name) {
        // An empty name yields null. On the first call with children present, the index is built
        // from children whose tag is indexed and whose name is non-empty. When two children share
        // a name, the later one wins the slot. With no children, nothing is built and null is
        // returned.
        Node item = null;
        if (!Strings.empty(name)) {
            List<Node> childNodes = children();
            if (childNodes != null && !childNodes.isEmpty()) {
                if (_itemsByName == null) {
                    _itemsByName = new HashMap();
                    for (Node it:childNodes) {
                        if (isIndexed(it)) {
                            String s = it.getName();
                            if (!Strings.empty(s)) {
                                _itemsByName.put(s, it);
                            }
                        }
                    }
                }
                item = _itemsByName.get(name);
            }
        }
        return (C) item;
    }

    //-------------------------------------------------------------------------

    public ClassDef.Member getMemberType() {
        return _memberType;
    }

    /**
     * Keeps the qualifier in step with the kind; setQualifier then sees a matching qualifier and
     * leaves _memberType alone.
     */
    public void setMemberType(ClassDef.Member value) {
        _memberType = value;
        setQualifier(value == null ? null : value.getQualifier());
    }

    //-------------------------------------------------------------------------

    public String getQualifier() {
        return _qualifier;
    }

    /**
     * Null clears the kind. Otherwise the kind is looked up again unless the current one already
     * has this qualifier. An unknown qualifier leaves the kind null.
     */
    public void setQualifier(String value) {
        _qualifier = value;
        if (value == null) {
            _memberType = null;
        } else if (_memberType == null || !_memberType.getQualifier().equals(value)) {
            _memberType = ClassDef.Member.fromQualifier(value);
        }
    }

    //-------------------------------------------------------------------------

    @Override
    public List<Node> removeAll() {
        // The index is emptied before detaching so no entry keeps pointing at a removed child.
        if (_itemsByName != null) {
            _itemsByName.clear();
        }
        return super.removeAll();
    }

    //-------------------------------------------------------------------------

    public Node removeByName(final String name) {
        // Only indexed children can be found and removed this way; children whose tag is excluded
        // by setIndexedTagNames are out of reach.
        Node item = getByName(name);
        if (item != null) {
            removeChild(item);
        }
        return item;
    }

    //-------------------------------------------------------------------------

    @Override
    public <C extends Node> C resolve(final Resolution resolution) {
        // Only the member name is used. Without one, null is returned and the resolution is not
        // finished.
        Reference ref = resolution.getReference();
        Node ret = null;
        if (ref.memberName != null) {
            ret = resolution.finish(getByName(ref.memberName));
        }
        return (C) ret;
    }

    //-------------------------------------------------------------------------

    public void sortChildNodesByName() {
        // Detaches every child, sorts them case-insensitively by name, and re-appends them.
        // Collections.sort is stable, so children with equal names keep their relative order.
        List<Node> children = removeAll();
        if (children != null) {
            Collections.sort(children, _nodeNameComparator);
            for (Node c:children) {
                appendChild(c);
            }
        }
    }

    //-------------------------------------------------------------------------

    protected Container(String name) {
        super(name);
    }

    //-------------------------------------------------------------------------

    protected Container() {
    }

    //-------------------------------------------------------------------------

    @Override
    protected void onAdd(final Node child) {
        // Does nothing until getByName has built the index. A new child with an indexed, non-empty
        // name replaces any existing entry of that name.
        if (_itemsByName != null && isIndexed(child)) {
            String name = child.getName();
            if (!Strings.empty(name)) {
                _itemsByName.put(name, child);
            }
        }
    }

    //-------------------------------------------------------------------------

    @Override
    protected void onRemove(final Node child) {
        // Removes the entry only if it still points at this child, so removing a same-named child
        // that lost the slot leaves the winner indexed.
        if (_itemsByName != null && isIndexed(child)) {
            String name = child.getName();
            if (!Strings.empty(name)) {
                if (_itemsByName.get(name) == child) {
                    _itemsByName.remove(name);
                }
            }
        }
    }

    //-------------------------------------------------------------------------

    @Override
    protected void onRenameChild(final Node child, final String oldName) {
        // The old key is dropped only if it pointed at this child. A new name already in the index
        // raises ExArg, and by then the old entry is already gone, so the child is left unindexed.
        if (_itemsByName != null && isIndexed(child)) {
            if (!Strings.empty(oldName)) {
                if (_itemsByName.get(oldName) == child) {
                    _itemsByName.remove(oldName);
                }
            }
            String name = child.getName();
            if (!Strings.empty(name)) {
                Node existing = _itemsByName.get(name);
                if (existing != null) {
                    throw new ExArg("Child already exists with name {0}", name);
                }
                _itemsByName.put(name, child);
            }
        }
    }

    //-------------------------------------------------------------------------

    private boolean isIndexed(final String tagName) {
        // With no set, or an empty set, every tag is indexed.
        return (_indexTagNameSet == null || _indexTagNameSet.isEmpty()) ? true : _indexTagNameSet.contains(tagName);
    }

    //-------------------------------------------------------------------------

    private boolean isIndexed(final Node node) {
        return isIndexed(node.getTagName());
    }

    //-------------------------------------------------------------------------

    static void register(final Document document, Map<String, NodeDescriptor> registry) {
        NodeDescriptor<Container> descriptor = new NodeDescriptor(Container.TAG, factory);
        registry.put(Container.TAG, descriptor);
    }

    //-------------------------------------------------------------------------

    private static final Map<String, Set<String>> _indexSets = new HashMap();
    /**
     * Case-insensitive name order used by sortChildNodesByName.
     */
    private static final Comparator<Node> _nodeNameComparator = new Comparator<Node>() {
        @Override
        public int compare(final Node node1, final Node node2) {
            String lhs = node1.getName();
            String rhs = node2.getName();
            return Strings.compareIgnoreCase(lhs, rhs);
        }
    };

    /**
     * Null until the first getByName call over a non-empty container; the hooks skip all work
     * while it is null.
     */
    private Map<String, Node> _itemsByName;
    private Set<String> _indexTagNameSet;
    private String _indexedTagNames;
    private ClassDef.Member _memberType;
    private String _qualifier;
}
