/*
 * Runs a command by configuring it from its leading parameters, validating its required
 * properties, and then reflectively calling its single public execute method with the remaining
 * arguments. The invoker for each class is built once and cached in a static map. Its Planner
 * handles a @Configures annotation on the plan by adding a provider that reads the named property
 * and a hook that writes values from other sources back into it. Exceptions from the call are
 * mapped onto the framework's exception types.
 */
package com.sencha.core.cli;

import com.sencha.core.cli.annotations.Configures;
import com.sencha.core.exceptions.BasicException;
import com.sencha.core.exceptions.ExArg;
import com.sencha.core.exceptions.ExDenied;
import com.sencha.core.exceptions.ExNotFound;
import com.sencha.core.exceptions.ExState;
import com.sencha.core.util.MethodInvoker;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Provides the implementation of an executable command. A sub-class defines a single `execute` method
 * which is invoked with the remaining arguments after the command has been configured and validated.
 */
public abstract class Command extends AbstractCommand {

    @Override
    public void dispatch(Arguments arguments) {
        // Configuration consumes only parameters, so the iterator passed on starts at the first
        // positional argument and ends at the next conjunction.
        configure(arguments);

        MethodInvoker<Object, Command> execute = getExecuteInvoker();
        final MethodInvoker.Arguments args = execute.createArguments(this, arguments.iterator());
        try {
            // Validation runs after the arguments are prepared and before execute, inside the try,
            // so the prepared arguments are destroyed even when a required property is missing.
            validate();

            args.invoke ();
        }
        catch (IllegalAccessException ex) {
            throw new ExDenied(ex);
        }
        catch (IllegalArgumentException ex) {
            throw new ExArg(ex);
        }
        catch (InvocationTargetException ex) {
            Throwable inner = ex.getCause();
            // The exception thrown by execute itself is raised in place of the reflective wrapper.
            throw BasicException.raise(inner);
        }
        finally {
            args.destroy();
        }
    }

    public MethodInvoker<Object, Command> getExecuteInvoker() {
        Class cls = getClass();
        String key = cls.getName();
        MethodInvoker<Object, Command> execute;

        // Lookup and creation happen under the lock on the shared map, so each class gets exactly
        // one invoker.
        synchronized (_executors) {
            execute = _executors.get(key);
            if (execute == null) {
                Method method = findMethod(cls, "execute");
                execute = new MethodInvoker<>(method, new Planner(cls));
                _executors.put(key, execute);
            }
        }
        return execute;
    }

    private static final Map<String,MethodInvoker<Object,Command>> _executors =
        new HashMap<String,MethodInvoker<Object,Command>>();

    private static Method findMethod(Class cls, String methodName) {
        // Only public methods are searched, inherited ones included; two methods named execute,
        // such as overloads, are rejected as ambiguous.
        Method[] methods = cls.getMethods();
        Method match = null;
        for (Method method: methods) {
            if (methodName.equals(method.getName())) {
                if (match != null) {
                    throw new ExState("{0} has multiple execute methods", cls.getName());
                }
                match = method;
            }
        }

        if (match == null) {
            throw new ExNotFound("{0} has no execute method", cls.getName());
        }

        return match;
    }

    private static class Planner extends MethodInvoker.PositionalPlanner {

        private final Class _cls;
        private final Properties _properties;

        public Planner(Class cls) {
            _cls = cls;
            _properties = AbstractCommand.getProperties(cls);
        }

        @Override
        public void plan(MethodInvoker.Plan plan) {
            // Default positional planning runs first; @Configures only adds to the plan it
            // produced.
            super.plan(plan);

            Configures configures = plan.getMeta(Configures.class);
            if (configures != null) {
                String str = configures.value();
                Property prop = _properties.getProperty(str);
                if (prop == null) {
                    Method method = plan.getMethod();
                    throw new ExState("{0}.{1} - @Configures({2}) is invalid",
                            method.getDeclaringClass().getName(),
                            method.getName(), str);
                }
                add (prop, add(prop, plan), plan);
            }
        }

        private MethodInvoker.Provider add (final Property prop, MethodInvoker.Plan plan) {
            // A getter is needed because the provider reads the property's current value through
            // it.
            if (prop.getter == null) {
                throw new ExState("{0}.execute - using @Configures({1}) but property has no getter!",
                    _cls.getName(), prop.getName());
            }

            MethodInvoker.Provider provider = new MethodInvoker.Provider<Command,Object>() {
                @Override
                public boolean canGet(Object context, Command instance, Iterator args) {
                    return true;
                }

                @Override
                public Object get(MethodInvoker.Cleanup cleanup, Object context, Command instance, Iterator args) {
                    // Supplies the property's current value, which configure may already have set
                    // from parameters or configuration.
                    return prop.get(instance);
                }

                @Override
                public int priority() {
                    return -100;
                }
            };
            plan.add(provider);
            return provider;
        }

        private void add (final Property prop, final MethodInvoker.Provider provider, MethodInvoker.Plan plan) {
            plan.add(new MethodInvoker.Hook<Command>() {
                @Override
                public Object hook(MethodInvoker.Cleanup claenup, MethodInvoker.Provider src, Command instance, Object value) {
                    // Values not supplied by the property itself are written back to it
                    if ((src != provider) && !(src instanceof MethodInvoker.Defaulted)) {
                        // Defaulted providers are excluded so a fallback value is not recorded as
                        // explicitly set; set also adds the property to the command's set
                        // collection.
                        prop.set(instance, value);
                    }
                    return value;
                }
            });
        }
    }
}
