/*
 * Describes one output target of a project: where it is written, which outputs it depends on, and
 * how the shared document is transformed for it. The constructor reads these settings from config,
 * and create picks a factory by the "type" key. execute sets the project's inheritDoc flag and
 * optionally runs Flatten. It then runs Links with this output's link options, renames and its own
 * message manager.
 */
package com.sencha.doxi.project;

import com.sencha.core.exceptions.ExArg;
import com.sencha.core.functional.Func2;
import com.sencha.core.util.ConfigObject;
import com.sencha.core.util.Strings;
import com.sencha.doxi.message.Manager;
import com.sencha.doxi.model.Document;
import com.sencha.doxi.project.output.JsonOutput;
import com.sencha.doxi.transform.Flatten;
import com.sencha.doxi.transform.Links;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Output extends Item {

    public Output(Project project, ConfigObject config) {
        super(project, config);

        ConfigObject cfg = getConfig();

        String dir = cfg.getString("dir");
        List depends = cfg.getList("depends");
        Boolean def = cfg.getBoolean("default");

        // inheritDoc defaults to true and is only pushed into the project when execute runs.
        _inheritDoc = cfg.getBoolean("inheritdoc", true);

        ConfigObject renames = cfg.getObject("renames");
        // An absent or empty renames object leaves _renames null rather than an empty map. Each
        // value is read as a string.
        if (renames != null && !renames.isEmpty()) {
            _renames = new HashMap<String, String>();
            for (String key : renames.keySet()) {
                _renames.put(key, renames.getString(key));
            }
        }

        setFlattenInherited(cfg.getBoolean("flatten", false));
        setLinks(cfg.getBoolean("links", false));

        Object autoLinks = cfg.get("autoLinks"); // true|false|["a","b","c"]

        if (autoLinks != null) {
            if (autoLinks instanceof Boolean) {
                // true becomes the single-entry list ["text"], false clears auto-links, and a list
                // is used as given. Any other type is ignored and leaves auto-links unset.
                setAutoLinks(((Boolean) autoLinks) ? _textAttr : null);
            } else if (autoLinks instanceof List) {
                setAutoLinks((List<String>) autoLinks);
            }
        }

        if (dir != null) {
            _dir = resolveFile(dir);
        }

        if (depends != null && !depends.isEmpty()) {
            // Only a non-empty list fills _depends. The names are kept as strings here, while
            // resolved Output objects are stored separately through setDependencies.
            depends.toArray(_depends = new String[depends.size()]);
        }

        if (def != null) {
            _default = def;
        }

        // _messages already exists here because field initializers run before this part of the
        // constructor. The manager is therefore reset along the base chain, and this output's
        // messages config is applied to it.
        configure(_messages);
    }

    public boolean getFlattenInherited() {
        return _flatten;
    }

    /**
     * When true, {@link #execute()} runs the Flatten transform on the
     * document before resolving links.
     */
    public void setFlattenInherited(boolean value) {
        _flatten = value;
    }

    public List<String> getAutoLinks() {
        return _autoLinks;
    }

    public void setAutoLinks(List<String> value) {
        _autoLinks = value;
    }

    public boolean isDefault() {
        return _default;
    }

    private void setDefault(boolean value) {
        _default = value;
    }

    public Output[] getDependencies() {
        return _dependencies;
    }

    public void setDependencies(Output[] value) {
        _dependencies = value;
    }

    public String[] getDepends() {
        return _depends;
    }

    public void setDepends(String[] value) {
        _depends = value;
    }

    public File getDir() {
        return _dir;
    }

    public void setDir(File value) {
        _dir = value;
    }

    public boolean getLinks() {
        return _links;
    }

    public void setLinks(boolean value) {
        _links = value;
    }

    public String getName() {
        return _name;
    }

    public void setName(String value) {
        _name = value;
    }

    public void execute() {
        Project project = getProject();
        // Because the flag is set on the shared project, the value from the output that executed
        // last stays in effect.
        project.setInheritDoc(_inheritDoc);
        Document document = project.getDocument();
        if (_flatten) {
            new Flatten(document, getMessageManager()).execute();
        }
        new Links(document,
                getMessageManager(), _links, _autoLinks, _renames)
                        .execute();
    }

    public static Output create(Project project, String type) {
        ConfigObject config = new ConfigObject();
        config.put("type", type);
        return create(project, config);
    }

    public static Output create(Project project, ConfigObject cfg) {
        String type = cfg.getString("type");

        // A missing or empty type yields a plain Output instead of a factory lookup.
        if (Strings.empty(type)) {
            return new Output(project, cfg);
        }

        // Lower-casing makes type matching case-insensitive: "JSON" finds the "json" factory, and
        // an unknown type such as "xml" throws.
        type = type.toLowerCase();

        Func2<? extends Output, Project, ConfigObject> factory =
                _factories.get(type);

        if (factory == null) {
            throw new ExArg("Invalid output type \"{0}\"", type);
        }

        return factory.call(project, cfg);
    }

    public static Output create(Project project, Object cfg) {
        if (cfg instanceof String) {
            return create(project, (String) cfg);
        } else if (cfg instanceof ConfigObject) {
            return create(project, (ConfigObject) cfg);
        }

        // Any value other than a string type name or a config object yields null.
        return null;
    }

    @Override
    public Manager getMessageManager() {
        return _messages;
    }

    public static final Output[] NONE = new Output[0];

    private static final Map<String, Func2<? extends Output, Project, ConfigObject>>
        _factories =
            new HashMap<String, Func2<? extends Output, Project, ConfigObject>>() {
                {
                    put("json", JsonOutput.FACTORY);
                }
            };

    private static final List<String> _textAttr = new ArrayList<String>() {
        {
            add("text");
        }
    };

    private final Manager _messages = new Manager();
    private final boolean _inheritDoc;
    private List<String> _autoLinks;
    private String[] _depends;
    private Output[] _dependencies;
    private boolean _default;
    private File _dir;
    private boolean _links;
    private boolean _flatten;
    private String _name;
    private Map<String, String> _renames;
}
