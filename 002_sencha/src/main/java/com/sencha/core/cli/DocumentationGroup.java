/*
 * Partitions Documentation entries into named groups by their DocGroup for help output, with one
 * unnamed default group for the rest. collect builds the groups in one pass, sorts the named ones
 * by name and appends the default group last; the convenience methods return either half of that
 * result. add enforces that each member's group naming and description agree with the group, and
 * getMembers sorts the members lazily when they are read.
 */
package com.sencha.core.cli;

import com.sencha.core.exceptions.ExArg;
import com.sencha.core.util.Nameable;
import com.sencha.core.util.NamedObject;
import com.sencha.core.util.Pair;
import com.sencha.core.util.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A group of {@link Documentation} that helps with formatting this documentation on the
 * command-line.
 * 
 */
public final class DocumentationGroup implements Comparable<DocumentationGroup> {

    /**
     * Partitions the given documentation into named groups plus an un-named group for anything
     * unassigned, and a map of the same groups keyed by name. The un-named group comes last in
     * the list and is stored in the map under the {@code null} key.
     * 
     * @param docs input documentation to be partitioned.
     * @param all optional items to compute the shortest unique prefix of each name against.
     *        Can be {@code null} to skip this stage.
     * @return the resulting documentation groups as a list and as a map (using their
     *         names as keys).
     * @param <T> the type of nameable items in {@code all}.
     */
    public static <T extends Nameable> Pair<List<DocumentationGroup>, Map<String, DocumentationGroup>> collect(List<Documentation> docs,
            List<T> all) {
        List<DocumentationGroup> groups = new ArrayList<DocumentationGroup>();
        Map<String, DocumentationGroup> groupsByName = new HashMap<String, DocumentationGroup>();
        DocumentationGroup defaultGroup = null;
        for (Documentation doc : docs) {
            String groupName = doc.getDocGroup();
            DocumentationGroup group;
            // Entries with a null or empty group name both go to the default group, which is
            // created only if some entry needs it.
            if (Strings.empty(groupName)) {
                if (defaultGroup == null)
                    defaultGroup = new DocumentationGroup(null);
                group = defaultGroup;
            } else if ((group = groupsByName.get(groupName)) == null) {
                // A named group is put into both the list and the map the first time its name
                // appears.
                groupsByName.put(groupName, group = new DocumentationGroup(groupName));
                groups.add(group);
            }
            if (all != null) {
                // The prefix is set before the entry is added and is computed against the full
                // list of items, not just this group.
                doc.setShortestPrefix(NamedObject.getShortestPrefix(all, doc.getName()));
            }
            group.add(doc);
        }
        // Sorting before appending the default group keeps it last: groups "b", "a" and unnamed
        // entries give [a, b, default].
        Collections.sort(groups);
        if (defaultGroup != null) {
            groups.add(defaultGroup);
            // HashMap accepts a null key, so callers fetch the default group with get(null).
            groupsByName.put(null, defaultGroup);
        }
        return Pair.create(groups, groupsByName);
    }

    /**
     * See {@link #collect(List, List)}, returns only the list.
     */
    public static <T extends Nameable> List<DocumentationGroup> collectList(List<Documentation> docs,
            List<T> all) {
        return collect(docs, all).getLeft();
    }

    /**
     * See {@link #collect(List, List)}, returns only the map.
     */
    public static <T extends Nameable> Map<String, DocumentationGroup> collectMap(List<Documentation> docs,
            List<T> all) {
        return collect(docs, all).getRight();
    }

    /**
     * Create a new group with the given name and no description.
     * 
     * @param name the name of the group.
     */
    public DocumentationGroup(String name) {
        _name = name;
    }

    /**
     * @return a description of this group of {@link Documentation}, explaining what it does or is for.
     */
    public String getDescription() {
        return _description;
    }

    /**
     * @return the members of this group as a sorted list.
     */
    public List<Documentation> getMembers() {
        if (!_sorted) {
            // Sorting is deferred until read and redone only after add clears the flag.
            Collections.sort(_members);
            _sorted = true;
        }
        return _members;
    }

    /**
     * @return the name of this group, or {@code null} for the default, un-grouped group.
     */
    public String getName() {
        return _name;
    }

    /**
     * @return {@code true} if this group has a name, or {@code false} if this is the default,
     *         un-grouped group.
     */
    public boolean isNamed() {
        return _name != null;
    }

    /**
     * Adds an additional item of {@link Documentation} to this group.
     * 
     * @param doc the documentation to add.
     */
    public void add(Documentation doc) {
        // Both values pass through Strings.nonEmpty before the null checks below.
        String groupName = Strings.nonEmpty(doc.getDocGroup());
        String descr = Strings.nonEmpty(doc.getDocGroupDescr());
        // The default group accepts only ungrouped entries without a description, and a named
        // group accepts only grouped ones; the entry's group name is not compared with this
        // group's name.
        if (groupName == null) {
            if (_name != null)
                throw new ExArg("Cannot add documentation from default group to DocGroup {0}", _name);
            if (descr != null)
                throw new ExArg("Cannot add DocGroupDescription {0} to default group", descr);
        } else {
            if (_name == null)
                throw new ExArg("Cannot add documentation from DocGroup {0} to default group", groupName);
        }
        // The first non-null description is kept; later null or equal ones pass, but a different
        // one throws, so "Build", null, "Build" is accepted while "Build" then "Deploy" fails.
        if (_description == null) {
            _description = descr;
        } else if (descr != null && !descr.equals(_description)) {
            throw new ExArg("Inconsistent DocGroupDescription for group {0}: {1} -- {2}", _name, _description, descr);
        }
        _members.add(doc);
        // Any add marks the list unsorted so the next getMembers re-sorts.
        _sorted = false;
    }

    @Override
    public int compareTo(DocumentationGroup other) {
        String otherName = other.getName();
        // The unnamed group sorts after every named group, and two unnamed groups compare equal.
        if (_name == null)
            return otherName == null ? 0 : 1;
        if (otherName == null)
            return -1;
        return _name.compareTo(otherName);
    }

    private final List<Documentation> _members = new ArrayList<Documentation>();
    private final String _name;
    private String _description;
    private boolean _sorted;
}
