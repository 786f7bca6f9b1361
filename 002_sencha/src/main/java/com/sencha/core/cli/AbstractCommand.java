/*
 * Binds a command's bean-style properties from configuration entries and command-line arguments,
 * checks that required ones are set, and places the command in a parent/child tree of named
 * commands. Properties are found once per class by bean introspection and cached in a static map.
 * Each Property wraps a getter and setter, converts incoming values to the property type, and
 * records itself in the instance's set-properties collection. configure must run before validate,
 * because validate reads that collection and the getters. attach supplies the parent, the name
 * and, if none was set, the parent's configuration, which getCommandName and configure rely on.
 */
package com.sencha.core.cli;

import com.sencha.core.cli.annotations.ConfigKey;
import com.sencha.core.cli.annotations.ConfigKeys;
import com.sencha.core.cli.annotations.Required;
import com.sencha.core.exceptions.BasicException;
import com.sencha.core.exceptions.ExArg;
import com.sencha.core.exceptions.ExDenied;
import com.sencha.core.exceptions.ExNotFound;
import com.sencha.core.exceptions.ExState;
import com.sencha.core.util.Configuration;
import com.sencha.core.util.Converter;
import com.sencha.core.util.DestroyableObject;
import com.sencha.core.util.Locator;
import com.sencha.core.util.Logging;
import com.sencha.core.util.NamedObject;
import com.sencha.core.util.Objects;
import com.sencha.core.util.Pair;
import com.sencha.core.util.Strings;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;

/**
 * Base implementation of a sub-command
 */
public abstract class AbstractCommand extends DestroyableObject {

    private final static Logger _logger = Logging.getLogger();
    private final static String COMMAND_DELIM = ".";
    /**
     * Joins the lines of the missing-arguments message, so each line after the first starts on a
     * new tab-indented line.
     */
    private final static String NEWLINE_TAB = Strings.NewLine + '\t';
    /**
     * Shared by all instances and threads; it is keyed by class name and guarded by synchronizing
     * on the map itself in getProperties(Class).
     */
    private final static Map<String,Properties> _propertyCache = new HashMap<String,Properties>();
    /**
     * Matches a whole argument of one or two dashes followed by a name, e.g. "--out" gives "out";
     * an '=' in the argument prevents a match, so "-out=x" falls through to the key=value form.
     */
    private final static Pattern _paramRegex = Pattern.compile("^\\-{1,2}([a-z_-][\\w-]*)$", Pattern.CASE_INSENSITIVE);
    /**
     * Used with matches(), so it must cover the whole argument, e.g. "+debug" gives the name
     * "debug" with the value true.
     */
    private final static Pattern _plusParamRegex = Pattern.compile("\\+([a-z_-][\\w-]*)", Pattern.CASE_INSENSITIVE);
    /**
     * The name stops at the first '=' and the value takes the rest, so "-define=a=b" yields the
     * name "define" and the value "a=b"; the value may be empty.
     */
    private final static Pattern _paramEqualRegex = Pattern.compile("\\-{1,2}([^=]+)\\=(.*)", Pattern.CASE_INSENSITIVE);

    /**
     * Initializes the command's properties from the configuration and then from the given arguments. The
     * arguments are bound to parameters ("-key value", "-key=value" or "+switch") along the way, but if a
     * non-parameter argument is seen, then configuration is terminated and that argument is left pending.
     * @param arguments The arguments to use.
     */
    public void configure(final Arguments arguments) {
        // Values are applied in three passes, each overriding the one before: semantic config
        // keys, then entries in this command's own section, then command-line parameters.
        final Configuration config = getConfiguration();
        final Properties properties = getProperties();

        if (config != null) {
            for (Property p : properties.getProperties()) {
                // Skipped entirely when no configuration is attached, so in that case only the
                // arguments can set properties.
                p.checkConfigKeys(config, this);
            }

            // The section prefix is the full dotted command name plus '#', e.g. "app.build#". Each
            // name reported is resolved with getProperty, so an unknown or ambiguous name throws
            // instead of being ignored.
            final String sectionPrefix = getCommandName(true) + '#';
            config.each(sectionPrefix, new Configuration.Each() {
                @Override
                public boolean each(String name, Object value) {
                    Property prop = properties.getProperty(name);
                    prop.set(AbstractCommand.this, value);
                    return true;
                }
            });
        }

        // Stops at the first argument that is not a parameter and unpulls it, so dispatch sees it
        // as the next pending argument; an unknown parameter name throws ExNotFound instead.
        while(!arguments.atEnd()) {
            String arg = arguments.pull();
            if (!processConfigParam(arguments, arg)) {
                arguments.unpull();
                break;
            }
        }
    }

    /**
     * Called to run this command using the given arguments.
     * @param arguments The arguments to use.
     */
    abstract public void dispatch(Arguments arguments);

    /**
     * Called to run this command with the specified arguments. This creates an {@link Arguments} instance
     * from the specified array and calls {@link #dispatch(com.sencha.core.cli.Arguments)}.
     * @param arguments The arguments to use.
     */
    public final void dispatch(String... arguments) {
        dispatch(new Arguments(arguments));
    }

    /**
     * Validates the configured properties post-parse. If any required properties are not set a configuration
     * exception is raised.
     */
    public void validate() {
        // A property counts as missing only if it is marked required and isSet finds it neither
        // explicitly set nor holding a non-null, non-empty value.
        List<String> missing = new ArrayList<String>();
        for (Property prop : getProperties().getProperties()) {
            if (prop.required) {
                if (!prop.isSet(this)) {
                    missing.add(prop.getName() + " (" + prop.docs.getDocs() + ')');
                }
            }
        }
        if (!missing.isEmpty()) {
            // The help hint puts "help" after the first name part, so for "app.build" the hint
            // reads "app help build".
            ArrayList<String> usageInfo = getCommandParts();
            usageInfo.add(1, "help");
            String errorMsg = MessageFormat.format(
                Strings.join(
                    NEWLINE_TAB,
                    "Missing required arguments.",
                    "",
                    "{0} requires these parameters:",
                    "",
                    "{1}",
                    "",
                    "For usage info, see",
                    "",
                    "{2}"
                ),
                getCommandName(true),
                Strings.join(
                    NEWLINE_TAB,
                    missing
                ),
                Strings.join(
                    " ",
                    usageInfo
                )
            );
            // Thrown only after every missing property has been collected, so one error lists them
            // all.
            throw new ExState(errorMsg);
        }
    }

    /**
     * Returns the list of command parts for this command.
     * @return The list of command parts.
     */
    public ArrayList<String> getCommandParts() {
        // Splits the full dotted name, e.g. "app.build" becomes [app, build]; each call returns a
        // new mutable list, so callers such as validate can insert into it.
        return new ArrayList<String>(Arrays.asList(
            getCommandName(true).split("\\.")));
    }

    /**
     * Returns the configuration instance for this command. The configuration is used to provide default values to
     * properties.
     * @return The configuration.
     */
    public Configuration getConfiguration() {
        return _config;
    }
    
    /**
     * Sets the configuration instance for this command. The configuration is used to provide default values to
     * properties. If not set, it is taken from the parent when the command is {@link #attach attached}.
     * @param config The configuration.
     */
    public void setConfiguration(Configuration config) {
        _config = config;
    }

    /**
     * Returns the first parent that matches the given class.
     * @param <T> The parent class type.
     * @param cls The parent class.
     * @return The desired parent or `null`.
     */
    @SuppressWarnings("unchecked")
    public <T extends Commands> T getParent(Class<T> cls) {
        // Starts at the direct parent, never at this command, and climbs until it finds a parent
        // whose class is cls or a subclass of it; returns null when the chain ends without a
        // match.
        Commands c = getParent();
        while (c != null) {
            if (cls.isAssignableFrom(c.getClass())) {
                break;
            }
            c = c.getParent();
        }
        return (T) c;
    }

    /**
     * Returns the parent instance to which this command has been {@link #attach attached}.
     * @return The parent.
     */
    public Commands getParent() {
        return _parent;
    }

    public Commands getRootCommands() {
        // A command that is itself a Commands container is its own starting point; a plain command
        // starts from its parent, and a detached plain command yields null.
        Commands root = this instanceof Commands ? (Commands) this : _parent;
        if (root != null) {
            for (;;) {
                Commands parent = root.getParent();
                if (parent == null) {
                    break;
                }
                root = parent;
            }
        }

        return root;
    }

    /**
     * Attaches this command to the given parent and with the given name.
     * @param parent The parent.
     * @param name The name of this command.
     * @return This instance.
     */
    public AbstractCommand attach(Commands parent, String name) {
        // A configuration set before attaching is kept; only a missing one is inherited from the
        // parent, which must then be non-null.
        if (_config == null) {
            _config = parent.getConfiguration();
        }
        _commandName = name;
        _parent = parent;
        return this;
    }

    /**
     * Returns the name of this command.
     * @param full `true` to prepend the parent's name.
     * @return The command name.
     */
    public String getCommandName(boolean full) {
        // With full set, the parent's full name and a dot are prefixed when that name is not
        // empty, e.g. parent "app" and name "build" give "app.build"; the result falls back to an
        // empty string, never null.
        String str = null;
        if (full) {
            if (_parent != null) {
                String base = _parent.getCommandName(true);
                if (!Strings.empty(base)) {
                    str = base + COMMAND_DELIM;
                }
            }
        }
        if (!Strings.empty(_commandName)) {
            if (Strings.empty(str)) {
                str = _commandName;
            } else {
                str += _commandName;
            }
        }
        return Strings.empty(str) ? "" : str;
    }

    /**
     * Sets the command's name.
     * @param name The name.
     */
    public void setCommandName(String name) {
        _commandName = name;
    }

    /**
     * Returns the URL to the markdown file for this command. The default looks for
     * /my/MyCommand.md given 'my.MyCommand'.
     * @return The URL of the markdown file or `null`.
     */
    public URL getMarkdownUrl() {
        Class thisClass = getClass();

        // The class's fully qualified name with dots turned into slashes, rooted at '/', so
        // my.MyCommand looks up /my/MyCommand.md.
        return Locator.getResourceUrl(thisClass, "/" + thisClass.getName().replace('.', '/') + ".md");
    }

    /**
     * Builds the Properties for a class at most once, under the cache lock, so concurrent callers
     * share the same instance.
     */
    public static <T extends AbstractCommand> Properties getProperties(Class<T> cls) {
        String key = cls.getName();
        Properties properties;
        synchronized (_propertyCache) {
            properties = _propertyCache.get(key);
            if (properties == null) {
                _propertyCache.put(key, properties = new Properties(cls));
            }
        }
        return properties;
    }

    /**
     * Returns the registered properties for this instance.
     * @return The properties instance.
     */
    public Properties getProperties() {
        // The per-instance field only avoids repeating the locked cache lookup; the object it
        // holds is shared by every instance of the class.
        if (_properties == null) {
            _properties = getProperties(getClass());
        }
        return _properties;
    }

    /**
     * Holds the {@link java.beans.PropertyDescriptor}s for a class derived from {@link AbstractCommand}.
     */
    public static class Properties {
        public Properties(Class cls) {
            BeanInfo info;
            try {
                // Stopping introspection at AbstractCommand leaves out the base class's own bean
                // properties, such as configuration and command name, so only subclass properties
                // become parameters.
                info = Introspector.getBeanInfo(cls, AbstractCommand.class);
            } catch (Exception ex) {
                throw new ExState(ex, "Cannot inspect class {0}: {1}", cls.getName(), ex.getMessage());
            }
            for (PropertyDescriptor property : info.getPropertyDescriptors()) {
                // Read-only properties are skipped, so every registered Property has a setter.
                if (property.getWriteMethod() != null) {
                    _properties.add(new Property(property));
                }
            }
        }

        /**
         * Finds a property by name.
         * @param name The name to find.
         * @param throwOnDuplicate `true` to throw when multiple matches are found.
         * @return The property described by name or `null`.
         */
        public Property findProperty(String name, boolean throwOnDuplicate) {
            // Matching uses each Property's matchesName, which also accepts a prefix of the
            // camel-case name, so a short form can match several properties.
            return NamedObject.lookup(_properties, name, throwOnDuplicate);
        }

        /**
         * Finds a property by name.
         * @param name The name to find.
         * @return The property described by name or `null`.
         */
        public Property findProperty(String name) {
            return findProperty(name, false);
        }

        /**
         * Fetches a property by name.
         * @param name The name to find.
         * @return The property described by name.
         * @throws ExNotFound if name is not found.
         */
        public Property getProperty(String name) {
            // Passing true makes an ambiguous name fail inside the lookup instead of picking one
            // match; no match at all becomes ExNotFound.
            Property prop = findProperty(name, true);
            if (prop == null) {
                throw new ExNotFound("No such property : " + name);
            }
            return prop;
        }

        /**
         * Gets the list of all registered properties for this command.
         * @return The list of all registered properties for this command.
         */
        public List<Property> getProperties() {
            return _properties;
        }

        private final List<Property> _properties = new ArrayList<Property>();
    }

    /**
     * Holds information about a property. A property is generated from a Java bean property and is
     * registered under the dash-ified form of its name.
     * <p>
     * A property is required if its setter is annotated with {@link Required}.
     * </p>
     */
    public static class Property extends NamedObject {

        /**
         * Documentation of the property itself, extended with one entry per constant when the type
         * is an enum.
         */
        public final Documentation docs;
        /**
         * The bean name before dashification, also used for prefix matching in matchesName.
         */
        public final String camelName;
        public final String[] configKeys;
        /**
         * Null for write-only properties; isSet then relies only on explicit sets, and a bare
         * boolean switch sets true instead of toggling.
         */
        public final Method getter;
        public final boolean required;
        public final Method setter;
        public final Class type;

        public Property(PropertyDescriptor property) {
            this(property, getNameOrAlias(property));
        }

        public Property(PropertyDescriptor property, String name) {
            // The registered name is the dashified form, while camelName keeps the original for
            // prefix matching.
            super(Strings.dashify(name));

            docs = new Documentation(this, property);
            camelName = name;

            getter = property.getReadMethod();
            setter = property.getWriteMethod();
            type = property.getPropertyType();

            // Enum constants are documented from their public fields; a constant whose field
            // cannot be read is skipped instead of failing registration.
            if (type.isEnum()) {
                for (Object val : type.getEnumConstants()) {
                    try {
                        // Document each enum constant from its field
                        Enum e = (Enum) val;
                        String eName = e.name ();
                        AnnotatedElement el = type.getField(eName);
                        NamedObject owner = new EnumConstant (eName, this);
                        docs.addValues (new Documentation (owner, el));
                    }
                    catch (Exception ex) {
                        Objects.ignore (ex);
                    }
                }
            }

            // Annotations are read from the setter, so annotating the getter or the field has no
            // effect here.
            Required requiredAnnotation = setter.getAnnotation (Required.class);
            required = requiredAnnotation != null;

            // @ConfigKeys takes precedence: when it is present, any @ConfigKey on the same setter
            // is ignored.
            ConfigKeys configKeysAnn = setter.getAnnotation (ConfigKeys.class);
            if (configKeysAnn != null) {
                configKeys = configKeysAnn.value();
            }
            else {
                ConfigKey configKeyAnn = setter.getAnnotation (ConfigKey.class);
                configKeys = (configKeyAnn == null) ? null : new String[] { configKeyAnn.value() };
            }
        }

        /**
         * Called to import configured values for "semantic" keys. These keys are provided by the {@link ConfigKey}
         * and {@link ConfigKeys} annotations.
         *
         * @param config The configuration.
         * @param target The instance to configure.
         */
        public void checkConfigKeys (Configuration config, AbstractCommand target) {
            // Only the first key present in the configuration is applied; later keys in the list
            // are not consulted, and null entries are skipped.
            if (configKeys != null) {
                for (String configKey : configKeys) {
                    if ((configKey != null) && config.has (configKey)) {
                        Object value = config.get (configKey);
                        set (target, value);
                        break;
                    }
                }
            }
        }


        /**
         * Returns `true` if this property is set on the given object.
         * @param instance The instance to check.
         * @return `true` if this property is set, `false` otherwise.
         */
        public boolean isSet(AbstractCommand instance) {
            // An explicit set through set() counts even if the stored value is empty or null.
            if (instance._setProperties.contains(this)) {
                return true;
            }
            if (getter == null) {
                return false;
            }
            try {
                // The inner catch rethrows the getter's own exception so the outer handlers map
                // it: an IllegalArgumentException thrown by the getter becomes ExArg, and anything
                // else becomes BasicException.
                try {
                    Object value = getter.invoke(instance);

                    if (value instanceof String) {
                        // An empty string counts as unset, e.g. a getter returning "" leaves a
                        // required property missing.
                        return !"".equals(value);
                    }

                    return value != null;
                } catch (InvocationTargetException ex) {
                    throw ex.getCause();
                }
            }
            catch (IllegalAccessException ex) {
                throw new ExDenied(ex);
            }
            catch (IllegalArgumentException ex) {
                throw new ExArg(ex);
            }
            catch (Throwable ex) {
                throw new BasicException(ex);
            }
        }

        @Override
        public boolean matchesName(String name) {
            // Also accepts any prefix of the camel-case name, e.g. "out" matches camelName
            // "outputDir".
            return camelName.startsWith(name) || super.matchesName(name);
        }

        /**
         * Returns the value of this property for an object.
         * @param instance The object whose property to retrieve.
         * @return The value.
         */
        public Object get(AbstractCommand instance) {
            try {
                try {
                    // Requires a non-null getter; the null argument array means the getter is
                    // called with no arguments.
                    return getter.invoke(instance, (Object[]) null);
                }
                catch (InvocationTargetException ex) {
                    throw ex.getCause();
                }
            }
            catch (IllegalAccessException ex) {
                throw new ExDenied(ex, "Cannot call \"{0}\" on \"{1}\"",
                    getter.getName(),
                    instance.getClass().getName());
            }
            catch (IllegalArgumentException ex) {
                throw new ExArg(ex, "Invalid argument on call to \"{0}\" on \"{1}\"",
                    getter.getName(),
                    instance.getClass().getName());
            }
            catch (Throwable ex) {
                throw new BasicException(ex);
            }
        }

        /**
         * Sets the value of this property on an object.
         * @param instance The object whose property to set.
         * @param value The value to set.
         */
        public void set(AbstractCommand instance, Object value) {
            // Conversion to the property type happens before the reflective call, so a conversion
            // failure propagates directly, outside the exception mapping below.
            Object converted = Converter.convert(value, type);

            try {
                try {
                    setter.invoke(instance, converted);
                    // Recorded only after the setter returns normally, so isSet then reports true
                    // even when the new value is empty.
                    instance._setProperties.add(this);
                    return;
                }
                catch (InvocationTargetException ex) {
                    throw ex.getCause();
                }
            }
            catch (IllegalAccessException ex) {
                throw new ExDenied(ex, "Cannot call \"{0}\" on \"{1}\"",
                    setter.getName(),
                    instance.getClass().getName());
            }
            catch (IllegalArgumentException ex) {
                throw new ExArg(ex, "Invalid argument on call to \"{0}\" on \"{1}\"",
                    setter.getName(),
                    instance.getClass().getName());
            }
            catch (Throwable ex) {
                throw new BasicException(ex);
            }
        }
    }

    /**
     * Names one enum constant and links it back to its owning property, so its documentation can
     * be attached to that property.
     */
    public static class EnumConstant extends NamedObject
    {
        private Property _property;

        public EnumConstant (String name, Property prop)
        {
            super (name);
            _property = prop;
        }

        public Property getProperty ()
        {
            return _property;
        }
    }

    private String _commandName;
    private Configuration _config;
    private Properties _properties;
    private Commands _parent;
    /**
     * Per-instance record of the properties assigned through Property.set, consulted by isSet
     * before the getter.
     */
    private Set<Property> _setProperties = new HashSet<Property>();

    /**
     * Returns the parameter name and its raw value, or null when the argument is not a parameter;
     * Property.set converts the value later.
     */
    protected Pair<String,Object> parseConfigParam(final Arguments arguments, final String arg) {
        Matcher match;
        String param;
        Object value;

        if ((match = _paramRegex.matcher(arg)).matches()) { // matches switch
            _logger.trace("checking parameter for boolean type");
            param = match.group(1);
            // found switch
            Property prop = getProperties().getProperty(param);
            Class type = prop.type;
            if (!boolean.class.isAssignableFrom(type) &&
                    !Boolean.class.isAssignableFrom(type)) {
                _logger.trace("encountered non-boolean assignment : {}", prop.type.getCanonicalName());
                // A non-boolean takes the next argument as its value, whatever it looks like;
                // mustPull throws ExArg when none remains, e.g. for "-out" at the end.
                value = arguments.mustPull();
            } else {
                _logger.trace("encountered boolean assignment");
                String next = arguments.peek();
                // A following "true" or "false", in any case, is consumed as the value, e.g.
                // "-debug FALSE"; any other next argument is left for the next pass.
                if (!Strings.empty(next) &&
                        ("true".equals(next.toLowerCase()) ||
                         "false".equals(next.toLowerCase()))) {
                    _logger.trace("advancing arguments");
                    value = arguments.mustPull();
                } else {
                    if (prop.getter != null) {
                        _logger.trace("negating current boolean value");
                        // A bare boolean switch flips the current value, e.g. "-debug" when debug
                        // is already true sets it to false.
                        value = !Converter.convert(
                                prop.get(this), Boolean.class);
                    } else {
                        value = Boolean.TRUE;
                    }
                }
            }
        } else if ((match = _paramEqualRegex.matcher(arg)).matches()) { // matches key=value
            // The key=value and +switch forms do not look up the property here; processConfigParam
            // does that.
            param = match.group(1);
            value = match.group(2);
        } else if ((match = _plusParamRegex.matcher(arg)).matches()) { // matches +switch
            param = match.group(1);
            value = Boolean.TRUE;
        } else {
            return null;
        }

        param = match.group(1);
        return Pair.create(param, value);
    }

    protected boolean processConfigParam(final Arguments arguments, final String arg) {
        Pair<String,Object> parsed = parseConfigParam(arguments, arg);
        if (parsed == null) {
            return false;
        }

        String param = parsed.getLeft();
        Object value = parsed.getRight();

        Properties properties = getProperties();

        // Throws ExNotFound for an unknown name, so a misspelled parameter is an error instead of
        // a positional argument.
        Property prop = properties.getProperty(param);
        prop.set(this, value);

        return true;
    }
}
