package com.sencha.core.cli;

import com.sencha.core.util.Nameable;

/**
 * Provides information for a sub-command.
 */
public interface CommandFactory extends Nameable {

    /**
     * Creates a command instance.
     * @param parent The parent for the created instance.
     * @return The command instance.
     */
    public AbstractCommand create(Commands parent);
    
    /**
     * Returns the command's documentation.
     * @return The documentation.
     */
    public Documentation getDocs();

    /**
     * Returns `true` if the command created by this factory derives from {@link Commands}.
     * @return `true` if the command created by this factory derives from {@link Commands}.
     */
    public boolean isCommands();

}
