/*
 * Stand-in for the install4j runtime, the host program that runs installer scripts and is not
 * part of this project: only the members that the project's scripts call.
 */
package com.install4j.api.context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InstallerContext {
    public Collection<InstallationComponentSetup> getInstallationComponents() {
        return _components;
    }

    public Object getVariable(String name) {
        return _variables.get(name);
    }

    public void setVariable(String name, Object value) {
        _variables.put(name, value);
    }

    private final List<InstallationComponentSetup> _components = new ArrayList<InstallationComponentSetup>();
    private final Map<String, Object> _variables = new HashMap<String, Object>();
}
