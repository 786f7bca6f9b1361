/*
 * Provides one shared DelegatingTypeConverter through static methods, so callers such as
 * Configuration.get convert values without building their own. The instance is created during
 * class initialization by init, which registers converters for booleans, bytes, dates, integers,
 * longs, shorts, doubles, floats and files; convert and tryConvert only forward to it.
 */
package com.sencha.core.util;

import com.sencha.core.util.converters.BooleanConverter;
import com.sencha.core.util.converters.ByteConverter;
import com.sencha.core.util.converters.DateConverter;
import com.sencha.core.util.converters.DelegatingTypeConverter;
import com.sencha.core.util.converters.DoubleConverter;
import com.sencha.core.util.converters.FileConverter;
import com.sencha.core.util.converters.FloatConverter;
import com.sencha.core.util.converters.IntegerConverter;
import com.sencha.core.util.converters.LongConverter;
import com.sencha.core.util.converters.ShortConverter;

/**
 * The {@code Converter} class is a singleton that houses an instance of {@link
 * DelegatingTypeConverter}.
 */
public final class Converter
{
    public static DelegatingTypeConverter getInstance() {
        // Returns the shared instance itself, so converters added to it apply to every static
        // call.
        return _instance;
    }

    public static <T> T convert (Object src, Class<T> targetType) {
        return (T)_instance.convert(src, targetType);
    }

    public static boolean tryConvert (Object src, Class targetType, Object[] out) {
        return _instance.tryConvert(src, targetType, out);
    }

    public static <T> boolean tryConvert (Object src, T[] out) {
        return _instance.tryConvert(src, out);
    }

    private static DelegatingTypeConverter init ()
    {
        DelegatingTypeConverter converter = new DelegatingTypeConverter();

        //@formatter:off
        converter
            .add(new BooleanConverter())
            .add(new ByteConverter())
            .add(new DateConverter())
            .add(new IntegerConverter())
            .add(new LongConverter())
            .add(new ShortConverter())
            .add(new DoubleConverter())
            .add(new FloatConverter())
            .add(new FileConverter());
        //@formatter:on

        return converter;
    }

    /**
     * Built during class initialization, before any static method here can run.
     */
    private static final DelegatingTypeConverter _instance = init();

    private Converter()
    {
    }
}
