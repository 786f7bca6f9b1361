/*
 * Dispatches a command line to named sub-commands, which are resolved through a list of
 * CommandFactory entries built lazily on the first call to commands(). Population wraps each
 * declared method returning an AbstractCommand as a Cmd factory, then lets the root Commands
 * register more through its extendCommands(Commands) hook. dispatch pulls one word, resolves it
 * with findCommand, runs the created command and destroys it, and loops over conjunctions only at
 * the top level. Cmd invokes its creating method reflectively on the owning instance and maps
 * failures onto the project's exception types.
 */
package com.sencha.core.cli;

import com.sencha.core.exceptions.BasicException;
import com.sencha.core.exceptions.ExArg;
import com.sencha.core.exceptions.ExDenied;
import com.sencha.core.util.Logging;
import com.sencha.core.util.NamedObject;
import com.sencha.core.util.Strings;
import com.sencha.core.util.annotations.Alias;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;

/**
 * An {@link AbstractCommand} which dispatches to named sub-commands, possibly nested down to
 * arbitrary depth. Usually this is a user-level command which looks like
 * 
 * <pre>
 * COMMAND [SUBCOMMAND]... [ARGUMENT]...
 * </pre>
 * 
 */
public abstract class Commands extends AbstractCommand {
    /**
     * Adds a command with the given name, created from the given {@link AbstractCommand} class.
     * 
     * @param name the name of the command.
     * @param cls the {@link AbstractCommand} class exposed under this command name.
     */
    public <T extends AbstractCommand>
            void addCommand(String name, Class<T> cls) {
        // Going through commands() rather than _commands forces the lazy population first, so
        // commands added here come after the reflected and extended ones.
        commands().add(new CommandFactoryWrapper(name, cls));
    }

    /**
     * Adds a list of new commands that can be recognised.
     * 
     */
    public void addCommands(CommandFactory... factory) {
        commands().addAll(Arrays.asList(factory));
    }

    /**
     * @return the list of available commands, populated on first access.
     * 
     */
    public List<CommandFactory> commands() {
        if (!_populated) {
            // The flag is set before populating because the root hook may call addCommand on this
            // instance, which calls commands() again; without the early flag that would recurse
            // into population.
            _populated = true;
            gatherMethods();
            extendCommands();
        }
        return _commands;
    }

    /**
     * Dispatches the command line to the matching sub-commands, or shows help if no command is
     * given.
     * 
     * @param arguments the arguments.
     */
    @Override
    public void dispatch(Arguments arguments) {
        // A nested Commands handles only one sub-command and leaves any conjunction for the
        // top-level loop to consume.
        boolean all = getParent() == null; // If top-level, repeat until all args consumed.
        boolean first = true;
        do {
            configure(arguments);
            String arg = arguments.pull();
            if (arg == null) {
                // Help appears only when no argument was given at all; an empty segment after a
                // conjunction is skipped.
                if (first) {
                    new HelpCommand().attach(this, "help").dispatch(arguments);
                }
            } else {
                AbstractCommand cmd = findCommand(arg);
                try {
                    cmd.dispatch(arguments);
                } finally {
                    // Destroying in finally releases the created command even when its dispatch
                    // throws.
                    cmd.destroy();
                }
            }
            first = false;
        } while (arguments.pullConjunction(all));
        // Leftover input that is not a conjunction was not consumed by the sub-command; a nested
        // level stops at a conjunction so its parent can continue.
        if (!arguments.atEnd() && !arguments.atConjunction())
            throw new ExArg("Unexpected argument: \"{0}\"", arguments.peek());
    }

    /**
     * Looks up the command with the given name and creates it.
     * 
     * @param name the name of the command to find.
     * @return the command with the given name. Never {@code null}.
     */
    public AbstractCommand findCommand(String name) {
        // A failed lookup becomes an ExArg, so callers never see null; each call creates a fresh
        // command attached to this instance as parent.
        CommandFactory cmd = NamedObject.lookup(commands(), name, true);
        if (cmd == null)
            throw new ExArg("Unknown command: \"{0}\"", name);
        return cmd.create(this);
    }

    /**
     * Checks whether a command with the given name exists.
     * 
     * @param name the name of the command to find.
     * @return {@code true} if the command exists, otherwise {@code false}.
     */
    public boolean hasCommand(String name) {
        CommandFactory cmd = NamedObject.lookup(commands(), name, true);
        return cmd != null;
    }

    protected Commands() {
    }

    /**
     * Lets the root {@link Commands} extend this instance.
     */
    protected void extendCommands() {
        // Every Commands instance passes itself to the root's hook once, when it populates, so a
        // top-level object can add sub-commands anywhere in the tree.
        Commands root = getRootCommands();
        root.extendCommands(this);
    }

    /**
     * Hook for registering further commands on the passed-in {@link Commands}. Does nothing by
     * default.
     * 
     * @param commands the {@link Commands} to extend.
     */
    protected void extendCommands(Commands commands) {
    }

    // Registers declared methods returning an AbstractCommand, named by @Alias or by
    // "createMyCommand" -> "my-command".
    private void gatherMethods() {
        // getDeclaredMethods returns only this concrete class's own methods, so factory methods
        // declared in a superclass are not registered.
        java.lang.reflect.Method methods[] = getClass().getDeclaredMethods();
        for (java.lang.reflect.Method method : methods) {
            Class retType = method.getReturnType();
            if (AbstractCommand.class.isAssignableFrom(retType)) {
                Alias nameAnnotation = method.getAnnotation(Alias.class);
                String name;
                if (nameAnnotation != null) {
                    name = nameAnnotation.value();
                } else {
                    // Without @Alias the name must match the pattern: "createMyCommand" yields
                    // "MyCommand" and becomes "my-command", while "create" alone or "createfoo" is
                    // skipped.
                    Matcher matcher = _methodRegex.matcher(method.getName());
                    if (!matcher.matches())
                        continue;
                    name = matcher.group(1);
                    name = Strings.dashify(name);
                }
                _commands.add(new Cmd(this, name, method));
            }
        }
    }

    private static class Cmd extends NamedObject implements CommandFactory {

        public Cmd(Commands owner,
                String name,
                Method method) {
            super(name);
            _docs = new Documentation(this, method, method.getReturnType());
            _method = method;
            _owner = owner;
        }

        @Override
        public AbstractCommand create(Commands parent) {
            try {
                // The method is invoked with no arguments on the owner, and the result is attached
                // to whichever parent requested it, under this factory's name.
                AbstractCommand ret = (AbstractCommand)_method.invoke(_owner);
                ret.attach(parent, getName());
                return ret;
            } catch (InvocationTargetException e) {
                try {
                    // Rethrowing the cause lets the inner catches map the factory method's own
                    // exception by type: IllegalAccessException to ExDenied,
                    // IllegalArgumentException to ExArg, and anything else wrapped in
                    // BasicException.
                    throw e.getCause();
                } catch (IllegalAccessException ex) {
                    _logger.debug("{}", ex.getClass().getName());
                    throw new ExDenied(ex);
                } catch (IllegalArgumentException ex) {
                    _logger.debug("{}", ex.getClass().getName());
                    throw new ExArg(ex);
                } catch (Throwable ex) {
                    _logger.debug("{}", ex.getClass().getName());
                    throw new BasicException(ex);
                }
            } catch (IllegalAccessException ex) {
                _logger.debug("{}", ex.getClass().getName());
                throw new ExDenied(ex);
            }

        }

        @Override
        public Documentation getDocs() {
            return _docs;
        }

        @Override
        public boolean isCommands() {
            // Decided from the declared return type alone, without invoking the method, so a
            // nested dispatcher is recognised without creating it.
            Class type = _method.getReturnType();
            return Commands.class.isAssignableFrom(type);
        }

        private final Documentation _docs;
        private final Method _method;
        private final Commands _owner;
    }

    private static final Logger _logger = Logging.getLogger();
    private final List<CommandFactory> _commands = new ArrayList<>();
    /**
     * An uppercase letter must follow "create", so methods such as "created" are not taken as
     * factories.
     */
    private static final Pattern _methodRegex = Pattern.compile("^create([A-Z][a-zA-Z0-9]*)$");
    private boolean _populated;
}
