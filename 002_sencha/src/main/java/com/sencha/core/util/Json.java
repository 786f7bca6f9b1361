/*
 * Converts between JSON text and Java objects through two shared Gson instances, one compact and
 * one pretty-printing. Apart from pretty printing they are configured alike, and both leave HTML
 * characters unescaped. Both come from createDefaultBuilder, which adds a Double serializer that
 * writes NaN as 0 and whole values without a fraction. It also adds each factory in
 * _typeAdapterFactories, which holds the enum factory that writes constants in lower case and
 * reads them case-insensitively. The static initializer builds both instances once when the class
 * loads.
 */
package com.sencha.core.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.sencha.core.exceptions.BasicException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Json {
    public static <T> T load(Class<T> type, File file) {
        // The file is read outside the try, so only parse failures are rewrapped with the file's
        // canonical path and the parser's message.
        String json = Files.readFile(file);
        try {
            return parse(type, json);
        } catch (Exception ex) {
            throw new BasicException(ex, "Failed to load JSON from {0} - {1}",
                                     Paths.getCanonicalPath(file), ex.getMessage());
        }
    }

    public static Map<String,Object> loadMap(File file) {
        // A LinkedHashMap keeps keys in file order; with no value type given, Gson reads the JSON
        // numbers inside as Double.
        return load(LinkedHashMap.class, file);
    }

    public static <T> T parse(Class<T> cls, String json) {
        return _gson.fromJson(json, cls);
    }

    public static String stringify(Object obj, boolean pretty) {
        Gson gson = pretty ? _gsonPretty : _gson;
        return gson.toJson(obj);
    }

    public static String stringify(Object obj) {
        return _gson.toJson(obj);
    }

    public static String pretty(Object obj) {
        return _gsonPretty.toJson(obj);
    }

    public static Map<String,Object> parseMap(String json) {
        return parse(LinkedHashMap.class, json);
    }

    /**
     * Supplies an EnumTypeAdapter for enum types, including constants with
     * their own class bodies.
     */
    public static final class EnumAdapterFactory implements TypeAdapterFactory {
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            Class<? super T> rawType = type.getRawType();

            // Enum itself is excluded. A constant with its own body, such as LineEnding.CR, has an
            // anonymous subclass that is not an enum class, so its superclass, the declaring enum,
            // is used.
            if (Enum.class.isAssignableFrom(rawType) && rawType != Enum.class) {
                if (!rawType.isEnum()) {
                    rawType = rawType.getSuperclass();
                }

                return (TypeAdapter<T>) new EnumTypeAdapter(rawType);
            }

            // Returning null tells Gson this factory does not handle the type, so it moves on to
            // other adapters.
            return null;
        }
    }

    /**
     * Writes enum constants by their lower-case name and reads them back
     * case-insensitively.
     */
    public static final class EnumTypeAdapter extends TypeAdapter<Enum<?>> {
        @SuppressWarnings("unchecked")
        public EnumTypeAdapter(Class<?> type) {
            _type = (Class<Enum<?>>)type;
        }

        @Override
        public void write(JsonWriter out, Enum<?> value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                // The declared constant name is used, so LineEnding.WINDOWS, the same object as
                // CRLF, is written as "crlf".
                String name = value.name().toLowerCase();

                out.value(name);
            }
        }

        @Override
        public Enum<?> read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            String string = in.nextString();
            Enum<?>[] values = _type.getEnumConstants();
            for (Enum<?> val : values) {
                // "CRLF", "crlf" and "CrLf" all read back as CRLF.
                if (val.name().toLowerCase().equals(string.toLowerCase())) {
                    return val;
                }
            }
            // An unmatched string prints a note to standard output and yields null instead of
            // throwing.
            System.out.println("Read " + string + ", couldn't find a match in " + Arrays.toString(values));
            return null;
        }

        private final Class<Enum<?>> _type;
    }

    private static synchronized void initialize() {
        _gson       = createGson();
        _gsonPretty = createGsonPretty();
    }

    /**
     * Callers get the same registrations as the shared instances, but with HTML escaping still on.
     */
    public static GsonBuilder createDefaultBuilder() {
        return registerTypes(new GsonBuilder());
    }

    private static Gson createGson() {
        GsonBuilder gson = createDefaultBuilder();
        gson.disableHtmlEscaping();
        return gson.create();
    }

    private static Gson createGsonPretty() {
        GsonBuilder gson = createDefaultBuilder();
        gson.disableHtmlEscaping();
        gson.setPrettyPrinting();
        return gson.create();
    }

    private static GsonBuilder registerTypes(GsonBuilder builder) {
        builder.registerTypeAdapter(Double.class, new JsonSerializer<Double>() {
            @Override
            public JsonElement serialize(Double value, Type theType, JsonSerializationContext context) {
                if (value.isNaN()) {
                    return new JsonPrimitive(0);   // NaN is written as 0
                } else {
                    double x = value;
                    // Whole values go out as longs: 3.0 is written as 3, -0.0 as 0, and 2.5 stays
                    // 2.5. Values beyond the long range do not equal their cast, so they keep the
                    // double form.
                    long y = (long) x;

                    // whole numbers are written without a fractional part
                    if (x == y) {
                        return new JsonPrimitive(y);
                    }

                    return new JsonPrimitive(value);
                }
            }
        });

        // Registered after the Double serializer; every call to registerTypes adds the same shared
        // factory instances.
        for (TypeAdapterFactory factory : _typeAdapterFactories) {
            builder.registerTypeAdapterFactory(factory);
        }

        return builder;
    }

    ////////////////////////////////////////////////////////////////////////
    // Members

    private static final List<TypeAdapterFactory> _typeAdapterFactories =
            new ArrayList<TypeAdapterFactory>() {{
                add(new EnumAdapterFactory());
            }};

    // Shared instances, created in the static initializer
    private static Gson _gson;
    private static Gson _gsonPretty;

    ////////////////////////////////////////////////////////////////////////
    // Static initialization

    static {
        // Static initializers run in textual order, so this block must follow the
        // _typeAdapterFactories declaration; if it came first, registerTypes would read that list
        // while it was still null.
        initialize();
    }
}
