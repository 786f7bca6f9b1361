/*
 * Collects candidate nodes while one Reference is being resolved and decides whether exactly one
 * was found. Callers reset it with a reference and an optional source location, given eagerly or
 * computed lazily, then feed candidates through add or merge and call finish. finish fixes the
 * result and, if a Manager was supplied, logs why nothing resolved. A small static pool allows
 * reuse through checkout and checkin. The reference is shared, not copied: reset and add write its
 * ambiguous flag, and finish may fill its qualifier.
 */
package com.sencha.doxi.model;

import com.sencha.core.functional.Func0;
import com.sencha.core.util.Strings;
import com.sencha.doxi.message.Manager;
import com.sencha.doxi.message.Message;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Resolution {
    //-------------------------------------------------------------------------
    // Construction

    public Resolution(Manager manager) {
        _messages = manager;
    }

    //-------------------------------------------------------------------------

    public void checkin() {
        // The pool keeps at most ten instances; extra ones are dropped. checkin does not clear
        // state, so a reset is needed before reuse.
        synchronized (_pool) {
            int n = _pool.size();

            if (n < 10) {
                _pool.add(this);
            }
        }
    }

    public static Resolution checkout() {
        synchronized (_pool) {
            int n = _pool.size();

            if (n > 0) {
                // Takes from the end of the list so nothing shifts; instances made below have no
                // Manager, so isLogging is false for them, while pooled ones keep the Manager they
                // were built with.
                return _pool.remove(n - 1);
            }
        }

        return new Resolution(null);
    }

    public int getCount() {
        return _candidates.size();
    }

    public Location getLocation() {
        // The locator runs at most once; its result is cached and the locator cleared so later
        // calls reuse it.
        if (_locator != null) {
            _location = _locator.call();
            _locator = null;
        }

        return _location;
    }

    public boolean isLogging() {
        return _messages != null;
    }

    public Node getNode() {
        return _node;
    }

    public String getQualifier() {
        return _qualifier;
    }

    public Reference getReference() {
        return _reference;
    }

    public boolean isResolved() {
        // An unqualified reference only counts as resolved after finish, since further candidates
        // could still make it ambiguous; a qualified one resolves as soon as a node is held.
        return _node != null && (_finished || _reference.isQualified());
    }

    public void add(String qualifier, Node node) {
        // Must follow a reset, since the reference is read below; nodes without a qualifier are
        // ignored.
        if (node == null || Strings.empty(qualifier)) {
            return;
        }

        // if qualifier defined in the reference, only accept qualifiers
        // that match
        if (_reference.isQualified() && !qualifier.equals(_reference.qualifier)) {
            return;
        }
        // don't add node if already have qualifier
        if (_qualifiers.containsKey(qualifier)) {
            return;
        }
        // don't add node if already have match
        if (_candidates.contains(node)) {
            return;
        }

        _qualifiers.put(qualifier, node);
        _candidates.add(node);

        // Example: the first accepted node, say under qualifier "method", becomes the result; a
        // second node under "cfg" clears the result and marks the reference ambiguous, and later
        // nodes cannot restore it because the size stays above one.
        if (_candidates.size() == 1) {
            _node = node;
            _qualifier = qualifier;

            // otherwise we have ambiguity
        } else {
            _node = null;
            _qualifier = null;

            _reference.ambiguous = true;
        }
    }

    public void add(Node node) {
        // Uses the qualifier of the node's parent container; nodes whose parent is not a Container
        // are ignored.
        Node parent = node.getParentNode();

        if (parent instanceof Container) {
            add(((Container) parent).getQualifier(), node);
        }
    }

    public Node finish(Node node) {
        _finished = true;
        _node = node;

        // Read before any change so the logging branch sees the qualifier the reference was
        // written with.
        String qualifier = _reference.qualifier;

        if (_node != null) {
            // Take the qualifier of the resolved node for an unqualified member reference
            if (_reference.memberName != null && qualifier == null) {
                // getQualifier is non-null only when exactly one candidate was added, so with
                // ambiguity or no candidates the reference stays unqualified even when a node is
                // passed in.
                _reference.qualifier = getQualifier();
            }
        } else if (isLogging()) {
            if (qualifier != null) {
                ClassDef.Member type = ClassDef.Member.fromQualifier(qualifier);

                // A null from fromQualifier means the written qualifier names no known member
                // type.
                if (type == null) {
                    logMessage(Message.ReferenceQualifierUnknown,"\"{0}\"", qualifier);
                }
            } else if (_reference.ambiguous) {
                // if we haven't found a match but have multiple matches, say
                // ambiguous
                logMessage(Message.ReferenceIsAmbiguous, "Could be: \"{0}\"", join("\", \""));
            }
        }

        return _node;
    }

    public Node finish() {
        return finish(_node);
    }

    public String join(String separator) {
        // Returns null rather than an empty string when nothing was added.
        if (_candidates.isEmpty()) {
            return null;
        }

        StringBuilder builder = new StringBuilder();
        int n = 0;

        // Example: candidates with references A and B joined by "\", \"" give A", "B, which the
        // ambiguity message then wraps in quotes.
        for (Node c : _candidates) {
            if (n++ > 0) {
                builder.append(separator);
            }

            builder.append(c.getReference());
        }

        return builder.toString();
    }

    public void log(Object code) {
        log(code, null, (Object[]) null);
    }

    public void log(Object code, String details) {
        log(code, details, (Object[]) null);
    }

    public void log(Object code, String details, Object[] args) {
        if (_messages != null) {
            _messages.log(getLocation(), _messages.getMessage(code), details, args);
        }
    }

    public void logMessage(Message msg) {
        if (_messages != null) {
            _messages.log(getLocation(), msg);
        }
    }

    public void logMessage(Message msg, String details, Object... params) {
        if (_messages != null) {
            _messages.log(getLocation(), msg, details, params);
        }
    }

    public void merge(Resolution other) {
        // Candidates are re-added through their parent containers' qualifiers, so the same
        // qualifier and duplicate rules apply and this instance's reference decides acceptance.
        for (Node candidate : other._candidates) {
            add(candidate);
        }
    }

    public Resolution reset(Reference ref) {
        _finished = false;
        _reference = ref;

        _candidates.clear();
        _location = null;
        _locator = null;
        _qualifiers.clear();
        _node = null;
        _qualifier = null;

        // The flag lives on the shared Reference, so it is cleared here rather than kept from an
        // earlier resolution.
        ref.ambiguous = false;

        return this;
    }

    public Resolution reset(Resolution other) {
        reset(other.getReference());
        // Copies only the reference and location; the other instance's candidates are not brought
        // over, which merge can do.
        _location = other._location;
        _locator = other._locator;
        return this;
    }

    public Resolution reset(Reference ref, Func0<Location> locator) {
        reset(ref);
        _locator = locator;
        return this;
    }

    public Resolution reset(Reference ref, Location location) {
        reset(ref);
        _location = location;
        return this;
    }

    //-------------------------------------------------------------------------
    // Variables

    private final List<Node> _candidates = new ArrayList<Node>();
    /**
     * Insertion-ordered; keys are qualifiers already taken, so at most one node is held per
     * qualifier.
     */
    private final Map<String, Node> _qualifiers = new LinkedHashMap<String, Node>();
    private final Manager _messages;

    private Location _location;
    private Func0<Location> _locator;
    private Reference _reference;

    private Node _node;
    private String _qualifier;
    private boolean _finished = false;

    //-------------------------------------------------------------------------
    // Statics

    private static final List<Resolution> _pool = new ArrayList<Resolution>();

    //-------------------------------------------------------------------------
}
