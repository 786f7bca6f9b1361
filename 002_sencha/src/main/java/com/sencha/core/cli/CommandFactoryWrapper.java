/*
 * Creates commands of a fixed class through its no-argument constructor and attaches each one to
 * the given parent under this factory's name.
 */
package com.sencha.core.cli;

import com.sencha.core.exceptions.ExArg;
import com.sencha.core.util.NamedObject;

/**
 * Creates sub-commands using a class.
 */
public class CommandFactoryWrapper extends NamedObject implements CommandFactory {

    private final Class _class;

    public <T extends AbstractCommand> CommandFactoryWrapper(String name, Class<T> cls) {
        super(name);

        _class = cls;
    }

    @Override
    public AbstractCommand create(Commands parent) {
        try {
            // Any failure, including a missing public no-argument constructor or a failing attach,
            // becomes an ExArg naming the class; the original exception is not attached.
            AbstractCommand ret = (AbstractCommand) _class.newInstance();
            ret.attach(parent, getName());
            return ret;
        } catch (Exception ex) {
            throw new ExArg("Cannot create instance of {0}",
                    _class.getName());
        }
    }

    @Override
    public Documentation getDocs() {
        return new Documentation(this, _class);
    }

    @Override
    public boolean isCommands() {
        return Commands.class.isAssignableFrom(_class);
    }
    
}
