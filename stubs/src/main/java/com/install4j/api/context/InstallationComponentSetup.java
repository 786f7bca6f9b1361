/*
 * Stand-in for the install4j runtime, the host program that runs installer scripts and is not
 * part of this project: only the members that the project's scripts call.
 */
package com.install4j.api.context;

public class InstallationComponentSetup {
    public InstallationComponentSetup(String name, boolean selected) {
        _name = name;
        _selected = selected;
    }

    public String getName() {
        return _name;
    }

    public boolean isSelected() {
        return _selected;
    }

    public void setSelected(boolean selected) {
        _selected = selected;
    }

    private final String _name;
    private boolean _selected;
}
