/*
 * Calls a reflected method with parameters collected from pluggable sources. At construction, each
 * parameter is run through the caller's Planners and then a built-in planner that reads @Default;
 * together they attach Providers, which supply values, and Hooks, which post-process them.
 * createArguments asks the providers, in priority order, for each parameter, converting and
 * hooking each value. apply then invokes the method and destroys the Arguments, releasing any
 * Destroyable registered through Cleanup. Positional providers take values from an iterator of
 * caller arguments, and default values act as a fallback when that iterator runs out.
 */
package com.sencha.core.util;

import com.sencha.core.cli.annotations.Default;
import com.sencha.core.exceptions.BasicException;
import com.sencha.core.exceptions.ExArg;
import com.sencha.core.exceptions.ExDenied;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class MethodInvoker<R,T> {
    /**
     * Holds the values, target instance and temporary resources for one call; its parameter array
     * is sized from the enclosing invoker.
     */
    public final class Arguments implements Cleanup {
        @Override
        public void after(Destroyable dest) {
            // The list is created only when a provider registers its first resource.
            if (_destroyables == null) {
                _destroyables = new ArrayList<>();
            }
            
            _destroyables.add(dest);
        }
        
        public void destroy() {
            for (int i = _parameters.length; i-- > 0; ) {
                _parameters[i] = null;  // free some GC
            }
            if (_destroyables != null) {
                // Resources are destroyed in reverse order of registration, and each slot is
                // cleared before its destroy call.
                for (int i = _destroyables.size(); i-- > 0; ) {
                    Destroyable dest = _destroyables.set(i, null);
                    
                    dest.destroy();
                }
                _destroyables.clear();
            }
            // Clearing the instance as well leaves these Arguments unusable for another call.
            _instance = null;
        }
        
        public R invoke() throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
            // Unlike apply and call, this lets reflection exceptions through unwrapped and does
            // not destroy the arguments.
            return (R) MethodInvoker.this.getMethod().invoke(_instance, _parameters);
        }
        
        private void init(Object context, T instance, Iterator it) {
            _instance = instance;
            
            int num = _parameters.length;
            
            for (int i = 0; i < num; i++) {
                boolean missing = true;
                
                // Providers are already sorted by descending priority, so the first one that can
                // supply a value wins. For example, a positional provider is taken while caller
                // arguments remain, otherwise a @Default value.
                for (Provider provider : _providers[i]) {
                    if (provider.canGet(context, instance, it)) {
                        Object value = provider.get(this, context, instance, it);
                        // The value is converted to the parameter type before the hooks run, so
                        // each hook sees the converted value and any earlier hook's result.
                        value = Converter.convert(value, _paramTypes[i]);
                        missing = false;
                        for (Hook hook : _hooks[i]) {
                            value = hook.hook(this, provider, instance, value);
                        }
                        _parameters[i] = value;
                        break;
                    }
                }
                // A parameter with no willing provider stops the whole fill; createArguments then
                // destroys what was already gathered.
                if (missing) {
                    throw new ExArg("Missing one or more parameters");
                }
            }
        }

        private final Object[] _parameters = new Object[_paramTypes.length];
        private List<Destroyable> _destroyables;
        private T _instance;
    }
    
    /**
     * A single Plan is reused for every parameter by the constructor; init points it at the next
     * parameter, and planners read from it and add to it.
     */
    public static final class Plan {
        public void add(Hook hook) {
            if (_hooks == null) {
                _hooks = new ArrayList<>();
            }
            _hooks.add(hook);
        }
        
        public void add(Provider provider) {
            _providers.add(provider);

            // Once any provider marked Positional is added, the flag stays true for all later
            // parameters and becomes the invoker's isPositional result.
            if (provider instanceof Positional) {
                _positional = true;
            }
        }
        
        public int getIndex() {
            return _index;
        }
        
        public <T extends Annotation> T getMeta(Class<T> cls) {
            return Reflections.getAnnotation(_meta, cls);
        }
        
        public Method getMethod() {
            return _method;
        }
        
        public Class getType() {
            return _type;
        }
        
        private Plan(Method method) {
            _method = method;
        }
        
        private void init(int index, Class type, Annotation[] meta) {
            _index = index;
            _type = type;
            _meta = meta;
        }
        
        private boolean isPositional() {
            return _positional;
        }
        
        /**
         * Hands over the collected hooks in the order they were added, then clears them so the
         * next parameter starts empty; with no hooks, the shared empty array is returned.
         */
        private Hook[] getHooks() {
            if (_hooks == null || _hooks.isEmpty()) {
                return _noHooks;
            }
            
            Hook[] hooks = new Hook[_hooks.size()];
            _hooks.toArray(hooks);
            _hooks.clear();
            return hooks;
        }
        
        private Provider[] getProviders() {
            Provider[] providers = new Provider[_providers.size()];
            // Sorted by priority before copying, then cleared for the next parameter.
            Collections.sort(_providers, _providerComparator);
            _providers.toArray(providers);
            _providers.clear();
            return providers;
        }

        private final List<Provider> _providers = new ArrayList<>();
        private final Method _method;
        private List<Hook> _hooks;
        private boolean _positional;
        private int _index;
        private Class _type;
        private Annotation[] _meta;
    }

    public static interface Cleanup {
        // Provider methods can use this to take temporary resources that should be
        // released after the method has been invoked.

        void after(Destroyable dest);
    }

    /**
     * Marker carried by ValueProvider for providers that supply a default value.
     */
    public static interface Defaulted {
    }

    public static interface EachParameter {
        void onParameter(int index, Class type, Annotation[] meta, boolean isLast);
    }

    public interface Hook<T> {
        Object hook(Cleanup context, Provider provider, T instance, Object value);
    }

    public interface Planner {
        void plan(Plan plan);
    }

    public static interface Positional {
    }

    /**
     * A higher priority is tried first, so positional values (0) are preferred over defaults
     * (-1000).
     */
    public static interface Provider<T, C> {
        static int PRIORITY_DEFAULTED = -1000;
        static int PRIORITY_POSITIONAL = 0;

        boolean canGet(C context, T instance, Iterator args);
        Object get(Cleanup cleanup, C context, T instance, Iterator args);
        int priority();
    }

    /**
     * Consumes one caller argument per parameter and declines once the iterator is exhausted,
     * letting lower-priority providers apply.
     */
    public static class PositionalProvider implements Provider, Positional {
        @Override
        public boolean canGet(Object context, Object instance, Iterator args) {
            return args.hasNext();
        }

        @Override
        public Object get(Cleanup cleanup, Object context, Object instance, Iterator args) {
            return args.next();
        }

        @Override
        public int priority() {
            return Provider.PRIORITY_POSITIONAL;
        }
    }
    
    public static class PositionalPlanner implements Planner {
        @Override
        public void plan(Plan plan) {
            Method method = plan.getMethod();
            // index + 1 equals the parameter count only for the last parameter, the only one that
            // can be a varargs array.
            int index = plan.getIndex() + 1;
            if (method.isVarArgs() &&
                    index == method.getParameterTypes().length) {
                plan.add(new VarArgProvider(plan.getType().getComponentType()));
            } else {
                plan.add(new PositionalProvider());
            }
        }
    }

    /**
     * Always able to supply its fixed value, but at the lowest priority it acts only as a
     * fallback.
     */
    public static class ValueProvider implements Defaulted, Provider {
        public ValueProvider(Object value) {
            _value = value;
        }

        @Override
        public boolean canGet(Object context, Object instance, Iterator args) {
            return true;
        }

        @Override
        public Object get(Cleanup cleanup, Object context, Object instance, Iterator args) {
            return _value;
        }

        @Override
        public int priority() {
            return Provider.PRIORITY_DEFAULTED;
        }

        private final Object _value;
    }
    
    /**
     * Drains every remaining caller argument into one array and never declines, so an exhausted
     * iterator gives an empty array.
     */
    public static class VarArgProvider implements Provider, Positional {
        public VarArgProvider(Class elementType) {
            _elementType = elementType;
        }

        @Override
        public boolean canGet(Object context, Object instance, Iterator args) {
            return true;
        }

        @Override
        public Object get(Cleanup cleanup, Object context, Object instance, Iterator args) {
            List varArgs = new ArrayList();
            while (args.hasNext()) {
                Object value = args.next();
                value = Converter.convert(value, _elementType);
                varArgs.add(value);
            }
            // The result is an Object[], which init passes through Converter again to reach the
            // parameter's array type.
            return varArgs.toArray();
        }

        @Override
        public int priority() {
            return Provider.PRIORITY_POSITIONAL;
        }

        private final Class _elementType;
    }

    public MethodInvoker(Method method, Planner... planners) {
        // Makes non-public methods callable through this invoker.
        method.setAccessible(true);
        _method = method;
        _paramTypes = method.getParameterTypes();
        _paramAnnotations = method.getParameterAnnotations();
        Plan plan = new Plan(method);
        int count = _paramTypes.length;
        _hooks = new Hook[count][];
        _providers = new Provider[count][];
        for (int i = 0; i < count; i++) {
            plan.init(i, _paramTypes[i], _paramAnnotations[i]);
            if (planners != null) {
                // For each parameter, the caller's planners run first, in the order given.
                for (Planner planner : planners) {
                    planner.plan(plan);
                }
            }
            // The @Default planner runs last, but its provider still ends up last because
            // getProviders sorts by priority.
            _defaultPlanner.plan(plan);
            _hooks[i] = plan.getHooks();
            _providers[i] = plan.getProviders();
        }
        // True if any parameter received a positional provider.
        _positional = plan.isPositional();
    }

    public MethodInvoker<R,T>.Arguments createArguments(Object context, T instance, Iterator it) {
        Arguments args = new Arguments();
        // The flag stays true unless init completes, so a failed fill destroys the partial
        // arguments before the exception propagates.
        boolean cleanup = true;

        try {
            args.init(context, instance, it);
            cleanup = false;
        } finally {
            if (cleanup) {
                args.destroy();
            }
        }
        return args;
    }
    
    public MethodInvoker<R,T>.Arguments createArguments(Object context, T instance) {
        // With the empty iterator, positional providers decline and only defaults or other
        // context-based providers can fill parameters.
        return createArguments(context, instance, _noArgs);
    }
    
    public MethodInvoker<R,T>.Arguments createArguments(T instance, Iterator it) {
        return createArguments(null, instance, it);
    }
    
    public MethodInvoker<R,T>.Arguments createArguments(T instance) {
        return createArguments(instance, _noArgs);
    }
    
    public Method getMethod() {
        return _method;
    }
    
    /**
     * The arguments are destroyed even when the call throws, so each Arguments object serves one
     * call only.
     */
    public R apply(Arguments arguments) {
        try {
            return call(arguments._instance, arguments._parameters);
        } finally {
            arguments.destroy();
        }
    }

    public R call(T instance, Object... parameters) {
        try {
            // IllegalAccessException becomes ExDenied, IllegalArgumentException becomes ExArg, and
            // an exception thrown by the method itself is rethrown through BasicException.raise on
            // its cause.
            return (R) _method.invoke(instance, parameters);
        } catch (IllegalAccessException ex) {
            throw new ExDenied(ex);
        } catch (IllegalArgumentException ex) {
            throw new ExArg(ex);
        } catch (InvocationTargetException ex) {
            throw BasicException.raise(ex.getCause());
        }
    }
    
    public boolean isPositional() {
        return _positional;
    }
    
    public void each(EachParameter each) {
        int count = _paramTypes.length;
        
        for (int i = 0; i < count; i++) {
            // isLast is true only for the final declared parameter, even when the callback is
            // skipped for others.
            each.onParameter(i, _paramTypes[i], _paramAnnotations[i], i == count - 1);
        }
    }

    public <T extends Annotation> void eachWith(Class<T> annotation, EachParameter each) {
        int count = _paramTypes.length;
        for (int i = 0; i < count; i++) {
            // Visits only parameters carrying the annotation; isLast still refers to the method's
            // last parameter, not the last one visited.
            if (Reflections.getAnnotation(_paramAnnotations[i], annotation) != null) {
                each.onParameter(i, _paramTypes[i], _paramAnnotations[i], i == count - 1);
            }
        }
    }
    
    public <T extends Annotation> void eachWithOut(Class<T> annotation, EachParameter each) {
        int count = _paramTypes.length;
        for (int i = 0; i < count; i++) {
            // The complement of eachWith, with the same isLast rule.
            if (Reflections.getAnnotation(_paramAnnotations[i], annotation) == null) {
                each.onParameter(i, _paramTypes[i], _paramAnnotations[i], i == count - 1);
            }
        }
    }

    private static final Planner _defaultPlanner = new Planner() {
        @Override
        public void plan(Plan plan) {
            Default def = plan.getMeta(Default.class);
            if (def != null) {
                // The @Default text is converted to the parameter type once, when the invoker is
                // built, not on each call.
                Object value = Converter.convert(def.value(), plan.getType());
                plan.add(new ValueProvider(value));
            }
        }
    };

    private static final Comparator<Provider> _providerComparator = new Comparator<Provider>() {
        @Override
        public int compare(Provider lhs, Provider rhs) {
            // Sorts in descending priority: comparing positional (0) with defaulted (-1000) gives
            // -1000 - 0 = -1000, so the positional provider comes first.
            return rhs.priority() - lhs.priority();
        }
    };
    
    /**
     * An iterator that is always empty; next() throws, so providers must check hasNext first.
     */
    private static final Iterator _noArgs = new Iterator() {
        @Override
        public boolean hasNext() {
            return false;
        }
        @Override
        public Object next() {
            throw new UnsupportedOperationException("No arguments");
        }
        @Override
        public void remove() {
            throw new UnsupportedOperationException("Not supported");
        }
    };
    
    private static final Hook[] _noHooks = new Hook[0];
    
    private final Method _method;
    private final Class[] _paramTypes;
    private final Annotation[][] _paramAnnotations;
    private final Provider<T, Object>[][] _providers;
    private final Hook<T>[][] _hooks;
    private final boolean _positional;
}
