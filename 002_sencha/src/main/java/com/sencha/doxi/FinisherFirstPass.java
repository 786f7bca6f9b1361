/*
 * Completes the parsed document model: it moves pending members into their target classes, then
 * walks the global tree, processing each visited class and, when enabled, resolving @inheritdoc on
 * each node after descending into it. Class processing resolves extends and mixins depth-first,
 * stores flattened base and subclass lists as comma-separated attributes, registers aliases and
 * alternate class names, copies inherited config accessors and adds change events for evented
 * configs. State maps keyed by node id make each class and each inheritdoc node run at most once,
 * turning cycles into skips or logged errors. The class or namespace being visited is kept in a
 * context field that is the root for inheritdoc lookups, and one shared Resolution is reset for
 * every lookup.
 */
package com.sencha.doxi;

import com.sencha.core.functional.Each;
import com.sencha.core.functional.Func0;
import com.sencha.core.util.Collections;
import com.sencha.core.util.Pair;
import com.sencha.core.util.Strings;
import com.sencha.doxi.message.Manager;
import com.sencha.doxi.message.Message;
import com.sencha.doxi.model.ClassDef;
import com.sencha.doxi.model.Container;
import com.sencha.doxi.model.DefaultVisitor;
import com.sencha.doxi.model.Document;
import com.sencha.doxi.model.Event;
import com.sencha.doxi.model.Global;
import com.sencha.doxi.model.Locatable;
import com.sencha.doxi.model.Location;
import com.sencha.doxi.model.Namespace;
import com.sencha.doxi.model.Node;
import com.sencha.doxi.model.Parameter;
import com.sencha.doxi.model.Property;
import com.sencha.doxi.model.Reference;
import com.sencha.doxi.model.Resolution;
import com.sencha.doxi.model.Return;
import com.sencha.doxi.model.SourceMap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A visitor that performs a number of fix-ups, inheritance and resolution of some references. Borrowed/documented
 * items like Configs resolve to other items already parsed. Since these items have less definition than their
 * provider, they depend on that provider being processed first, so base classes are processed depth-first.
 */
public class FinisherFirstPass extends DefaultVisitor {

    ///////////////////////////////////////////////////////////////////////////

    public FinisherFirstPass(Document document) {
        // The shared Resolution reports through the same message manager as the rest of the pass.
        _document = document;
        _messages = document.getManager();
        _resolution = new Resolution(_messages);
    }

    ///////////////////////////////////////////////////////////////////////////

    /**
     * Iterates over the known aliases and calls the {@code each} as {@code each.process(String alias)}.
     *
     * @param each The function to call for each alias.
     */
    public void eachAlias(Each<String> each) {
        // Aliases exist only once process() has handled their classes; iteration follows HashMap
        // order and stops early when the callback returns false.
        for (String alias : _classesByAlias.keySet()) {
            if (!each.process(alias)) {
                break;
            }
        }
    }

    /**
     * Gets the source and class where {@code alias} is defined.
     *
     * @param alias The alias to search for.
     *
     * @return The {@code Pair} for this {@code alias} or {@code null}.
     */
    public Pair<String, ClassDef> getClassByAlias(String alias) {
        // Returns null for an unknown alias; the left side is the alias's source string and may be
        // null.
        return _classesByAlias.get(alias);
    }

    /**
     * Gets the {@code Document} passed.
     */
    public Document getDocument() {
        return _document;
    }

    /**
     * Gets the message manager.
     */
    public Manager getMessages() {
        return _messages;
    }

    /**
     * Allow the {@code FinisherFirstPass} to work its magic.
     */
    public void process() {
        Global global = _document.getGlobal();

        // Sorting happens once, before pending members are moved in and before any class is
        // processed.
        global.sortChildNodesByName();

        // Members are attached before the walk so that moved members are visited and take part in
        // inheritdoc like declared ones.
        attachMembers();

        // The map is handed over while still empty; it is filled only as classes are processed
        // during the walk below.
        global.setAlternatesMap(getAlternatesMap());

        global.accept(this);
    }

    @Override
    public void visit(ClassDef classDef) {

        // Saving and restoring the previous context lets a nested class or namespace hand the
        // outer one back when its visit ends.
        Node previousContext = _context;

        _context = classDef;

        // Processing the class before descending means its bases are finished and its configs have
        // inherited accessors before any child runs inheritdoc; if the class was already handled
        // as someone's base, this call does nothing.
        process(classDef);

        super.visit(classDef);

        _context = previousContext;
    }

    @Override
    public void visit(Namespace namespace) {

        // Namespaces only change the resolution context; they have no bases or aliases to process.
        Node was = _context;

        _context = namespace;

        super.visit(namespace);

        _context = was;
    }

    @Override
    protected void descend(Node node) {
        super.descend(node);

        // Runs after super.descend returns for the node, so its inheritdoc is applied once that
        // call has finished.
        if (_inheritDoc) {
            inheritDoc(node);
        }
    }

    private void attachMembers() {
        ClassDef pendingMembers = _document.getPendingMembers();
        final Global global = _document.getGlobal();

        // Each direct child of the pending holder may carry a qualifier that selects which
        // container of the target class receives its members.
        pendingMembers.each(new Each<Node>() {
            @Override
            public boolean process(Node child) {
                Container ct = (child instanceof Container) ? (Container) child : null;
                String qualifier = ct == null ? null : ct.getQualifier();
                Node node;

                // Always takes the first child, because node.remove() below detaches it and
                // exposes the next one; without the removal this loop would never end.
                while ((node = child.getFirstChild()) != null) {
                    String member = node.getAttributeAs(String.class, "member");
                    // The "member" attribute names the target node, looked up in the global tree
                    // by name.
                    Node target = global.getByName(member);

                    node.remove();

                    // An unknown target is logged at the "member" attribute's location and the
                    // node is dropped, since it has already been removed.
                    if (target == null) {
                        Location src = node.getAttributeLocation("member");

                        _messages.log(src, Message.MemberTargetNotFound, "\"{0}\"", member);
                    } else {
                        // The routing attribute is cleared so it does not remain on the attached
                        // member.
                        node.removeAttribute("member");

                        // Only class targets are split by qualifier; other targets, or a holder
                        // without a qualifier, receive the node directly.
                        if ((target instanceof ClassDef) && (qualifier != null)) {
                            ClassDef cls = (ClassDef) target;
                            Container c = cls.getContainerForQualifier(qualifier);

                            c.appendChild(node);
                        } else {
                            target.appendChild(node);
                        }
                    }
                }

                return true;
            }

        });
    }

    /**
     * Search for {@code Member} that matches the given {@code node} in some base class.
     *
     * @param node The {@code Member} to search for whose container defines the base class to search.
     * @return The first match or {@code null}.
     */
    private Node findInheritedMember(Node node) {
        Node parent = node.getParentNode();
        Node from = null;

        // Only members inside a qualified container of a class can be searched; anything else
        // returns null.
        if (parent instanceof Container) {
            Container ct = (Container) parent;
            String qualifier = ct.getQualifier();

            if (!Strings.empty(qualifier)) {
                parent = ct.getParentNode();
                if (parent instanceof ClassDef) {
                    // The reference carries no class name, only the qualifier and member name, so
                    // resolution searches the bases of cls for a member with the same name in the
                    // same kind of container.
                    Reference ref = new Reference(null);

                    ref.qualifier = qualifier;
                    ref.memberName = node.getName();

                    ClassDef cls = (ClassDef) parent;

                    // The result is not checked. If cls is already mid-processing because of a
                    // cycle, resolution uses whatever bases it has so far. This runs before the
                    // shared resolution is reset, because processing cls can reset it too.
                    process(cls); // make sure inherited bases are processed
                    Resolution resolution = resolver(ref, node);
                    // cls.resolveInherited searches the inherited definitions of cls rather than
                    // the global tree.
                    from = cls.resolveInherited(resolution);
                }
            }
        }

        return from;
    }

    ///////////////////////////////////////////////////////////////////////////

    /**
     * @return {@code true} if {@code node} handled (or ignored), {@code false} for circularity
     */
    private boolean inheritDoc(Node node) {
        Object inheritdoc = node.getAttribute("inheritdoc");

        if (inheritdoc == null) {
            // Nodes without the attribute need no work and count as handled.
            return true;
        }

        Integer id = node.getId();
        STATE state = _inheritDocState.get(id);

        if (state == STATE.FINISHED) {
            return true;
        }

        // Pushed before every return path, including the circularity case, so the pop in finally
        // always balances it.
        _inheritDocStack.add(node);
        try {
            String inheritFrom = node.getAttributeAs(String.class, "inheritdoc");

            // Reaching a node that is still PROCESSING means a chain of inheritdoc sources led
            // back to it; returning false makes the caller skip copying from it.
            if (state == STATE.PROCESSING) {
                _messages.log(node.getAttributeLocation("inheritdoc"), Message.InheritedDocCircularity, "\"{0}\"", inheritFrom);
                return false;
            }

            _inheritDocState.put(id, STATE.PROCESSING);

            String name = node.getName();
            Node parent = node.getParentNode();
            Node grandParent = (parent == null) ? null : parent.getParentNode();
            Reference ref;

            if (inheritdoc instanceof Boolean) {
                // An explicit false marks the node finished without inheriting anything.
                if (!((Boolean) inheritdoc)) {
                    _inheritDocState.put(id, STATE.FINISHED);
                    return true;
                }

                ref = new Reference(null);

                // A member inside a class container inherits from a same-named member with the
                // same qualifier; otherwise the node is treated as a class whose "extends" value
                // names the source.
                if (grandParent instanceof ClassDef) {
                    if (parent instanceof Container) {
                        ref.qualifier = ((Container) parent).getQualifier();
                    }

                    ref.memberName = name;
                } else {
                    ref.className = node.getAttributeAs(String.class, "extends");
                    if (Strings.empty(ref.className)) {
                        // node is a class definition, but having no base class, there can
                        // be no inherited doc...
                        _inheritDocState.put(id, STATE.FINISHED);
                        return true;
                    }
                }
            } else {
                // A string value is turned into a reference by the Reference constructor.
                ref = new Reference(inheritFrom);
            }

            Resolution resolution = resolver(ref, node);
            // Outside any class or namespace the whole document is the resolution root.
            Node context = (_context == null) ? _document : _context;
            Node from;

            // For example, a member named "foo" with inheritdoc true gets memberName "foo" and no
            // class name, so only base classes are searched and a global "foo" is never picked up.
            if (ref.className == null && name != null && name.equals(ref.memberName)) {
                // when searching for a member of the same name, we only look to base
                // classes of the context (not global)
                from = findInheritedMember(node);
            } else {
                boolean implicit = false;
                if (ref.qualifier == null) {
                    // Only string references from members inside class containers get the
                    // container's qualifier filled in when none was given.
                    if (!(inheritdoc instanceof Boolean) && grandParent instanceof ClassDef && parent instanceof Container) {
                        ref.qualifier = ((Container) parent).getQualifier();
                        implicit = true;
                    }
                }

                from = context.resolve(resolution);

                if (from == null && implicit) {
                    // in case the implicit qualifier was wrong, start over with
                    // the original string-based reference
                    ref = new Reference(inheritFrom);
                    // A fresh Reference drops the guessed qualifier, and resolver resets the
                    // shared resolution before the retry.
                    resolution = resolver(ref, node);

                    from = context.resolve(resolution);
                }
            }

            if (from == null) {
                _messages.log(node.getAttributeLocation("inheritdoc"), Message.InheritedDocNotFound, "\"{0}\"", ref);
            } else if (inheritDoc(from)) { // depth-first
                inheritDocText(node, from);
                inheritDocAttributes(node, from);
                inheritDocChildren(node, from);
            }

            // FINISHED is set even after a failed lookup or a cycle, so the same node is never
            // reported twice.
            _inheritDocState.put(id, STATE.FINISHED);
        } finally {
            _inheritDocStack.remove(_inheritDocStack.size() - 1);
        }

        return true;
    }

    /**
     * Only these attributes are inherited, and only onto nodes that lack them, so local values
     * always win.
     */
    private static final String[] _inheritedAttributes = {"type", "value"};

    private void inheritDocAttributes(Node node, Node from) {
        for (String name : _inheritedAttributes) {
            Object attr = node.getAttribute(name);

            if (attr == null) {
                Object value = from.getAttribute(name);

                if (value != null) {
                    String src = from.getAttributeSrc(name);

                    node.setAttribute(name, value);
                    // The attribute's source string travels with the value so later messages point
                    // at where it was written.
                    node.setAttributeSrc(name, src);
                }
            }
        }
    }

    private void inheritDocChildren(Node node, Node from) {
        List<Node> children = from.children();

        if (children != null) {
            Node existing = node.getFirstChild();

            // A node without children gets deep clones of every inheritable child, leaving the
            // source tree untouched; a node with children only merges params and return.
            if (existing == null) {
                for (Node child : children) {
                    if (child.isDocInheritable()) {
                        child = child.cloneNode(true);
                        node.appendChild(child);
                    }
                }
            } else {
                inheritDocParams(node, from);
                inheritDocReturn(node, from);
            }
        }
    }

    private void inheritDocNoText(Node node, Node from) {
        // Text is copied only when the destination has none and the source has some, so local text
        // is never overwritten.
        if (Strings.empty(node.getText())) {
            String text = from.getText();

            if (!Strings.empty(text)) {
                node.setText(text);
                node.setAttributeSrc("text", from.getAttributeSrc("text"));
            }
        }
    }

    private void inheritDocParams(Node node, Node from) {
        // Walks source params in order alongside destination params: matching names are merged,
        // and once destination params run out the remaining source params are cloned in.
        Node dest = node.getFirstChildByTagName("param");

        for (Node src = from.getFirstChildByTagName("param"); src != null; src = src.getNextSiblingSameTagName()) {
            if (dest == null) {
                Node c = src.cloneNode(true);
                node.appendChild(c);
            } else {
                String name = dest.getName();

                if (name.equals(src.getName())) {
                    inheritDocNoText(dest, src);
                    inheritDocAttributes(dest, src);
                    inheritDocChildren(dest, src);
                    dest = dest.getNextSiblingSameTagName();
                } else {
                    // The first name mismatch ends the walk; for example destination (x) against
                    // source (a, b) inherits nothing, while destination (a) against (a, b) merges
                    // a and appends b.
                    break;
                }
            }
        }
    }

    private void inheritDocReturn(Node node, Node from) {
        Node src = from.getFirstChildByTagName("return");

        if (src != null) {
            Node dest = node.getFirstChildByTagName("return");

            // A missing return is cloned whole; an existing one is merged like a param.
            if (dest == null) {
                Node c = src.cloneNode(true);
                node.appendChild(c);
            } else {
                inheritDocNoText(dest, src);
                inheritDocAttributes(dest, src);
                inheritDocChildren(dest, src);
            }
        }
    }

    private void inheritDocText(Node node, Node from) {
        String localDoc = from.getAttributeAs(String.class, "localdoc");
        String inheritText = from.getText();
        String inheritTextSrc = from.getAttributeSrc("text");

        // A source without text, such as a built-in class, leaves the node's text as it is.
        if (inheritText == null) {
            return;
        }

        if (!Strings.empty(localDoc)) {
            // The source's text ends with its own local doc, which is cut off so only the
            // inheritable part is passed on.
            inheritText = inheritText.substring(0, inheritText.length() - localDoc.length());

            String localSrc = from.getAttributeSrc("localdoc");
            int length = Strings.length(localSrc);

            // Sources form a colon-separated list whose tail belongs to the local doc; for example
            // "A:B" with local source "B" (length 1) becomes "A:B".substring(0, 1), which is "A".
            if (inheritTextSrc.length() == length) {
                inheritTextSrc = "";
            } else if (length > 0) {
                inheritTextSrc = inheritTextSrc.substring(0, inheritTextSrc.length() - length - 1);
            }
        }

        String inheritSrc = node.getAttributeSrc("inheritdoc");
        String text = node.getText();
        String src = node.getAttributeSrc("text");
        SourceMap srcMap = new SourceMap(_document, text, src);
        // Field 1 of the inheritdoc attribute's source string is used as a line number to find
        // where in the node's text the inherited text belongs.
        int lineNum = SourceMap.fieldOf(inheritSrc, 1);
        int insertIndex = srcMap.findInsertIndex(lineNum);

        // With no insertion point the inherited text replaces empty text or is appended, its
        // source joined with a colon.
        if (insertIndex < 0) {
            if (Strings.empty(text)) {
                text = inheritText;
                src = inheritTextSrc;
            } else {
                text += inheritText;
                src += ':' + inheritTextSrc;
            }
        } else {
            SourceMap.Chunk chunk = srcMap.chunk(insertIndex);
            StringBuilder builder = new StringBuilder();
            int offset = chunk.getBegin();

            // The inherited text is spliced in at the start offset of the chunk the line falls in.
            text = text.substring(0, offset) + inheritText + text.substring(offset);

            for (SourceMap.Chunk ch : srcMap.getChunks()) {
                if (builder.length() > 0) {
                    builder.append(':');
                }

                if (ch == chunk) {
                    // The inherited source is written just before the chosen chunk's entry; for
                    // chunks c0 and c1 with insertion at c1 the result is "c0:inh:c1", and at c0
                    // it is "inh:c0:c1".
                    builder.append(inheritTextSrc).append(':');
                }

                ch.append(builder);
            }

            src = builder.toString();
        }

        node.setText(text);
        node.setAttributeSrc("text", src);
    }

    ///////////////////////////////////////////////////////////////////////////

    /**
     * @return {@code true} if {@code classDef} is processed, {@code false} if it is already being processed
     *         (circularity)
     */
    private boolean process(ClassDef classDef) {
        Integer id = classDef.getId();
        STATE state = _classState.get(id);

        // A class still being processed is part of an extends or mixins cycle; returning false
        // makes the caller leave it out of the bases.
        if (state == STATE.PROCESSING) {
            return false;
        } else if (state != STATE.FINISHED) {
            // Each class runs processClass at most once; later calls return true without work.
            _classState.put(id, STATE.PROCESSING);
            _classStack.add(classDef);

            processClass(classDef);

            _classStack.remove(_classStack.size() - 1);
            _classState.put(id, STATE.FINISHED);
        }

        return true;
    }

    private void processBases(ClassDef classDef, boolean mixins, String basesAttrName, String allBasesAttrName, String subClassesAttrName, List<ClassDef> classes, List<String> flatBases) {
        Global global = _document.getGlobal();

        String bases = classDef.getAttributeAs(String.class, basesAttrName);
        String[] array = Strings.empty(bases) ? null : bases.split(",");
        String src = Strings.empty(bases) ? null : classDef.getAttributeSrc(basesAttrName);

        // The lists are shared between the extends and mixins calls, so they are emptied here to
        // keep one call's results out of the other.
        classes.clear();
        flatBases.clear();

        if (mixins) {
            // The mixins call reads base classes set by the extends call, so extends must run
            // first; each base's "mixed" list is already final because the base was processed.
            for (ClassDef baseCls : classDef.getBaseClasses()) {
                String inherited = baseCls.getAttributeAs(String.class, "mixed");

                if (!Strings.empty(inherited)) {
                    Collections.addAllNew(flatBases, inherited.split(","));
                }
            }
        }

        if (array != null) {
            // Attribute sources are colon-separated and matched by position to the comma-separated
            // names; for example "A,B" with source "s1:s2" reports B at s2.
            String[] sources = (src == null) ? null : src.split(":");
            int index = 0;

            for (String base : array) {
                ClassDef baseCls = (ClassDef) global.lookup(base);
                String source = (sources == null) ? null : sources[index++];

                if (baseCls == null) {
                    Message m = mixins ? Message.ClassNotFoundForMixin : Message.ClassNotFoundForExtend;

                    // A missing base is logged at its own source location, but only when the class
                    // has that message enabled.
                    if (classDef.isEnabled(m)) {
                        _messages.log(_document.getSrcLocation(source), m, "\"{0}\"", base);
                    }
                } else if (process(baseCls)) { // base class depth-first
                    classes.add(baseCls);

                    Collections.addNew(flatBases, base);

                    String inherited = baseCls.getAttributeAs(String.class, allBasesAttrName);

                    if (!Strings.empty(inherited)) {
                        Collections.addAllNew(flatBases, inherited.split(","));
                    }

                    String subClasses = baseCls.getAttributeAs(String.class, subClassesAttrName);

                    // This class's name is appended to the base's comma-separated subclass list,
                    // for example "X" becomes "X,Y".
                    subClasses = (Strings.empty(subClasses) ? "" : (subClasses + ",")) + classDef.getName();

                    baseCls.setAttribute(subClassesAttrName, subClasses);

                    if (mixins) {
                        inherited = baseCls.getAttributeAs(String.class, "extended");

                        if (!Strings.empty(inherited)) {
                            String[] moreBases = inherited.split(",");

                            // Classes a mixin extends are added to the mixed list unless this
                            // class also extends them directly.
                            for (String bc : moreBases) {
                                if (!classDef.hasBaseClass(bc)) {
                                    Collections.addNew(flatBases, bc);
                                }
                            }
                        }
                    }
                }
            }
        }

        if (!classes.isEmpty()) {
            if (mixins) {
                // Mixins are sorted by name, while extended bases keep their declared order.
                java.util.Collections.sort(classes, new Comparator<ClassDef>() {
                    @Override
                    public int compare(ClassDef o1, ClassDef o2) {
                        return o1.getName().compareTo(o2.getName());
                    }
                });
            }

            ClassDef[] classArray = classes.toArray(new ClassDef[classes.size()]);

            // The arrays are set only when at least one base resolved, so a class whose bases are
            // all missing or circular keeps its previous arrays.
            if (mixins) {
                classDef.setMixedClasses(classArray);
            } else {
                classDef.setBaseClasses(classArray);
            }
        }

        if (!flatBases.isEmpty()) {
            if (mixins) {
                java.util.Collections.sort(flatBases);
            }

            classDef.setAttribute(allBasesAttrName, Collections.join(",", flatBases));
        }
    }

    private void addEventedConfigEvent(ClassDef classDef, Node item, Locatable at, boolean before) {
        Container<Event> events = classDef.getEvents();
        String cfgName = item.getName();
        // For config "width" this builds "widthchange", or "beforewidthchange" for the cancellable
        // variant.
        String name = cfgName + "change";

        if (before) {
            name = "before" + name;
        }

        Node event = events.getFirstChildByTagAndName("event", name);

        // An event already declared in the class is kept as written; only missing events are
        // created.
        if (event == null) {
            event = _document.createElementType(Event.class, "event", at);
            event.setName(name);
            event.setAttribute("undocumented", Boolean.TRUE);
            event.setText("This event fires when `{@link #cfg!" + cfgName + " " + cfgName + "}` changes.");

            String access = item.getAccess();
            Object type = item.getAttribute("type");
            String typeSrc = item.getAttributeSrc("type");

            // The event takes the config's access level so a private config does not produce a
            // public event.
            if (access != null) {
                event.setAccess(access);
            }

            Node param = _document.createElementType(Parameter.class, "param", at);

            param.setName("sender");
            param.setText("The instance firing this event.");
            param.setAttribute("type", classDef.getName());

            event.appendChild(param);

            param = _document.createElementType(Parameter.class, "param");
            param.setName("value");
            param.setText("The current value of `" + cfgName + "`.");
            event.appendChild(param);

            // The value and oldValue params take the config's type and its source, when the config
            // has one.
            if (type != null) {
                param.setAttribute("type", type);
                if (typeSrc != null) {
                    param.setAttributeSrc("type", typeSrc);
                }
            }

            param = _document.createElementType(Parameter.class, "param", at);
            param.setName("oldValue");
            param.setText("The previous value of `" + cfgName + "`.");
            event.appendChild(param);

            if (type != null) {
                param.setAttribute("type", type);
                if (typeSrc != null) {
                    param.setAttributeSrc("type", typeSrc);
                }
            }

            // Only the before event gets a Boolean return, letting a listener cancel the change.
            if (before) {
                Return ret = _document.createElementType(Return.class, "return", at);

                ret.setAttribute("type", "Boolean");
                ret.setText("Return `false` to cancel the change.");
                event.appendChild(ret);
            }

            events.appendChild(event);
        }
    }

    private void processClass(ClassDef classDef) {
        int i;

        List<String> flatBases = new ArrayList<String>();
        List<ClassDef> classes = new ArrayList<ClassDef>();

        // Extends must be processed before mixins; see processBases.
        processBases(classDef, false, "extends", "extended", "extenders", classes, flatBases);
        processBases(classDef, true, "mixins", "mixed", "mixers", classes, flatBases);

        classDef.sortMembersByName();

        String aliases = classDef.getAlias();
        String alternates = classDef.getAlternateClassNames();

        if (!Strings.empty(aliases)) {
            String src = classDef.getAttributeSrc("alias");
            String[] sources = (src == null) ? null : src.split(":");

            i = 0;
            for (String alias : aliases.split(",")) {
                src = (sources == null) ? null : sources[i++];

                // The later class replaces the earlier one in the alias map; re-registering an
                // alias on the same class is not an error.
                Pair<String, ClassDef> was = _classesByAlias.put(alias, Pair.create(src, classDef));

                if ((was != null) && (was.getRight() != classDef)) {
                    // Both the earlier and the later definition are logged so each site can be
                    // found.
                    _messages.log(_document.getSrcLocation(was.getLeft()), Message.DuplicateAlias, "\"{0}\" == \"{1}\"", alias, was.getRight().getName());
                    _messages.log(_document.getSrcLocation(src), Message.DuplicateAlias, "\"{0}\" == \"{1}\"", alias, classDef.getName());
                }
            }
        }

        if (!Strings.empty(alternates)) {
            String src = classDef.getAttributeSrc("alternateClassNames");
            String[] sources = (src == null) ? null : src.split(":");

            i = 0;
            for (String alternate : alternates.split(",")) {
                src = (sources == null) ? null : sources[i++];

                // Unlike aliases, conflict messages here depend on the class enabling them.
                Pair<String, ClassDef> was = _classesByAlternates.put(alternate, Pair.create(src, classDef));

                if ((was != null) && (was.getRight() != classDef)) {
                    if (classDef.isEnabled(Message.DuplicateAlternateClassName)) {
                        _messages.log(_document.getSrcLocation(was.getLeft()), Message.DuplicateAlternateClassName, "\"{0}\" == \"{1}\"", alternate, was.getRight().getName());
                        _messages.log(_document.getSrcLocation(src), Message.DuplicateAlternateClassName, "\"{0}\" == \"{1}\"", alternate, classDef.getName());
                    }
                } else {
                    // Only unconflicted names reach the alternates map, so on a conflict it keeps
                    // the first class while the other map holds the last.
                    _alternatesMap.put(alternate, classDef);
                }
            }
        }

        classDef.eachConfig(new Each<Property>() {
            @Override
            public boolean process(Property item) {
                // Configs without their own "accessor" take it from an inherited definition.
                // Evented configs that are not inherited get synthetic change events.
                Object value = item.getAttribute("accessor");
                Node from = null;
                boolean lookedUp = false;

                if (value == null) {
                    // The inherited lookup runs at most once per config; lookedUp lets the evented
                    // check below reuse its result.
                    from = findInheritedMember(item);
                    lookedUp = true;

                    if (from != null) {
                        // apply the inherited "accessor" as if it was attached to this
                        // locally-declared member
                        value = from.getAttribute("accessor");
                        if (value != null) {
                            item.setAttribute("accessor", value);
                            item.setAttributeSrc("accessor", from.getAttributeSrc("accessor"));
                        }
                    }
                }

                Object evented = item.getAttribute("evented");

                if (evented != null && ((Boolean) evented)) {
                    if (!lookedUp) {
                        from = findInheritedMember(item);
                    }
                    // Change events are added only when no inherited definition exists, so a
                    // subclass that redeclares an evented config does not get a second set.
                    if (from == null) {
                        Location at = item.getAttributeLocation("evented");

                        addEventedConfigEvent(classDef, item, at, true);
                        addEventedConfigEvent(classDef, item, at, false);
                    }
                }

                return true;
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////

    /**
     * Prepares the shared {@code Resolution} for {@code ref}, reporting at the inheritdoc location of {@code node}.
     */
    private Resolution resolver(Reference ref, final Node node) {
        // The same Resolution object is reset on every call, so a caller must be done with one
        // result before asking for another; the location is produced only when a message needs it.
        _resolution.reset(ref, new Func0<Location>() {
            @Override
            public Location call() {
                return node.getAttributeLocation("inheritdoc");
            }
        });
        return _resolution;
    }

    /**
     * @return the @inheritdoc processing flag.
     */
    public boolean isInheritDoc() {
        return _inheritDoc;
    }

    /**
     * Controls the application of @inheritdoc details from base classes. When {@code true}, inheritable properties of
     * individual items from their base classes (or override targets, or whatever) are implicitly applied to those items
     * in this tool.
     *
     * @param inheritDoc indicates if inheritdoc should be in effect
     */
    public void setInheritDoc(boolean inheritDoc) {
        // Read by descend during the walk, so it must be set before process() to take effect.
        _inheritDoc = inheritDoc;
    }

    public Map<String, ClassDef> getAlternatesMap() {
        // Returns the live map that the walk fills, the same object passed to Global in process().
        return _alternatesMap;
    }

    ///////////////////////////////////////////////////////////////////////////

    private static enum STATE {
        /**
         * A node or class absent from a state map has not been started.
         */
        PROCESSING,
        FINISHED
    }

    ///////////////////////////////////////////////////////////////////////////

    private final Map<String, Pair<String, ClassDef>> _classesByAlias = new HashMap<String, Pair<String, ClassDef>>();
    private final Map<String, Pair<String, ClassDef>> _classesByAlternates = new HashMap<String, Pair<String, ClassDef>>();
    /**
     * Keeps the first class registered for each alternate class name.
     */
    private final Map<String, ClassDef> _alternatesMap = new HashMap<String, ClassDef>();
    private final Manager _messages;
    private final Document _document;
    private final Resolution _resolution;
    /**
     * Keyed by node id rather than by node.
     */
    private final Map<Integer, STATE> _inheritDocState = new HashMap<Integer, STATE>();
    private final List<Node> _inheritDocStack = new ArrayList<Node>();
    private final Map<Integer, STATE> _classState = new HashMap<Integer, STATE>();
    private final List<ClassDef> _classStack = new ArrayList<ClassDef>();
    /**
     * Null until the walk enters the first class or namespace.
     */
    private Node _context;
    private boolean _inheritDoc = true;
}
