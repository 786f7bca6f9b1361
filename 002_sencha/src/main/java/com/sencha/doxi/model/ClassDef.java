/*
 * Models a documented class as a node whose member groups (configs, events, methods and the other
 * Member kinds) are child Container elements, one per kind. Containers are created on demand by
 * getMembers and inserted so they stay in Member declaration order. A Resolution is handled in a
 * fixed order. A reference to another class is handed to the owner document. Otherwise the class
 * searches its own containers, then its base classes, then its mixed-in classes, recursing through
 * each. Base and mixed-in classes are ClassDef arrays set from outside, kept apart from the
 * string-valued extends and mixins fields.
 */
package com.sencha.doxi.model;

import com.sencha.core.AutoCreate;
import com.sencha.core.exceptions.ExState;
import com.sencha.core.functional.Each;
import com.sencha.core.functional.ForEach;
import com.sencha.core.util.Objects;
import com.sencha.core.util.Strings;
import com.sencha.core.util.annotations.Serializable;

import java.util.HashMap;
import java.util.Map;

import static com.sencha.core.AutoCreate.CREATE;
import static com.sencha.core.AutoCreate.NO_CREATE;

/**
 * This class represents a class definition.
 */
@SuppressWarnings("UnusedDeclaration")
public class ClassDef extends Node implements Scope {

    //-------------------------------------------------------------------------

    public static final String TAG = "class";
    /**
     * Shared zero-length array used as the default for _baseClasses and _mixedClasses, so
     * hasBaseClass and the resolution loops iterate nothing on a class with no ancestors instead
     * of meeting null.
     */
    public static final ClassDef[] EMPTY = new ClassDef[0];

    /**
     * create gives a plain ClassDef. extend gives an anonymous subclass that reports the extending
     * factory and the caller's tag name, then applies config, so a derived tag keeps all ClassDef
     * behaviour under its own name.
     */
    public static final Factory<ClassDef> factory = new Factory<ClassDef>() {

        @Override
        public ClassDef create() {
            return new ClassDef();
        }

        @Override
        public Node extend(final Factory<ClassDef> extendedFactory,
                           final String tagName,
                           final Map<String, Object> config) {
            return new ClassDef() {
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

    /**
     * Each constant binds a member kind to three things: its container tag, the Java type its
     * items must have, and its qualifier string. Declaration order matters, because getMembers
     * compares ordinals to decide where a new container goes. CONFIG, PROPERTY, STATIC_PROPERTY
     * and VAR hold Property items. METHOD, SASS_MIXIN and STATIC_METHOD hold Method items. TYPE
     * accepts any Node.
     */
    public enum Member {
        CONFIG {
            @Override
            public String getContainerTagName() {
                return "configs";
            }

            @Override
            public Class getMemberType() {
                return Property.class;
            }

            @Override
            public String getQualifier() {
                return "cfg";
            }
        },
        EVENT {
            @Override
            public String getContainerTagName() {
                return "events";
            }

            @Override
            public Class getMemberType() {
                return Event.class;
            }

            @Override
            public String getQualifier() {
                return "event";
            }
        },
        METHOD {
            @Override
            public String getContainerTagName() {
                return "methods";
            }

            @Override
            public Class getMemberType() {
                return Method.class;
            }

            @Override
            public String getQualifier() {
                return "method";
            }
        },
        PROPERTY {
            @Override
            public String getContainerTagName() {
                return "properties";
            }

            @Override
            public Class getMemberType() {
                return Property.class;
            }

            @Override
            public String getQualifier() {
                return "property";
            }
        },
        SASS_MIXIN {
            @Override
            public String getContainerTagName() {
                return "sass-mixins";
            }

            @Override
            public Class getMemberType() {
                return Method.class;
            }

            @Override
            public String getQualifier() {
                return "sass-mixin";
            }
        },
        STATIC_METHOD {
            @Override
            public String getContainerTagName() {
                return "static-methods";
            }

            @Override
            public Class getMemberType() {
                return Method.class;
            }

            @Override
            public String getQualifier() {
                return "static-method";
            }
        },
        STATIC_PROPERTY {
            @Override
            public String getContainerTagName() {
                return "static-properties";
            }

            @Override
            public Class getMemberType() {
                return Property.class;
            }

            @Override
            public String getQualifier() {
                return "static-property";
            }
        },
        TYPE {
            @Override
            public String getContainerTagName() {
                return "types";
            }

            @Override
            public Class getMemberType() {
                return Node.class;
            }

            @Override
            public String getQualifier() {
                return "type";
            }
        },
        VAR {
            @Override
            public String getContainerTagName() {
                return "vars";
            }

            @Override
            public Class getMemberType() {
                return Property.class;
            }

            @Override
            public String getQualifier() {
                return "var";
            }
        };

        /**
         * Lookup caches keyed by the exact caller string, so "Method" and "method" get separate
         * entries pointing to the same constant. Misses are not cached, so an unknown name rescans
         * values() on every call. Both lookups are synchronized because these plain HashMaps are
         * written during lookup.
         */
        private static final Map<String, Member> _membersByName = new HashMap();
        private static final Map<String, Member> _membersByQualifier = new HashMap();

        public abstract String getContainerTagName();

        public abstract Class getMemberType();

        /**
         * Matches case-insensitively against each constant's qualifier; for example
         * "Static-Method" gives STATIC_METHOD. Returns null when nothing matches. The qualifier
         * must not be null, because the scan calls equalsIgnoreCase on it.
         */
        public static synchronized Member fromQualifier(final String qualifier) {
            Member ret = _membersByQualifier.get(qualifier);
            if (ret == null) {
                for (Member m : Member.values()) {
                    if (qualifier.equalsIgnoreCase(m.getQualifier())) {
                        _membersByQualifier.put(qualifier, ret = m);
                        break;
                    }
                }
            }
            return ret;
        }

        /**
         * Same scheme for container tags; "sass-mixins" gives SASS_MIXIN. Tags such as "class" or
         * "container" give null, and getMembers relies on that to skip siblings that are not
         * member groups.
         */
        public static synchronized Member fromTagName(final String tagName) {
            Member ret = _membersByName.get(tagName);
            if (ret == null) {
                for (Member m : Member.values()) {
                    if (tagName.equalsIgnoreCase(m.getContainerTagName())) {
                        _membersByName.put(tagName, ret = m);
                        break;
                    }
                }
            }
            return ret;
        }

        public abstract String getQualifier();

        /**
         * Registers this kind's container tag with the document as extending Container.TAG.
         * getMembers casts whatever createElement returns for these tags to Container.
         */
        void register(final Document document, Map<String, NodeDescriptor> registry) {
            String tagName = getContainerTagName();
            document.registerElement(tagName, new HashMap<String, Object>() {{
                put("extends", Container.TAG);
            }});
        }
    }

    public static class Info {

        //-------------------------------------------------------------------------

        private ClassDef[] _extends;
        private ClassDef[] _mixins;
        private ClassDef[] _interfaces;

        //-------------------------------------------------------------------------

        private Info(ClassDef cls) {}
    }

    //-------------------------------------------------------------------------

    public ClassDef(final String name) {
        super(name);
    }

    public ClassDef() {}

    //-------------------------------------------------------------------------

    @Override
    public void accept(final Visitor visitor) {
        visitor.visit(this);
    }

    @Override
    public Map<String, Object> export(final Map<String, Object> data, Export options) {
        // Built-in classes export as null, meaning they are left out, unless the effective options
        // have builtIns set. DefaultExport is the fallback when no options are given.
        options = Objects.first(options, DefaultExport);
        return isBuiltIn() && !options.builtIns ? null: super.export(data, options);
    }

    //-------------------------------------------------------------------------

    public Info getInfo() {
        // Created lazily on first request and then reused for the life of this ClassDef.
        if (_info == null) {
            _info = new Info(this);
        }
        return _info;
    }

    //-------------------------------------------------------------------------

    @Override
    public Factory getFactory() {
        return factory;
    }

    @Override
    public String getMemberNameSeparator() {
        return "#";
    }

    @Override
    public String getTagName() {
        return TAG;
    }

    //-------------------------------------------------------------------------

    @Serializable
    public String getAlias() {
        return _alias;
    }

    public void setAlias(String value) {
        _alias = value;
    }

    //-------------------------------------------------------------------------

    @Serializable
    public String getAlternateClassNames() {
        return _alternateClassNames;
    }

    public void setAlternateClassNames(final String value) {
        _alternateClassNames = value;
    }

    //-------------------------------------------------------------------------

    public ClassDef[] getBaseClasses() {
        return _baseClasses;
    }

    public void setBaseClasses(final ClassDef[] value) {
        _baseClasses = value;
    }

    //-------------------------------------------------------------------------

    public boolean isBuiltIn() {
        return _builtIn;
    }

    public void setBuiltIn(final boolean value) {
        _builtIn = value;
    }

    //-------------------------------------------------------------------------

    @Serializable
    public String getExtends() {
        return _extends;
    }

    public void setExtends(String value) {
        _extends = value;
    }

    //-------------------------------------------------------------------------

    public ClassDef[] getMixedClasses() {
        return _mixedClasses;
    }

    public void setMixedClasses(final ClassDef[] value) {
        _mixedClasses = value;
    }

    //-------------------------------------------------------------------------

    @Serializable
    public String getMixins() {
        return _mixins;
    }

    public void setMixins(final String value) {
        _mixins = value;
    }

    //-------------------------------------------------------------------------

    @Override
    public Reference getReference(final Reference ref) {
        // Fills in only className, leaving the reference's other fields as the caller set them.
        ref.className = getName();
        return ref;
    }

    //-------------------------------------------------------------------------

    public boolean hasBaseClass(final String className) {
        // Depth-first search through getBaseClasses only, never mixed-in classes, comparing names
        // exactly. Example: with C extending B and B extending A, C.hasBaseClass("A") misses on
        // B's name, then recurses into B and finds A.
        ClassDef[] bases = getBaseClasses();
        for (ClassDef base:bases) {
            if (className.equals(base.getName())) {
                return true;
            }
            if (base.hasBaseClass(className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same walk as the name overload, but matches by object identity, so a different ClassDef
     * instance with the same name does not count.
     */
    public boolean hasBaseClass(final ClassDef baseCls) {
        ClassDef[] bases = getBaseClasses();
        for (ClassDef base:bases) {
            if (base == baseCls) {
                return true;
            }
            if (base.hasBaseClass(baseCls)) {
                return true;
            }
        }
        return false;
    }

    //-------------------------------------------------------------------------
    // Each

    public <T extends Node> boolean each(final Member type, final Each<T> each) {
        // Uses NO_CREATE so that iterating never adds an empty container. A kind with no container
        // counts as fully processed and returns true. False means the callback stopped early.
        // Children whose class does not fit the kind's member type are skipped.
        Container<T> ct = getMembers(type, NO_CREATE);
        if (ct != null) {
            return ct.eachItem(type.getMemberType(), each);
        }
        return true;
    }

    public boolean eachConfig(final Each<Property> each) {
        return each(Member.CONFIG, each);
    }

    public boolean eachMethod(final Each<Method> each) {
        return each(Member.METHOD, each);
    }

    public boolean eachProperty(final Each<Property> each) {
        return each(Member.PROPERTY, each);
    }

    public boolean eachStaticMethod(final Each<Method> each) {
        return each(Member.STATIC_METHOD, each);
    }

    public boolean eachStaticProperty(final Each<Property> each) {
        return each(Member.STATIC_PROPERTY, each);
    }

    public boolean eachType(final Each<Node> each) {
        return each(Member.TYPE, each);
    }

    //-------------------------------------------------------------------------
    // ForEach

    public <C, T extends Node> boolean forEach(final Member type, final C context, final ForEach<C, T> each) {
        // Unlike each, this calls the creating overload of getMembers. Iterating a kind the class
        // lacks therefore inserts an empty container into the tree, and ct is never null here.
        Container<T> ct = getMembers(type);
        if (ct != null) {
            return ct.forEachItem(type.getMemberType(), context, each);
        }
        return true;
    }

    public <C> boolean forEachConfig(final C context, final ForEach<C, Property> each) {
        return forEach(Member.CONFIG, context, each);
    }

    public <C> boolean forEachMethod(final C context, final ForEach<C, Method> each) {
        return forEach(Member.METHOD, context, each);
    }

    public <C> boolean forEachProperty(final C context, final ForEach<C, Property> each) {
        return forEach(Member.PROPERTY, context, each);
    }

    public <C> boolean forEachStaticMethod(final C context, final ForEach<C, Method> each) {
        return forEach(Member.STATIC_METHOD, context, each);
    }

    public <C> boolean forEachStaticProperty(final C context, final ForEach<C, Property> each) {
        return forEach(Member.STATIC_PROPERTY, context, each);
    }

    public <C> boolean forEachType(final C context, final ForEach<C, Node> each) {
        return forEach(Member.TYPE, context, each);
    }

    //-------------------------------------------------------------------------

    @Override
    public Container getContainerForQualifier(final String qualifier) {
        // Maps the qualifier to a Member and gets or creates its container. The qualifier must
        // name a known Member, since a null Member is dereferenced in getMembers.
        return getMembers(Member.fromQualifier(qualifier));
    }

    //-------------------------------------------------------------------------

    public <T extends Node> Container<T> getMembers(final Member type, final AutoCreate create) {
        // Finds the kind's container by its tag. With NO_CREATE a missing one yields null. With
        // CREATE a new container is made through the owner document, typed with setMemberType
        // (which also sets its qualifier), and placed before the first sibling whose Member
        // ordinal is greater. Example: given configs (0) and methods (2), a new events container
        // (1) goes before methods. Siblings that are not member groups are ignored, and the
        // container is appended when no later kind exists.
        Container<T> ct = null;
        String tagName = type.getContainerTagName();
        Node c = getFirstElementByTagName(tagName);
        if (c == null) {
            if (create == CREATE) {
                Document document = getOwnerDocument();
                boolean add = true;
                ct = (Container<T>) document.createElement(tagName);
                ct.setMemberType(type);
                for (Node sib=getFirstChild(); sib != null; sib = sib.getNextSibling()) {
                    Member member = Member.fromTagName(sib.getTagName());
                    if (member != null) {
                        if (member.ordinal() > type.ordinal()) {
                            insertBefore(ct, sib);
                            add = false;
                            break;
                        }
                    }
                }
                if (add) {
                    appendChild(ct);
                }
            }
        } else if (c instanceof Container) {
            ct = (Container<T>) c;
        } else {
            // A non-container element under a member tag breaks the model, so it fails here rather
            // than returning a mistyped node.
            throw new ExState("Expected \"{0}\" element to be a container", tagName);
        }
        return ct;
    }

    public <T extends Node> Container<T> getMembers(final Member type) {
        return getMembers(type, CREATE);
    }

    public Container<Property> getConfigs() {
        return getMembers(Member.CONFIG);
    }

    public Container<Event> getEvents() {
        return getMembers(Member.EVENT);
    }

    public Container<Method> getMethods() {
        return getMembers(Member.METHOD);
    }

    public Container<Property> getProperties() {
        return getMembers(Member.PROPERTY);
    }

    public Container<Method> getSassMixins() {
        return getMembers(Member.SASS_MIXIN);
    }

    public Container<Method> getStaticMethods() {
        return getMembers(Member.STATIC_METHOD);
    }

    public Container<Property> getStaticProperties() {
        return getMembers(Member.STATIC_PROPERTY);
    }

    public Container<Node> getTypes() {
        return getMembers(Member.TYPE);
    }

    public Container<Property> getVars() {
        return getMembers(Member.VAR);
    }

    /**
     * Returns false as soon as a listed kind has no container holding at least one member. With
     * no arguments it returns true.
     */
    public boolean hasMembers(final Member... types) {
        for (Member type:types) {
            Node c = getFirstElementByTagName(type.getContainerTagName());
            if (c == null || !(c instanceof Container) || c.getFirstChild() == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * The lookup variants never modify the tree; each returns null when the class has no container
     * of that kind.
     */
    public Container<Property> lookupConfigs() {
        return getMembers(Member.CONFIG, NO_CREATE);
    }

    public Container<Event> lookupEvents() {
        return getMembers(Member.EVENT, NO_CREATE);
    }

    public Container<Method> lookupMethods() {
        return getMembers(Member.METHOD, NO_CREATE);
    }

    public Container<Property> lookupProperties() {
        return getMembers(Member.PROPERTY, NO_CREATE);
    }

    public Container<Method> lookupSassMixins() {
        return getMembers(Member.SASS_MIXIN, NO_CREATE);
    }

    public Container<Method> lookupStaticMethods() {
        return getMembers(Member.STATIC_METHOD, NO_CREATE);
    }

    public Container<Property> lookupStaticProperties() {
        return getMembers(Member.STATIC_PROPERTY, NO_CREATE);
    }

    public Container<Node> lookupTypes() {
        return getMembers(Member.TYPE, NO_CREATE);
    }

    public Container<Property> lookupVars() {
        return getMembers(Member.VAR, NO_CREATE);
    }

    //-------------------------------------------------------------------------

    @Override
    public <C extends Node> C resolve(final Resolution resolution) {
        // Steps follow the overview order. A className that matches neither this name nor an
        // alternate goes to the document. A reference with no member name resolves to this class
        // itself. Otherwise members are searched, and finish() returns what the resolution
        // gathered.
        Reference ref = resolution.getReference();
        Node ret;

        if (ref.className != null && !isThisClass(ref.className)) {
            ret = getOwnerDocument().resolve(resolution);
        } else {
            if (ref.memberName == null) {
                ret = resolution.finish(this);
            } else {
                resolveMember(resolution);
                ret = resolution.finish();
            }
        }

        return (C) ret;
    }

    //-------------------------------------------------------------------------

    public boolean isThisClass(String name) {
        // A name matches if it equals getName() or any entry of the comma-separated alternate
        // class names, compared exactly and case-sensitively.
        if (getName().equals(name)) {
            return true;
        }
        String[] alternates = Strings.split(getAlternateClassNames(), ",");
        for (String alt : alternates) {
            if (alt.equals(name)) {
                return true;
            }
        }
        return false;
    }

    //-------------------------------------------------------------------------

    public void resolveMember(final Resolution resolution) {
        // Walks containers in child order, adding each container's match for the member name
        // (which may be null) under that container's qualifier. It stops once the resolution
        // reports itself resolved. Only when still unresolved does it search base classes and then
        // mixed-in classes, each through their own resolveMember, so the lookup covers the full
        // ancestry.
        String memberName = resolution.getReference().memberName;
        for (Node c=getFirstChild(); c != null; c = c.getNextSibling()){
            if (c instanceof Container) {
                Container ct = (Container) c;
                resolution.add(ct.getQualifier(), ct.getByName(memberName));
                if (resolution.isResolved()) {
                    break;
                }
            }
        }
        if (!resolution.isResolved()) {
            resolveBaseMember(resolution, getBaseClasses());
            resolveBaseMember(resolution, getMixedClasses());
        }
    }

    //-------------------------------------------------------------------------

    public Node resolveInherited(final Resolution resolution) {
        // Matches from every base class and every mixed-in class are merged
        // into the given resolution.
        Resolution temp = Resolution.checkout();
        // Each ancestor is searched into temp after resetting temp from the caller's resolution,
        // then merged back. One ancestor's hit therefore does not stop the search of the next,
        // unlike resolveMember, which stops at the first resolving base.
        resolveInheritedMembers(resolution, temp, getBaseClasses());
        resolveInheritedMembers(resolution, temp, getMixedClasses());
        temp.checkin();
        return resolution.finish();
    }

    //-------------------------------------------------------------------------

    public void sortMembersByName() {
        // Sorts items within each container only; the order of the containers themselves is left
        // as it is.
        for (Node c=getFirstChild(); c != null; c = c.getNextSibling()){
            if (c instanceof Container) {
                Container ct = (Container) c;
                ct.sortChildNodesByName();
            }
        }
    }

    //-------------------------------------------------------------------------

    private void resolveBaseMember(final Resolution resolution,
                                   final ClassDef[] bases) {
        // Stops at the first ancestor that resolves the reference, so earlier entries in the array
        // take precedence over later ones.
        for (ClassDef base:bases) {
            base.resolveMember(resolution);
            if (resolution.isResolved()) {
                break;
            }
        }
    }

    //-------------------------------------------------------------------------

    private void resolveInheritedMembers(final Resolution resolution,
                                         final Resolution temp,
                                         final ClassDef[] bases) {
        for (ClassDef base:bases) {
            base.resolveMember(temp.reset(resolution));
            resolution.merge(temp);
        }
    }

    //-------------------------------------------------------------------------

    static void register(final Document document, Map<String, NodeDescriptor> registry) {
        // The registry must already hold a "namespace" descriptor, since it is fetched and used
        // without a null check. Classes become valid children of classes and namespaces. Every
        // Member container tag is registered with the document and allowed under a class.
        NodeDescriptor<ClassDef> descriptor = new NodeDescriptor<ClassDef>(TAG, factory);
        registry.put(TAG, descriptor);
        descriptor.addValidChild(TAG);
        registry.get("namespace").addValidChild(TAG);
        for (Member rel : Member.values()) {
            rel.register(document, registry);
            descriptor.addValidChild(rel.getContainerTagName());
        }
    }

    //-------------------------------------------------------------------------

    private String _alias;
    private String _alternateClassNames;
    /**
     * Defaults to EMPTY so the recursive walks never iterate null.
     */
    private ClassDef[] _baseClasses = EMPTY;
    private boolean _builtIn;
    private String _extends;
    private ClassDef[] _mixedClasses = EMPTY;
    private String _mixins;
    /**
     * Null until getInfo first runs.
     */
    private Info _info;
}
