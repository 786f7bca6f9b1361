/*
 * Holds the root of a parsed documentation model: a registry of element descriptors keyed by tag
 * name, a Global namespace that carries the node tree, and a table of source files that locations
 * refer to by index. The constructor registers the built-in element types and flags them standard,
 * while registerElement adds custom types derived from a registered base and records their config
 * in the meta map that exportChildren writes out. createElement looks up a descriptor, builds the
 * node through its factory, attaches a copied location and calls the optional hook. encodeLocation
 * turns a location into a "fileIndex,line,column" string, and getSrcLocation and updateSrcLocation
 * decode it against the same file table.
 */
package com.sencha.doxi.model;

import com.sencha.core.exceptions.ExArg;
import com.sencha.core.functional.Each;
import com.sencha.core.util.Converter;
import com.sencha.core.util.Maps;
import com.sencha.core.util.Objects;
import com.sencha.core.util.Paths;
import com.sencha.core.util.Strings;
import com.sencha.core.util.annotations.Serializable;
import com.sencha.doxi.FinisherFirstPass;
import com.sencha.doxi.FinisherSecondPass;
import com.sencha.doxi.message.Manager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Contains all information for all parsed documentation.
 */
public class Document extends Node implements FileMap
{
    /**
     * Callback that createElement runs on each new node after its id is cleared and its location
     * set, just before the node is returned.
     */
    public interface Hook
    {
        void createElement(Node node);
    }

    /**
     * The manager is created on first request, so a document that was never given one still gets
     * its own Manager; setManager replaces it.
     */
    public Manager getManager() {
         if (_manager == null) {
             _manager = new Manager();
         }
        return _manager;
    }

    public void setManager(Manager manager) {
        _manager = manager;
    }

    public Document()
    {
        _global = new Global(this);
        // Order matters here: later register calls fetch descriptors added by earlier ones, e.g.
        // Event, Method and EnumDef look up the namespace descriptor and ExceptionDef and
        // Parameter look up the method descriptor, so moving one ahead of its target makes that
        // lookup return null and registration fail.
        Container.register(this, _registeredElements);
        Namespace.register(this, _registeredElements);
        ClassDef.register(this, _registeredElements);
        EnumDef.register(this, _registeredElements);
        Event.register(this, _registeredElements);
        Method.register(this, _registeredElements);
        Parameter.register(this, _registeredElements);
        ExceptionDef.register(this, _registeredElements);
        Property.register(this, _registeredElements);
        Return.register(this, _registeredElements);
        TypeDef.register(this, _registeredElements);

        // Only built-in types are in the registry at this point, so this flag separates them from
        // types added later by registerElement, whose descriptors keep the default of false.
        for (NodeDescriptor descriptor : _registeredElements.values()) {
            descriptor.setStandard(true);
        }
        // Starts the meta map empty once built-ins are in place, so its contents come from
        // registerElement calls made after construction.
        _meta.clear();
    }

    public void accept(Visitor visitor)
    {
        visitor.visit(this);
    }

    /**
     * Writes "meta" only when custom elements were registered, "files" only when
     * options.includeSrc is set and at least one file has been indexed, and "global" in every
     * case.
     */
    @Override
    public Map<String, Object> exportChildren(Map<String, Object> export, Export options)
    {
        if (!_meta.isEmpty()) {
            export.put("meta", Maps.merge(null, _meta));
        }
        if (options.includeSrc && !_files.isEmpty()) {
            export.put("files", _files);
        }

        export.put("global", _global.export(options));
        return export;
    }

    public void finish(boolean inheritDoc)
    {
        // The second pass is constructed from the first pass object, so the first must finish
        // processing before it; inheritDoc is handed only to the first pass.
        FinisherFirstPass finisherPass1 = new FinisherFirstPass(this);
        finisherPass1.setInheritDoc(inheritDoc);
        finisherPass1.process();

        FinisherSecondPass finisherPass2 = new FinisherSecondPass(finisherPass1);
        finisherPass2.process();
    }

    /**
     * Same as finish(true), so inherited documentation is on by default.
     */
    public void finish()
    {
        finish(true);
    }

    public Document getOwnerDocument()
    {
        return this;
    }

    public Factory getFactory()
    {
        return factory;
    }

    @Override
    public String getTagName()
    {
        return TAG;
    }

    public File getBaseDir()
    {
        return _baseDir;
    }

    public void setBaseDir(File baseDir)
    {
        _baseDir = baseDir;
    }

    /**
     * Stored paths are relative to the base dir in Unix form; with a base dir set the path is
     * resolved against it and returned absolute, otherwise it is returned as stored. An index
     * never handed out makes the list lookup throw.
     */
    public String getFile(int index)
    {
        String key = _files.get(index);
        File baseDir = getBaseDir();
        if (baseDir != null) {
            baseDir = new File(baseDir, key);
            key = baseDir.getAbsolutePath();
        }
        return key;
    }

    /**
     * Normalizing first lets different spellings of one file share an index. A new path is
     * appended and gets the list size from before the add, so the first file is 0 and the next 1;
     * entries are only ever appended, so an assigned index stays valid.
     */
    public Integer getFileIndex(String key)
    {
        key = getFilePath(key);
        Integer ret = _fileIndex.get(key);
        if (ret == null) {
            _fileIndex.put(key, ret = getFiles().size());
            getFiles().add(key);
        }
        return ret;
    }

    /**
     * Makes the path absolute, then relative to the base dir, then converts separators to forward
     * slashes; the argument can be any path, not only a directory.
     */
    public String getFilePath(String directory)
    {
        String path = Paths.getAbsolutePath(directory);
        path = Paths.getRelativePath(_baseDir, path, true);
        path = Paths.toUnix(path);
        return path;
    }

    public String getFilePath(File ref)
    {
        return getFilePath(ref.toString());
    }

    public Hook getHook()
    {
        return _hook;
    }

    public void setHook(Hook hook)
    {
        _hook = hook;
    }

    /**
     * Throws ExArg for a tag with no registered descriptor. The id is cleared on every new node,
     * and the location is copied from at, so later changes to at do not move the node.
     */
    public Node createElement(String name, Locatable at)
    {
        NodeDescriptor descriptor = getNodeDescriptor(name);
        if (descriptor == null) {
            throw new ExArg("Invalid element type \"{0}\" (use registerElement)", name);
        }
        Node ret = descriptor.getFactory().create();
        ret.setId(null);
        if (at != null) {
            ret.setLocation(new Location(at));
        }
        if (_hook != null) {
            _hook.createElement(ret);
        }
        return ret;
    }

    public Node createElement(String name)
    {
        return createElement(name, null);
    }

    public <T extends Node> T createElementType(Class<T> type, String name, Locatable at)
    {
        return (T)createElement(name, at);
    }

    public <T extends Node> T createElementType(Class<T> type, String name)
    {
        return createElementType(type, name, null);
    }

    public String encodeLocation(Locatable loc)
    {
        if (loc == null || loc.getSourcePath() == null) {
            return "??";
        }
        return String.valueOf(getFileIndex(loc.getSourcePath())) + ',' + loc.getSourceLine() + ',' + loc.getSourceColumn();
    }


    public List<String> getFiles()
    {
        return _files;
    }

    public Global getGlobal()
    {
        return _global;
    }

    /**
     * Built on first use as a ClassDef owned by this document; later calls return that same
     * instance.
     */
    public ClassDef getPendingMembers()
    {
        if (_pendingMembers == null) {
            _pendingMembers = new ClassDef();
            _pendingMembers.setOwnerDocument(this);
        }

        return _pendingMembers;
    }

    @Serializable
    public int getVersion()
    {
        return 1;
    }

    public NodeDescriptor getNodeDescriptor(String tagName)
    {
        return _registeredElements.get(tagName);
    }

    /**
     * Returns null for an encoded value Node.isNullSrc rejects; otherwise a fresh Location is
     * filled by updateSrcLocation.
     */
    public Location getSrcLocation(String encoded)
    {
        if (Node.isNullSrc(encoded)) {
            return null;
        }

        Location ret = new Location(null);
        updateSrcLocation(encoded, ret);
        return ret;
    }

    /**
     * Reads field 0 as a file index and maps it back to a path through getFile, then fields 1 and
     * 2 as line and column, the layout encodeLocation writes.
     */
    public void updateSrcLocation(String encoded, Location location)
    {
        int file = SourceMap.fieldOf(encoded, 0);
        location.setSourcePath(getFile(file));
        location.setSourceLine(SourceMap.fieldOf(encoded, 1));
        location.setSourceColumn(SourceMap.fieldOf(encoded, 2));
    }

    /**
     * Rejects "doxi" and "document" in any letter case and any tag already registered, then
     * requires a config. The base comes from "extends", with "extend" as the alternative, and must
     * be registered. Each name under "parents" must be registered and gains the new tag as a valid
     * child; an unknown parent throws after earlier parents were already updated and before the
     * new descriptor is stored.
     */
    public void registerElement(final String tagName, Map<String, Object> config)
    {
        if ("doxi".equalsIgnoreCase(tagName) || "document".equalsIgnoreCase(tagName) || getNodeDescriptor(tagName) != null) {
            throw new ExArg("Element type \"{0}\" is already defined", tagName);
        }
        if (config == null) {
            throw new ExArg("Missing 2nd argument (config) for \"{0}\"", tagName);
        }

        String s = Strings.first(Converter.convert(config.get("extends"), String.class), Converter.convert(config.get("extend"), String.class));
        NodeDescriptor base = getNodeDescriptor(s);
        if (base == null) {
            throw new ExArg("Invalid base type \"{0}\" for \"{1}\"", s, tagName);
        }

        Object p = config.get("parents");

        Objects.each(String.class, p, new Each<String>() {
             public boolean process(String parentName) {
                 NodeDescriptor parent = getNodeDescriptor(parentName);
                 if (parent == null) {
                     throw new ExArg("Invalid parent type \"{0}\" for \"{1}\"", parentName, tagName);
                 }
                 parent.addValidChildren(tagName);
                 return true;
             }
        });
        NodeDescriptor descriptor = NodeDescriptor.extend(tagName, base, config);
        _registeredElements.put(tagName, descriptor);
        _meta.put(tagName, config);
    }

    /**
     * Resolution always starts at the global namespace.
     */
    public Node resolve(Resolution resolution)
    {
        return getGlobal().resolve(resolution);
    }

    /**
     * Tag name to descriptor, for built-in and custom types alike.
     */
    private final Map<String, NodeDescriptor> _registeredElements = new HashMap<String, NodeDescriptor>();
    /**
     * Config of each custom type keyed by tag; the sorted map keeps the exported order stable.
     */
    private final Map<String, Object> _meta = new TreeMap<String, Object>();
    private final Global _global;
    /**
     * Kept in step with the index map below: the path at position i is the one mapped to i there.
     */
    private final List<String> _files = new ArrayList<String>();
    private final Map<String, Integer> _fileIndex = new HashMap<String, Integer>();
    private File _baseDir;
    private Hook _hook;
    private ClassDef _pendingMembers;
    private Manager _manager;

    public static final String TAG = "doxi";

    /**
     * Each create call builds a whole new Document with its own registry; the document type cannot
     * be extended.
     */
    public static final Factory factory = new Factory<Document>()
    {
        public Document create()
        {
            return new Document();
        }

        public Node extend(Factory factory, String extendedTag, Map config)
        {
            throw new UnsupportedOperationException("Cannot extend 'document' type");
        }
    };

}
