/*
 * Holds a project and a config object for project items. A null config is replaced by an empty
 * one, and file paths resolve through the project.
 */
package com.sencha.doxi.project;

import com.sencha.core.util.ConfigObject;

import java.io.File;

public class Base {

    protected Base(Project project, ConfigObject cfg) {
        _config = cfg == null ? new ConfigObject() : cfg;
        _project = project;
    }

    public ConfigObject getConfig() {
        return _config;
    }

    public Project getProject() {
        return _project;
    }

    public File resolveFile(String path) {
        return _project.resolveFile(path);
    }

    private final ConfigObject _config;
    private final Project _project;
}
