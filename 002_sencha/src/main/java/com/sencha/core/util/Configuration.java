/*
 * Holds a sorted map from property keys to ConfigurationProperty objects, fed from .properties or
 * XML files, JSON files, maps, other configurations or single calls, and read back either raw or
 * with ${name} references expanded against this same configuration. Each stored value is wrapped
 * in a ConfigurationProperty that points back here, so expansion happens lazily on get, getData,
 * each and toString, and a property can refer to keys added after it. Plain loads and set
 * overwrite existing keys, while the setNew* methods and loadJson keep the first value seen, so
 * the order of loading decides which source wins. Consumers can receive the object through
 * applyTo, walk it with prefix matching, or write the raw values back out with save.
 */
package com.sencha.core.util;

import com.sencha.core.exceptions.ExFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.slf4j.Logger;

/**
 * The <code>Configuration</code> class represents of a set of properties that can be loaded
 * from properties files, and used to inject configuration values into Java objects at runtime.
 */
public final class Configuration
{
    /////////////////////////////////////////////////////////////////////////////////////////////
    // ~ Static methods
    /////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Reads properties from a XML or plain text file.
     */
    public static Configuration read(File... files)
    {
        // Null or missing files are skipped by load, so reading only absent files gives an empty
        // configuration rather than an error.
        Configuration config = new Configuration();
        config.load(files);
        return config;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // ~ Public methods
    /////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Passes the configuration to any objects that implement Configurable.
     */
    public Configuration applyTo(Object... objects)
    {
        // Objects that are not Configurable, including null entries, are skipped; each
        // Configurable gets this same live instance, so later changes here are visible to it.
        for (Object object : objects) {
            if (object != null && object instanceof Configurable) {
                ((Configurable)object).setConfiguration(this);
            }
        }
        return this;
    }

    /**
     * Removes all properties.
     */
    public void clear()
    {
        _data.clear();
    }

    /**
     * Gets a raw property value (without converting its type).
     */
    public Object get (String key)
    {
        // Expansion goes through the property, which caches its result once computed; an absent
        // key gives null, and so does a present key whose stored value is null.
        ConfigurationProperty value = _data.get(key);
        if (value != null) {
            return value.expand();
        }

        return null;
    }

    /**
     * Gets a property value. This method converts its type, if possible, to the requested generic
     * type.
     */
    public <T> T get(String key, Class<T> asType)
    {
        Object val = get(key);
        // Conversion runs on the expanded value, so a stored "${port}" whose target holds "8080"
        // is converted from "8080"; a null result returns early, so converters never receive null.
        return val == null ? null : Converter.convert(val, asType);
    }

    /**
     * Gets the number of properties.
     */
    public int getCount()
    {
        return _data.size();
    }

    /**
     * Returns true if this configuration contains a property of the given name; false otherwise.
     *
     * @param key  The property name.
     */
    public boolean has(String key)
    {
        // Checks the key only, so a key stored with a null value still counts as present.
        return _data.containsKey(key);
    }

    /**
     * Inits a property at runtime. Assumes this key doesn't already exist.
     *
     * @param key  The property name.
     * @param value The value.
     */
    public Configuration init(String key, Object value)
    {
        // Map.put replaces any existing entry for the key, and unlike set, a ConfigurationProperty
        // passed as the value is wrapped as it is rather than unwrapped.
        _data.put(key, new ConfigurationProperty(this, key, value));
        return this;
    }

    /**
     * Gets this Configuration as a Map of properties.
     */
    public Map<String, Object> getData()
    {
        // Builds a fresh sorted copy with every value expanded, so edits to the returned map do
        // not reach this configuration, but a circular reference in any property makes the whole
        // call throw.
        Map<String, Object> data = new TreeMap<String, Object>();
        for (String key : _data.keySet()) {
            data.put(key, _data.get(key).expand());
        }

        return data;
    }

    public Map<String, ConfigurationProperty> getRawData()
    {
        // Returns the backing map itself, not a copy, so entries put here skip the unwrapping done
        // by set, and values read here stay unexpanded until expand is called.
        return _data;
    }

    /**
     * Returns true if the configuration is empty; false otherwise.
     */
    public boolean isEmpty()
    {
        return _data.isEmpty();
    }

    /**
     * Sets a root property.
     */
    public Object set(String key, Object value)
    {
        if (value instanceof ConfigurationProperty) {
            // Unwrapping keeps the new property bound to this configuration and this key, so its
            // references resolve here even when the value came from another configuration.
            value = ((ConfigurationProperty)value).getValue();
        }
        // Returns the previous ConfigurationProperty for the key, or null if there was none; the
        // replacement starts with no cached expansion.
        return _data.put(key, new ConfigurationProperty(this, key, value));
    }

    /**
     * An instance of this interface is used to iterate over properties in a configuration.
     */
    public interface Each
    {
        /**
         * Called for each property. The passed in key is the relative key within the current branch.
         *
         * @param key The matched key.
         * @param value The value (which may have to be converted).
         * @return True to continue, false to stop.
         */
        boolean each (String key, Object value);
    }

    /**
     * An instance of this interface is used to iterate over property keys in a configuration.
     */
    public interface EachKey
    {
        /**
         * Called for each property. The passed in key is the relative key within the current branch.
         *
         * @param key The matched key.
         * @return True to continue, false to stop.
         */
        boolean each (String key);
    }

    /**
     * An instance of this interface matches a property key against some criteria.
     */
    public interface Match
    {
        /**
         * Returns the key to pass to the iterator if the given key matches some criteria, or null
         * otherwise. The returned key may have a prefix eliminated.
         *
         * @param key The key to match.
         */
        String match (String key);
    }

    /**
     * Iterates properties that match a given criteria.
     */
    public void each (Match match, Each each)
    {
        // Keys arrive in sorted order from the TreeMap; the matcher may shorten a key, but the
        // value is still read with the full key and passed expanded.
        for (String key : _data.keySet()) {
            String name = match.match(key);
            // Unmatched keys never reach the callback, and a false return stops the walk at once.
            if (name != null && !each.each(name, get(key))) {
                break;
            }
        }
    }

    /**
     * Calls th given iterator once for each property that has the given prefix. The relative name
     * will have the prefix eliminated.
     *
     * @param prefix The key prefix.
     * @param each The callback to invoke once for each matching property.
     */
    public void each (final String prefix, Each each)
    {
        // Computed once outside the matcher so each key costs only a startsWith and a substring.
        final int prefixLength = prefix.length();

        each (new Match() {
            public String match (String key)
            {
                if (!key.startsWith(prefix)) {
                    return null;
                }
                // For prefix "app." the key "app.port" yields "port", and a key equal to the
                // prefix yields an empty name rather than being skipped.
                return key.substring(prefixLength);
            }
        }, each);
    }

    /**
     * Calls th given iterator once for each property that begins with the name of the class prefix.
     * This is an alternative to the form of the <code>each</code> method that takes a prefix for
     * overall cleaner code.
     */
    public void each (Class cls, Each each)
    {
        // The trailing dot means class com.x.Foo matches "com.x.Foo.timeout" as "timeout" but not
        // "com.x.FooBar.timeout".
        String prefix = cls.getName() + ".";
        each(prefix, each);
    }

    /**
     * Calls the given handler once for each property in this configuration.
     *
     * @param each The callback to invoke once for each matching property.
     */
    public void each(Each each)
    {
        each(new Match() {
            public String match(String key) {
                // Identity match, so every key is passed through unchanged along with its expanded
                // value.
                return key;
            }
        }, each);
    }

    /**
     * Calls the given handler once for each property in this configuration.
     *
     * @param each The callback to invoke once for each matching property.
     */
    public void each(EachKey each)
    {
        // Walks raw keys without expanding any value, so it cannot raise circular-reference
        // errors.
        for (String key : _data.keySet()) {
            if (!each.each(key)) {
                break;
            }
        }
    }

    /**
     * Reads properties from a file and adds them to this configuration.
     *
     * @param newOnly If true, skip any existing values.
     * @param prefix  A prefix to add.
     * @param files   The files.
     */
    public Configuration load (boolean newOnly, String prefix, File... files)
    {
        // A null array and null or missing entries are ignored; files are applied in argument
        // order, so with newOnly false a later file overwrites keys set by an earlier one.
        if (files != null) {
            for (File file : files) {
                if (file == null || !file.exists()) {
                    continue;
                }

                Properties props = new Properties();
                InputStream stream = null;

                try {
                    stream = new FileInputStream(file);
                    String fname = file.getName();
                    
                    // The suffix test is case sensitive, so "conf.XML" is parsed as plain
                    // key=value text.
                    if (fname.endsWith(".xml")) 
                    {
                        props.loadFromXML(stream);
                    } 
                    else 
                    {
                        props.load(stream);
                    }
                } catch (IOException ex) {
                    // A failing file aborts the call, but properties from files processed before
                    // it stay in this configuration.
                    throw new ExFile(ex, "Failed to load property file {0}", file);
                } finally {
                    // Closed on both success and failure, before any parsed entry is stored.
                    Streams.close(stream);
                }

                for (Map.Entry<Object, Object> entry : props.entrySet()) {
                    String key = entry.getKey().toString();

                    if (!Strings.empty(prefix)) {
                        // With the default template "{0}.{1}", prefix "app" and key "port" give
                        // "app.port"; a prefix that Strings.empty reports as empty leaves keys
                        // unchanged.
                        key = MessageFormat.format(_prefixTemplate, prefix, key);
                    }

                    // If this property already exists and we only want new properties, skip it.
                    if (_data.containsKey(key) && newOnly) {
                        continue;
                    }

                    // Values from Properties are strings, so a loaded "${home}/lib" stays
                    // unexpanded until it is read.
                    _data.put(key, new ConfigurationProperty(this, key, entry.getValue()));
                }
            }
        }

        return this;
    }

    /**
     * Reads properties from a file and adds them to this configuration.
     *
     * @param newOnly If true, skip any existing values.
     * @param files   The files.
     */
    public Configuration load (boolean newOnly, File... files)
    {
        return load(newOnly, null, files);
    }

    /**
     * Reads properties from a file and adds them to this configuration.
     *
     * @param files The files.
     */
    public Configuration load (File... files)
    {
        // Overwrites existing keys and adds no prefix.
        return load(false, files);
    }

    /**
     * Loads all properties from the specified JSON file and adds them to this configuration.
     * If the file is not found, nothing happens (no properties are loaded).
     *
     * @param file            The file.
     * @param propNamePrefix  The property name prefix.
     *
     * @return This configuration.
     */
    public Configuration loadJson (File file, String propNamePrefix)
    {
        return loadJson(file, propNamePrefix, false);
    }

    /**
     * Loads all properties from the specified JSON file and adds them to this configuration. If
     * required is true and the file is not found, an error is logged.
     *
     * @param file            The file.
     * @param propNamePrefix  The property name prefix.
     * @param required        If true and file not found, an error is logged.
     *
     * @return This configuration.
     */
    public Configuration loadJson (File file, String propNamePrefix, boolean required)
    {
        // A missing file is an error only when required, and even then it is logged, not thrown,
        // so the return value is the same either way.
        if (!file.exists()) {
            if (required) {
                _logger.error("Properties file not found - {}", file.getAbsolutePath());
            }
        } else {
            Object data = Json.loadMap(file);
            // Flattening goes through setNewProperty, so JSON values never overwrite keys that
            // already exist, unlike load.
            mapObjectProperties(data, propNamePrefix);
        }

        return this;
    }

    /**
     * Only loads properties from the given files if they do not already exist in this Configuration.
     */
    public Configuration loadNewProperties (String prefix, File... files)
    {
        // Same as load with newOnly true: the first value stored for a key wins, whichever file or
        // call stored it.
        return load(true, prefix, files);
    }

    /**
     * Only loads properties from the given files if they do not already exist in this Configuration.
     */
    public Configuration loadNewProperties (File... files)
    {
        return load(true, files);
    }

    /**
     * Saves this configuration in properties file format.
     */
    public Configuration save(File file, String comment)
    {
        // Raw values are written, not expanded ones, so "${home}/lib" is saved as written and can
        // be resolved again after reading it back.
        Properties props = new Properties();

        for (Map.Entry<String, ConfigurationProperty> entry : _data.entrySet()) {
            ConfigurationProperty prop = entry.getValue();
            // Each value is turned into text through the shared Converter, so non-string values
            // set at runtime are saved in their string form.
            String value = Converter.convert( prop.getValue(), String.class );

            props.setProperty(entry.getKey(), value);
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Properties.store writes the comment line only when comment is not null, then a
            // timestamp line and the entries.
            props.store(out, comment);
        } catch (Exception ex) {
            // Any failure, including failing to open the file, is rethrown as ExFile naming the
            // target file.
            throw new ExFile(ex, "Failed to save config file to {0}", file);
        } finally {
            Streams.close(out);
        }
        return this;
    }

    /**
     * Saves this configuration in properties file format.
     */
    public Configuration save(File file)
    {
        return save(file, null);
    }

    /**
     * Runs through this object, looking for the presence of nested objects and puts new properties
     * to represent them. The end result is that the full object hierarchy can be accessed by looking
     * up a property key.
     */
    public void mapObjectProperties(Object data, String prefix)
    {
        // Double, Boolean and String leaves become string properties under the full prefix; any
        // other leaf, including null and integer types, matches no branch below and adds nothing.
        if ((data instanceof Double) || (data instanceof Boolean) || (data instanceof String)) {
            setNewProperty(prefix, Converter.convert( data, String.class ));
            return;
        }

        // The separator here is always a dot and ignores the prefix template that load uses.
        String subPrefix = Strings.empty(prefix) ? "" : prefix + ".";
        if (data instanceof List) {
            List list = (List) data;
            int length = list.size();

            // The size is stored as an Integer. Example: prefix "cfg" and {"a":{"b":[true,"x"]}}
            // give cfg.a.b.length=2, cfg.a.b.0="true" and cfg.a.b.1="x".
            setNewProperty(subPrefix + "length", length);
            
            int i = 0;
            for (Object listItem : list) {
                // Indices start at zero and follow the list's iteration order.
                mapObjectProperties(listItem, subPrefix + i );
                i++;
            }
        } else if (data instanceof Map) {
            Map<String, Object> map = (Map) data;
            for (Map.Entry entry : map.entrySet()) {
                // Each nesting level of the map adds one dot-separated key segment.
                mapObjectProperties(entry.getValue(), subPrefix + entry.getKey());
            }
        }
    }

    /**
     * Does nothing; property references are expanded lazily when values are read.
     *
     * @return This instance.
     */
    public Configuration evaluatePropertyReferences()
    {
        return this;
    }

    /**
     * Evaluates any ${xx} references in the given input and replaces them with values from this
     * configuration.
     */
    public String evaluatePropertyReferences (String data)
    {
        // References resolve against this configuration; names it does not contain are left in the
        // output as ${name}.
        return ConfigurationProperty.replaceReferences(data, this);
    }

    /**
     * Adds new properties from the given configuration to this one. If a matching key already
     * exists, it is not overwritten.
     *
     * @return This configuration.
     */
    public Configuration setNewProperties(Configuration config)
    {
        if (config != null) {
            for (Map.Entry<String, ConfigurationProperty> entry : config.getRawData().entrySet()) {
                // Passing the raw ConfigurationProperty lets setNewProperty unwrap it, so copied
                // references resolve against this configuration, not the source.
                setNewProperty(entry.getKey(), entry.getValue());
            }
        }
        return this;
    }

    /**
     * Sets a property only if it does not already exist. If the property exists, it is not
     * overwritten.
     *
     * @param key  The key.
     * @param value The value.
     *
     * @return True if the property was set.
     */
    public boolean setNewProperty(String key, Object value)
    {
        // Only copy if the key does not exist yet.
        boolean isNew = !_data.containsKey(key);
        // Unwrapped for the same reason as in set, so the stored property is bound to this
        // configuration.
        if (isNew) {
            if (value instanceof ConfigurationProperty) {
                value = ((ConfigurationProperty)value).getValue();
            }
            _data.put(key, new ConfigurationProperty(this, key, value));
        }
        // False means the key was already present, even if only with a null value.
        return isNew;
    }

    /**
     * Sets multiple properties, without overwriting any existing properties.
     * 
     * @param props The keys and values to set.
     */
    public Configuration setNewProperties (Map<String, Object> props)
    {
        if (props != null) {
            for (Map.Entry<String, Object> entry : props.entrySet()) {
                setNewProperty(entry.getKey(), entry.getValue());
            }
        }
        return this;
    }

    /**
     * Creates a new Configuration and sets all properties to the values of this one. If a property
     * value is a string, it is JSON-encoded without the surrounding quotes.
     *
     * @return A new configuration.
     */
    public Configuration jsonEncodeStrings()
    {
        // The copy starts with the default prefix template, not this one's.
        Configuration config = new Configuration();

        for (Map.Entry<String, ConfigurationProperty> entry : _data.entrySet()) {
            ConfigurationProperty prop = entry.getValue();

            // Raw values are used, so references are encoded as text and resolve only when the
            // copy is read.
            Object value = prop.getValue();
            if (value instanceof String) {
                String encoded = Json.stringify(value);
                // Drops the first and last characters of the encoded text, which for a JSON string
                // are its quotes, leaving the escaped content.
                value = encoded.substring(1, encoded.length() - 1);
            }
            config.setNewProperty(entry.getKey(), value);
        }
        return config;
    }

    /**
     * Returns a pretty-prined string representation of this instance.
     */
    @Override
    public String toString()
    {
        // Goes through getData, so the output is sorted and expanded and throws on circular
        // references.
        return Json.pretty(getData());
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // ~ Public properties
    /////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Sets the template used to form prefixed property names. This pattern is applied to the prefix
     * and property name to construct the full property name. The default pattern is {0}.{1}
     */
    public void setPrefixTemplate (String template)
    {
        // Only load reads the template; MessageFormat gets the prefix as {0} and the key as {1},
        // so "{0}_{1}" turns prefix "app" and key "port" into "app_port".
        _prefixTemplate = template;
    }

    /**
     * Gets the template used to form prefixed property names. See also <code>setPrefixTemplate
     * </code>.
     */
    public String getPrefixTemplate ()
    {
        return _prefixTemplate;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // ~ Private data
    /////////////////////////////////////////////////////////////////////////////////////////////

    private static final Logger _logger = Logging.getLogger();
    /**
     * A TreeMap keeps keys sorted for every walk and for toString, and with natural ordering it
     * rejects null keys.
     */
    private final Map<String, ConfigurationProperty> _data = new TreeMap<String, ConfigurationProperty>();
    private String _prefixTemplate = "{0}.{1}";
}
