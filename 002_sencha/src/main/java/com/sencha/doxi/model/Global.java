/*
 * Root namespace of a Document. Unqualified references go through Namespace resolution; a
 * reference naming a class is resolved inside the node found by that name, looked up directly and
 * then through an optional alternates map.
 */
package com.sencha.doxi.model;

import java.util.Map;

public class Global extends Namespace
{
    public Global(Document document)
    {
        _document = document;
    }

    public Document getOwnerDocument()
    {
        return _document;
    }

    /**
     * Returns null when no node matches the class name; a match resolves the rest of the reference
     * itself.
     */
    @Override
    public <C extends Node > C resolve(Resolution resolution)
    {
        Reference ref = resolution.getReference();
        if (ref.className == null) {
            return super.resolve(resolution);
        }

        Node ret = null;
        Node child = lookup(ref.className);
        if (child != null) {
            ret = child.resolve(resolution);
        }
        return (C)ret;
    }

    /**
     * The alternates map is consulted only when the direct name lookup misses and a map has been
     * set.
     */
    public <C extends Node> C lookup(String name)
    {
        // do we have a direct link?
        C ret = (C) getByName(name);
        if (ret == null && _alternatesMap != null) {
            ret = (C) _alternatesMap.get(name);
        }
        return ret;
    }

    public Map<String, ClassDef> getAlternatesMap() {
        return _alternatesMap;
    }

    public void setAlternatesMap(Map<String, ClassDef> alternatesMap) {
        _alternatesMap = alternatesMap;
    }

    private final Document _document;
    private Map<String, ClassDef> _alternatesMap;
}
