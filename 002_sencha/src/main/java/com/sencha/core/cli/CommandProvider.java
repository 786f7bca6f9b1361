package com.sencha.core.cli;

/**
 * Lets a provider register custom commands with a command container.
 */
public interface CommandProvider {

    /**
     * Returns the Antlib resource for this instance.
     * @return The Antlib resource for this instance.
     */
    public String getAntlibResource();

    /**
     * Called with the command container for a chance to register a command.
     * @param commands The command container.
     */
    public void extendCommands(Commands commands);

}
