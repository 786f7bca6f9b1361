/*
 * Static helpers for building maps and copying entries between them. apply overwrites keys,
 * applyIf only fills keys that are missing, merge recurses into nested maps, and create fills a
 * map from alternating keys and values. Where the target is null, apply, applyIf and merge create
 * a LinkedHashMap, so insertion order is kept, which first and firstKey rely on.
 */
package com.sencha.core.util;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Maps {
    
    /**
     * Copies all entries of the source maps into the target map, creating a
     * LinkedHashMap if the target is null.
     *
     * @param target the destination map (may be null)
     * @param sources zero, one or more source maps
     * @return the destination map
     */
    static public <K, V> Map<K, V> apply(Map<K, V> target,
            Map<? extends K, ? extends V>... sources) {
        if (target == null) {
            target = new LinkedHashMap<>();
        }
        // Sources are applied in order, so later sources win: applying {a=1} and then {a=2} leaves
        // a=2.
        for (Map<? extends K, ? extends V> src : sources) {
            for (Map.Entry<? extends K, ? extends V> e : src.entrySet()) {
                target.put(e.getKey(), e.getValue());
            }
        }
        return target;
    }

    /**
     * Copies the entries of the source maps whose keys are not yet present in
     * the target map, creating a LinkedHashMap if the target is null.
     *
     * @param target the destination map (may be null)
     * @param sources zero, one or more source maps
     * @return the destination map
     */
    static public <K, V> Map<K, V> applyIf(Map<K, V> target,
            Map<? extends K,? extends V>... sources) {
        if (target == null) {
            target = new LinkedHashMap<>();
        }
        for (Map<? extends K, ? extends V> src : sources) {
            for (Map.Entry<? extends K, ? extends V> e : src.entrySet()) {
                K key = e.getKey();
                // The first source that supplies a missing key wins: applying {a=1} and then {a=2}
                // to an empty target leaves a=1, and any key already in the target is never
                // replaced.
                if (!target.containsKey(key)) {
                    target.put(key, e.getValue());
                }
            }
        }
        return target;
    }

    /**
     * Initializes the dest map from the key-value pairs supplied at the tail.
     *
     * @param <K> the key type
     * @param <V> the value type
     * @param dest the destination map
     * @param data the pairs of keys and values
     * @return the initialized map.
     */
    @SafeVarargs
    @SuppressWarnings("unchecked")
    static public <K, V> Map<K, V> create(Map<K, V> dest, Object... data) {
        // A raw view lets Object keys and values be put without casts; the types are not checked.
        Map d = dest;
        int n = data.length;
        // data is read as key, value, key, value, so its length is expected to be even; dest must
        // not be null, because unlike the other methods no map is created here.
        for (int i = 0; i < n; i += 2) {
            d.put(data[i], data[i + 1]);
        }
        return dest;
    }

    /**
     * Merges the contents of one or more source maps into a destination map. In
     * addition to the basic merge operation of Maps.apply, this operation
     * merges source map values that are Maps into destination map values that
     * are Maps recursively.
     *
     * @param dest the destination map (updated)
     * @param sources zero, one or more source maps
     * @return the destination map
     */
    @SafeVarargs
    @SuppressWarnings("unchecked")
    static public <K, V> Map<K, V> merge(Map<K, V> dest,
            Map<? extends K, ? extends V>... sources) {
        if (dest == null) {
            dest = new LinkedHashMap<>();
        }

        Map d = dest;
        for (Map<? extends K, ? extends V> source : sources) {
            for (K key : source.keySet()) {
                V value = source.get(key);
                Object existing = d.get(key);

                // Only a Map value triggers recursion, and only a Map already in dest is merged
                // into. For example, dest {x={a=1}} merged with {x={b=2}} gives {x={a=1, b=2}},
                // while dest {x=5} gives {x={b=2}}.
                if (value instanceof Map) {
                    if (!(existing instanceof Map)) {
                        existing = null;
                    }
                    // When existing is null, the recursive call creates a new LinkedHashMap, so
                    // nested source maps are copied into dest rather than shared with it.
                    d.put(key, merge((Map) existing, (Map) value));
                } else {
                    // Non-map values replace whatever was there, including a nested map.
                    d.put(key, value);
                }
            }
        }
        return dest;
    }

    /**
     * Returns the first entry of the map, assuming that the map is "linked" (is
     * a LinkedHashMap or other derivative of LinkedMap).
     *
     * @param map the map
     * @return Null if the map is null or empty, or the first entry in the map.
     */
    static public <K, V> V first(Map<K, V> map) {
        // Returns the first value, not an entry, in the map's iteration order. For a plain HashMap
        // that order is unspecified.
        return (map == null || map.isEmpty()) ? null : map.values().iterator().next();
    }

    /**
     * Returns the first key of the map, assuming that the map is "linked" (is a
     * LinkedHashMap or other derivative of LinkedMap).
     *
     * @param map the map
     * @return Null if the map is null or empty, or the first key in the map.
     */
    static public <K, V> K firstKey(Map<K, V> map) {
        // The key counterpart of first, using the same iteration-order rule.
        return (map == null || map.isEmpty()) ? null : map.keySet().iterator().next();
    }
}
