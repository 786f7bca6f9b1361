/*
 * Base object with an optional, changeable name, plus static helpers for resolving names.
 * Instances compare by name, match exactly with equalsName and by prefix with matchesName. lookup
 * uses those two checks to pick one object from a collection by full name or unique prefix, and
 * getShortestPrefix finds how short a name can be while staying distinct. getAlias and
 * getNameOrAlias let an @Alias annotation on a method or property accessor replace its reflected
 * name.
 */
package com.sencha.core.util;

import com.sencha.core.exceptions.ExDuplicate;
import com.sencha.core.util.annotations.Alias;

import java.beans.PropertyDescriptor;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Method;
import java.util.Collection;

import org.slf4j.Logger;

public class NamedObject implements Destroyable, Nameable {
    public NamedObject(String name) {
        _name = name;
    }
    
    @Override
    public int compareTo(Nameable other) {
        // Both names go through Strings.nonNull, so a null other or a null name takes part in
        // ordinary string ordering.
        String otherName = Strings.nonNull(other == null ? null : other.getName());
        String name = Strings.nonNull(_name);

        return name.compareTo(otherName);
    }

	@Override
    public void destroy() {
    }
	
	public boolean equalsName(String name) {
        if (_name == null) {
            // Two null names count as equal.
            return name == null;
        }
        
        return _name.equals(name);
    }
    
    public boolean matchesName(String name) {
        _logger.trace("checking {} against {}", name, _name);
        // A prefix test: the name "build" matches "b", "bui" and "build"; a null name matches none.
        return _name != null && _name.startsWith(name);
    }
    
    public String getName() {
        return _name;
    }

    public void setName(String value) {
        _name = value;
    }
    
    public boolean hasName() {
        return !Strings.empty(_name);
    }

    public static String getAlias(AnnotatedElement elem) {
        Alias alias = elem == null ? null : elem.getAnnotation(Alias.class);
        return alias == null ? null : alias.value();
    }

    public static String getNameOrAlias(Method method) {
        String name = getAlias(method);

        if (name == null) {
            name = method.getName();
        }

        return name;
    }

    public static String getNameOrAlias(PropertyDescriptor prop) {

        // The read method's alias is preferred over the write method's, and the property name is
        // used only when neither accessor has one.
        String name = getAlias(prop.getReadMethod());

        if (name == null) {
            name = getAlias(prop.getWriteMethod());
        }

        if (name == null) {
            name = prop.getName();
        }

        return name;
    }

    public static <T extends Nameable> String getShortestPrefix(Iterable<T> collection, String name) {
        int maxCommonPrefix = 0;
        boolean found = false;
        
        for (T object : collection) {
            // Returns null unless some object has exactly this name; every other object only
            // contributes its common-prefix length.
            if (name.equals(object.getName())) {
                found = true;
            } else {
                int len = Strings.getCommonPrefixLength(name, object.getName());
                
                if (maxCommonPrefix < len) {
                    maxCommonPrefix = len;
                }
            }
        }
        
        if (!found) {
            return null;
        }
        
        // When another name shares the whole of this name, the full name is returned. Otherwise
        // one more character than the longest shared prefix is returned: a shared prefix of 1
        // character with "build" gives "bu".
        return name.length() == maxCommonPrefix ? name : name.substring(0, maxCommonPrefix + 1);
    }
    
    /**
     * Lookup a Nameable by name
     * @param collection the candidates
     * @param name the name or name prefix to look for
     * @param throwOnDuplicate Should a duplicate match to the same name throw ExDuplicate
     * @return the match, or null if none or ambiguous
     */
    public static <T extends Nameable> T lookup(
            Collection<T> collection,
            String name,
            boolean throwOnDuplicate) {

        StringBuilder error = null;
        T match = null;
        boolean exactMatch = false;

        for (T object : collection) {
            // Objects are first filtered by prefix. An exact name match takes precedence, and two
            // or more prefix-only matches make the result ambiguous.
            if (object.matchesName(name)) {
                if (object.equalsName(name)) {
                    match = object;
                    // An exact match drops any error from earlier prefix matches, and further
                    // prefix matches no longer start one. For example, with "build" seen before or
                    // after "build-all" and "build-one", looking up "build" returns "build".
                    error = null;
                    exactMatch = true;
                } else if (match == null) {
                    match = object;
                } else if (error != null) {
                    // Each further ambiguous candidate is appended to the error.
                    error.append(", ").append(object.getName());
                } else if (!exactMatch) {
                    // match != null and not exact and error == null

                    error = new StringBuilder();
                    error
                            .append("Duplicate matches for \"")
                            .append(name)
                            .append("\" - could be: ")
                            .append(match.getName())
                            .append(" ")
                            .append(object.getName());
                }
            }
        }

        // An ambiguous lookup either throws ExDuplicate or returns null, the same as when nothing
        // matched.
        if (error != null) {
            if (throwOnDuplicate) {
                throw new ExDuplicate(error.toString());
            }
            
            return null;
        }

        return match;
    }

    /**
     * Lookup a Nameable by name, throwing ExDuplicate on ambiguous matches
     * @param collection the candidates
     * @param name the name or name prefix to look for
     * @return the match, or null if none
     */
    public static <T extends Nameable> T lookup(Collection<T> collection, String name) {
        return lookup(collection, name, true);
    }
    
    /**
     * Named after this class, taken from the call stack when the class is initialised.
     */
    private static final Logger _logger = Logging.getLogger();
    
    private String _name;
}
