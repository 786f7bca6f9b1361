/*
 * Builds nodes for a tag: create makes a plain instance, and extend makes one for a derived tag
 * that reports a given factory and applies a config. Extender is the factory for custom tags and
 * chains through its base.
 */
package com.sencha.doxi.model;

import com.sencha.core.util.Maps;

import java.util.Map;

public interface Factory<T extends Node>
{
    T create();
    Node extend(Factory<T> factory, String tagName, Map<String, Object> config);

    /**
     * create asks the base to extend with this Extender as the reported factory plus its own tag
     * and config.
     */
    static final class Extender<V extends Node> implements Factory<V>
    {
        public Extender(String tagName, Factory<V> base, Map<String, Object> config)
        {
            _base = base;
            _config = config;
            _tagName = tagName;
        }

        public V create()
        {
            return (V)_base.extend(this, _tagName, _config);
        }

        /**
         * A null config takes this one; otherwise both are merged with this config first. E.g.
         * with A extending method and B extending A, creating B reaches A's extend with B's
         * config, merges A's and B's, then calls the method factory.
         */
        public Node extend(Factory<V> factory, String extendedTag, Map<String, Object> config)
        {
            if (config == null) {
                config = _config;
            } else if (_config != null) {
                config = Maps.merge(null, _config, config);
            }
            return _base.extend(factory, extendedTag, config);
        }

        private final Factory<V> _base;
        private final Map<String, Object> _config;
        private final String _tagName;
    }
}
