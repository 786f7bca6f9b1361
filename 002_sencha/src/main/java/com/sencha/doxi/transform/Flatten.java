/*
 * Gives each class its inherited members by recursively resolving the comma-separated "extends"
 * then "mixins" class names and copying the members it does not already have. It then marks
 * configs that have matching getX/setX methods with an "accessor" attribute. execute() walks the
 * global scope, and each visited ClassDef goes through process(ClassDef). That method records the
 * class in _classes so it is expanded at most once, and uses _processing to stop cycles. Every
 * base is fully expanded before its members are copied, so members inherited from several levels
 * up arrive in one pass.
 */
package com.sencha.doxi.transform;

import com.sencha.core.functional.Each;
import com.sencha.core.util.Strings;
import com.sencha.doxi.message.Manager;
import com.sencha.doxi.model.ClassDef;
import com.sencha.doxi.model.Container;
import com.sencha.doxi.model.DefaultVisitor;
import com.sencha.doxi.model.Document;
import com.sencha.doxi.model.Method;
import com.sencha.doxi.model.Node;
import com.sencha.doxi.model.Property;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Flatten stores all classes and merges all the members of the base classes.
 */
public class Flatten extends DefaultVisitor {
    public Flatten(Document document, Manager messages) {
        _document = document;
        _messages = messages;
    }

    public void execute() {
        _document.getGlobal().accept(this);
    }

    @Override
    public void visit(final ClassDef classDef) {
        process(classDef);
    }

    /**
     * Expands one class at most once; a name already in _processing means a cycle such as A
     * extends B extends A, so the inner call returns without copying.
     */
    private void process(final ClassDef classDef) {
        String name = classDef.getName();

        if (_processing.contains(name)) {
            return;
        }

        // put returns null only the first time a name is seen, so a class reached again later
        // through another subclass is not expanded twice.
        if (_classes.put(name, classDef) == null) {
            _processing.add(name);
            _processStack.add(name);

            // Bases run before accessors so the accessor scan sees inherited methods and configs,
            // and "extends" runs before "mixins" so a same-named member from the superclass is
            // kept over the mixin's, since existing names are never replaced.
            processBases(classDef, "extends");
            processBases(classDef, "mixins");
            processAccessors(classDef);

            _processing.remove(name);
            _processStack.remove(name);
        }

    }

    /**
     * Expands the members of the 'classDef' with inherited members from the
     * class specified by 'base'.
     *
     * @param classDef class to be expanded
     * @param base     name of the class to inherit members from
     * @return the base class that inherited from
     */
    private ClassDef process(final ClassDef classDef, final String base) {
        /*
         * Resolve the base class name and process the base class first.
         */
        ClassDef baseCls = (ClassDef) _document.getGlobal().getByName(base);

        // An unresolvable base name is skipped silently and the class keeps only its own members.
        if (baseCls == null) {
            return null;
        }

        // Expands the base first so its own inherited members are already present and get passed
        // down too.
        process(baseCls);

        /*
         * Walk each category of member in the base class. A category that this
         * class doesn't have and that isn't a known member type is copied
         * whole. Otherwise, the inheritable members are copied into the
         * ClassDef if not already overridden.
         */
        for (Node c = baseCls.getFirstChild(); c != null; c = c.getNextSibling()) {
            Node members = classDef.getFirstChildByTagName(c.getTagName());
            Container ct = (Container) members;
            ClassDef.Member type = ClassDef.Member.fromTagName(c.getTagName());

            // A category is merged member by member when this class already has it or the tag is a
            // known member type; any other category is cloned whole below.
            if (members != null || type != null) {
                // Categories whose tag contains "static" pass false to isInheritable, which
                // decides which of their members are copied.
                boolean inheritable = !c.getTagName().contains("static");

                for (Node gc = c.getFirstChild(); gc != null; gc = gc
                        .getNextSibling()) {
                    if (gc.isInheritable(inheritable)) {
                        // When members is null, type is non-null by the test above, so getMembers
                        // creates the container lazily, only once a member actually needs copying.
                        if (ct == null) {
                            ct = classDef.getMembers(type);
                        }

                        // A member whose name already exists here overrides the base one and is
                        // not copied.
                        if (ct.getByName(gc.getName()) == null) {
                            Node clone = gc.cloneNode(true);

                            ct.appendChild(clone);

                            // A member that itself came from further up keeps its original "from",
                            // so it names the declaring class rather than the immediate base.
                            if (clone.getAttribute("from") == null) {
                                clone.setAttribute("from", baseCls.getName());
                            }
                        }
                    }
                }
            } else {
                Node clone = c.cloneNode(true);

                classDef.appendChild(clone);

                if (clone.getAttribute("from") == null) {
                    clone.setAttribute("from", baseCls.getName());
                }
            }
        }

        // Appended members land at the end, so the class is re-sorted after each base merge.
        classDef.sortMembersByName();

        return baseCls;
    }

    /**
     * Returns the capitalised suffix with its first letter lowered, e.g. "setFooBar" gives
     * "fooBar", or null when the name does not match the pattern.
     */
    private static String getConfigName(final String methodName,
                                        final Pattern re) {
        Matcher m = re.matcher(methodName);
        if (!m.matches()) {
            return null;
        }

        String cfg = m.group(1);

        // getFoo ==> foo; getXyes ==> xyes; getX ==> x

        cfg = Character.toLowerCase(cfg.charAt(0)) + cfg.substring(1);

        return cfg;
    }

    /**
     * Builds a map from config name to "r" (getter only), "w" (setter only) or Boolean.TRUE
     * (both), then copies it onto configs. For example, getFoo then setFoo goes null to "r" to
     * TRUE.
     */
    private void processAccessors(final ClassDef classDef) {
        if (classDef.hasMembers(ClassDef.Member.CONFIG,
                ClassDef.Member.METHOD)) {
            final Map<String, Object> accessors = new HashMap<String, Object>();

            classDef.eachMethod(new Each<Method>() {
                @Override
                public boolean process(Method method) {
                    // Methods flagged "hide" or "ignore" do not count as accessors.
                    Boolean ignore = method.getAttributeAs(Boolean.class,
                            "hide");

                    if (ignore == null || !ignore) {
                        ignore = method.getAttributeAs(Boolean.class, "ignore");
                    }

                    if (ignore == null || !ignore) {
                        String name = method.getName();
                        String cfg = getConfigName(name, _getterRe);

                        if (cfg != null) {
                            Object value = accessors.get(cfg);
                            if (value == null) {
                                value = "r";
                            } else if ("w".equals(value)) {
                                value = Boolean.TRUE;
                            }

                            accessors.put(cfg, value);
                        } else if ((cfg = getConfigName(name, _setterRe)) != null) {
                            Object value = accessors.get(cfg);

                            if (value == null) {
                                value = "w";
                            } else if ("r".equals(value)) {
                                value = Boolean.TRUE;
                            }

                            accessors.put(cfg, value);
                        }
                    }
                    return true;
                }
            });

            if (!accessors.isEmpty()) {
                classDef.eachConfig(new Each<Property>() {
                    @Override
                    public boolean process(Property cfg) {
                        // An "accessor" attribute already on the config is left as is.
                        if (cfg.getAttribute("accessor") == null) {
                            String name = cfg.getName();
                            Object value = accessors.get(name);

                            if (value != null) {
                                cfg.setAttribute("accessor", value);
                            }
                        }

                        return true;
                    }
                });

            }
        }
    }

    /**
     * Each comma-separated name is passed on exactly as split, with no trimming.
     */
    private void processBases(final ClassDef classDef,
                              final String attributeName) {
        String bases = classDef.getAttributeAs(String.class, attributeName);

        if (!Strings.empty(bases)) {
            String[] array = bases.split(",");

            for (String base : array) {
                process(classDef, base);
            }
        }
    }

    /**
     * The name must be "get" or "set" followed by an uppercase letter, so "getter" or "get" alone
     * do not count.
     */
    private static final Pattern _getterRe = Pattern
            .compile("^get([A-Z][A-Za-z0-9_]*)$");
    private static final Pattern _setterRe = Pattern
            .compile("^set([A-Z][A-Za-z0-9_]*)$");

    private final Document _document;
    private final Manager _messages;
    /**
     * Classes already expanded, keyed by name.
     */
    private final Map<String, ClassDef> _classes = new HashMap<String, ClassDef>();
    /**
     * Names of classes currently being expanded, used to break cycles.
     */
    private final Set<String> _processing = new HashSet<String>();
    private final List<String> _processStack = new ArrayList<String>();
}
