/*
 * Turns a value into one fixed target type by parsing its toString() text, with subclasses
 * supplying parse and, through register(Target), any extra source converters. Registration
 * installs the instance as the default converter for its target type's entry, then hands that
 * entry to the subclass hook.
 */
package com.sencha.core.util.converters;

public abstract class ParsingConverter<T> extends BasicTypeConverter<T> implements DelegatingTypeConverter.Registerable,
        DelegatingTypeConverter.RegisterableTarget {
    @Override
    public void register(DelegatingTypeConverter converter) {
        // setDefaultConverter's result is passed on, so the subclass hook receives the target
        // entry this converter was just installed on.
        register(converter.getByTargetType(_type).setDefaultConverter(this));
        if (this instanceof DelegatingTypeConverter.RegisterableSource) {
            DelegatingTypeConverter.RegisterableSource reg = (DelegatingTypeConverter.RegisterableSource) this;
            reg.register(converter.getBySourceType(_type));
        }
    }

    @Override
    public void register(DelegatingTypeConverter.Target target) {
    }

    @Override
    public boolean tryConvert(Object src, Class targetType, Object[] out) {
        // Identity comparison: only the exact class given to the constructor matches, so a
        // subclass or a primitive class such as short.class is rejected.
        if (targetType == _type) {
            if (src == null) {
                out[0] = getNullValue();
            } else {
                String s = src.toString();
                try {
                    out[0] = parse(s);
                } catch (Exception ex) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    protected ParsingConverter(Class<T> type) {
        _type = type;
    }

    protected abstract Object parse(String src);

    private final Class<T> _type;
}
