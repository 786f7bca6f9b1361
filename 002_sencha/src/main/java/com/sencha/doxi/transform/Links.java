/*
 * Resolves {@link} targets and type names against the document, reports unresolvable ones, and,
 * when validation is on, rewrites them to their resolved form. It can also turn backticked names
 * into links. execute() first collects every class's alternate names into _renames, then walks the
 * global scope; visits to classes and namespaces set _context as the scope used for resolution.
 * For each node, descend() reads its "type" attribute and each configured auto-link attribute. For
 * each such attribute, switchAttribute runs three steps in order: validate links, qualify them,
 * then add auto links. Per-node state such as _currentNode, _text, _offset and the lazily built
 * _sourceMap is shared through fields and cleared after each node.
 */
package com.sencha.doxi.transform;

import com.sencha.core.functional.Func;
import com.sencha.core.functional.Func0;
import com.sencha.core.util.Objects;
import com.sencha.core.util.Strings;
import com.sencha.doxi.message.Manager;
import com.sencha.doxi.message.Message;
import com.sencha.doxi.model.ClassDef;
import com.sencha.doxi.model.DefaultVisitor;
import com.sencha.doxi.model.Document;
import com.sencha.doxi.model.Locatable;
import com.sencha.doxi.model.Location;
import com.sencha.doxi.model.Namespace;
import com.sencha.doxi.model.Node;
import com.sencha.doxi.model.Reference;
import com.sencha.doxi.model.Resolution;
import com.sencha.doxi.model.SourceMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Links scans for link references and type names, resolves and validates
 * them, and adds automatic links to ticked names.
 */
public class Links extends DefaultVisitor {
    public Links(Document document, Manager messages, boolean validateLinks,
                 List<String> autoLinks, Map<String, String> renames) {
        _document = document;
        _messages = messages;
        _autoLinks = autoLinks;
        _validateLinks = validateLinks;
        _resolution = new Resolution(messages);

        if (renames != null) {
            _renames.putAll(renames);
        }
    }

    public void execute() {
        // The document is the outermost context, used for nodes outside any class or namespace.
        _context = _document;

        // Alternate names must all be known before any link is resolved, so they are gathered in a
        // separate full pass first.
        _document.getGlobal().accept(new DefaultVisitor() {
            @Override
            public void visit(ClassDef classDef) {
                String alternates = classDef.getAlternateClassNames();

                if (!Strings.empty(alternates)) {
                    for (String alternate : alternates.split(",")) {
                        _renames.put(alternate, classDef.getName());
                    }
                }
            }
        });

        _document.getGlobal().accept(this);
    }

    @Override
    public void visit(ClassDef classDef) {
        // Saves and restores the enclosing context so siblings after a nested class or namespace
        // resolve in the outer scope again.
        Node was = _context;
        _context = classDef;
        super.visit(classDef);
        _context = was;
    }

    @Override
    public void visit(Namespace namespace) {
        Node was = _context;
        _context = namespace;
        super.visit(namespace);
        _context = was;
    }

    @Override
    protected void descend(Node node) {
        super.descend(node);

        // The base descent runs first, then this node's own attributes are handled with the fields
        // below set for it.
        _currentNode = node;
        _type = node.getAttributeAs(String.class, "type");

        String from = node.getAttributeAs(String.class, "from");
        if (!Strings.empty(from)) {
            // A member copied from a base class resolves bare ticked names against the class it
            // came from, not the inheriting one.
            _contextFrom = _document.resolve(new Reference(from));
        } else {
            _contextFrom = null;
        }

        if (!Strings.empty(_type)) {
            processTypeLinks();
        }

        if (_autoLinks != null) {
            for (String attrName : _autoLinks) {
                switchAttribute(attrName);
            }
        }

        _currentNode = null;
        _sourceMap = null;
        _contextFrom = null;
    }

    /**
     * Locations are built only when a message needs one; the map covers the current attribute's
     * text and source position.
     */
    private SourceMap getSourceMap() {
        if (_sourceMap == null) {
            _sourceMap = new SourceMap(_document, _text,
                    _currentNode.getAttributeSrc(_currentAttr));
        }

        // The cached map is reused within an attribute, but the offset always follows the start of
        // the latest match.
        _sourceMap.setOffset(_offset);
        return _sourceMap;
    }

    /**
     * Replaces an alternate or renamed class name with its target in place and returns the same
     * reference, so callers may ignore the result.
     */
    private Reference morph(Reference ref) {
        if ((_renames != null) && !Strings.empty(ref.className)) {
            String name = _renames.get(ref.className);

            if (name != null) {
                ref.className = name;
            }
        }

        return ref;
    }

    /**
     * Wraps resolvable backticked names in links; _text is not updated because this is the last
     * step for the attribute.
     */
    private void processTextAutoLinks() {
        String s = Strings.replace(_replaceBuffer, _text, _tickMatcher,
                _autoLinkReplacer);

        if (!Objects.areSame(s, _text)) {
            _currentNode.setAttribute(_currentAttr, s);
        }
    }

    private void processTextLinks() {
        _linkMatcher.reset(_text);

        while (_linkMatcher.find()) {
            String link = _linkMatcher.group(1);
            // The offset lets the lazy locator point at this link's target inside the attribute
            // text.
            _offset = _linkMatcher.start(1);

            if (Strings.empty(link)) {
                _messages.log(getSourceMap().getLocation(),
                        Message.LinkHasNoTarget);
                continue;
            }

            Reference ref = new Reference(link);

            _resolution.reset(ref, _locator);

            if (ref.isEmpty()) {
                _resolution.logMessage(Message.LinkSyntaxError, "\"{0}\"", link);
            } else if (_validateLinks) {
                morph(ref);

                Node node = _context.resolve(_resolution);

                if (node == null) {
                    // Ambiguous references produce no missing-target message here.
                    if (ref.ambiguous) {
                        continue;
                    }

                    String sourceLocation = "";

                    // For text carrying "inheritdoc", the message also names where the node was
                    // located, since the broken link did not appear in the node's own source.
                    if (_currentNode.getAttribute("inheritdoc") != null) {
                        Locatable loc = _currentNode.getLocation();

                        if (loc != null) {
                            sourceLocation = " from "
                                    + loc.getSourceLocation();
                        }
                    }

                    _resolution.logMessage(Message.LinkToMissingTarget,
                            "\"{0}\"{1}", link, sourceLocation);
                }
            }
        }
    }

    /**
     * Rewrites each link to its resolved form and updates _text too, so the auto-link pass that
     * follows works on the rewritten text.
     */
    private void processTextUnqualifiedLinks() {
        String s = Strings.replace(_replaceBuffer, _text, _linkMatcher,
                _unqualifiedLinkReplacer);

        if (!Objects.areSame(s, _text)) {
            _text = s;
            _currentNode.setAttribute(_currentAttr, s);
        }
    }

    private void processTypeLinks() {
        Location location = _currentNode.getAttributeLocation("type");
        // Splits alternatives on '|' or '/'. The -1 limit keeps empty pieces, e.g. "String|"
        // yields "String" and "", and the empty one is reported as a syntax error.
        String[] types = _type.split("\\||/", -1);

        _buffer.setLength(0);

        for (int i = 0; i < types.length; i++) {
            String type = types[i];

            // When validating, the type is rebuilt with '/' between alternatives, so
            // "String|Number" is written back as "String/Number" with each part resolved.
            if (_validateLinks && i > 0) {
                _buffer.append('/');
            }

            if (type.startsWith("\"") || type.startsWith("'")
                    || "*".equals(type) || _numberRe.matcher(type).matches()) {
                // skip over things that are surely not resolvable
                if (_validateLinks) {
                    _buffer.append(type);
                }
                continue;
            }

            // Suffixes are stripped before resolution and put back afterwards. For example,
            // "Number[]..." becomes varArgs true, then "Number[]", then array 1, then "Number".
            String baseType = type;
            boolean varArgs = baseType.endsWith("...");
            if (varArgs) {
                baseType = baseType.substring(0, baseType.length() - 3);
            }

            int array = 0;
            while (baseType.endsWith("[]")) {
                baseType = baseType.substring(0, baseType.length() - 2);
                ++array;
            }

            Reference ref = new Reference(baseType);
            _resolution.reset(ref, location);

            if (ref.isEmpty()) {
                _resolution
                        .logMessage(Message.LinkSyntaxError, "\"{0}\"", type);
                if (_validateLinks) {
                    _buffer.append(type);
                }
            } else if (_validateLinks) {
                morph(ref);

                Node typeNode = _context.resolve(_resolution);

                if (typeNode == null) {
                    if (!ref.ambiguous) {
                        _resolution.logMessage(Message.LinkToMissingTarget,
                                "\"{0}\"", type);
                    }

                    // An unresolved type keeps its original text, suffixes included.
                    _buffer.append(type);
                } else {
                    _buffer.append(ref.toString());
                    while (array-- > 0) {
                        _buffer.append("[]");
                    }
                    if (varArgs) {
                        _buffer.append("...");
                    }
                }
            }
        }

        if (_validateLinks) {
            _currentNode.setAttribute("type", _buffer.toString());
        }
    }

    /**
     * Reloads the shared text state for one attribute; an empty or missing value is skipped.
     */
    private void switchAttribute(String attrName) {
        _text = _currentNode.getAttributeAs(String.class, attrName);
        _currentAttr = attrName;
        // Each attribute gets a source map over its own text.
        _sourceMap = null;

        if (!Strings.empty(_text)) {
            processTextLinks();

            if (_validateLinks) {
                processTextUnqualifiedLinks();
            }

            if (_autoLinks != null) {
                processTextAutoLinks();
            }
        }
    }

    /**
     * Group 1 is the link target up to whitespace or '}', and group 2 is the optional display
     * text.
     */
    private static final Pattern _linkRe = Pattern
            .compile("\\{\\s*@link\\s*([^\\s}]*)\\s*([^}]*)\\}");
    /**
     * Matches a backticked run with no whitespace or backticks inside, e.g. `Foo.bar`.
     */
    private static final Pattern _tickRe = Pattern.compile("`([^\\s`]+)`");
    private static final Pattern _numberRe = Pattern.compile("\\d+");

    private final StringBuilder _buffer = new StringBuilder();
    private final Document _document;
    private final boolean _validateLinks;
    private final List<String> _autoLinks;
    private final Manager _messages;
    private final Resolution _resolution;
    private final StringBuffer _replaceBuffer = new StringBuffer();
    private final Matcher _linkMatcher = _linkRe.matcher("");
    private final Matcher _tickMatcher = _tickRe.matcher("");
    /**
     * Passed to Resolution so a location is only computed when a message is actually logged.
     */
    private final Func0<Location> _locator = new Func0<Location>() {
        @Override
        public Location call() {
            return getSourceMap().getLocation();
        }
    };

    /**
     * Returns null for ticked text that is not turned into a link. Otherwise the backticks are
     * kept around the new link, and the ticked text becomes display text when the resolved
     * reference prints differently.
     */
    private final Func<String, Matcher> _autoLinkReplacer = new Func<String, Matcher>() {
        @Override
        public String call(Matcher matcher) {
            String link = matcher.group(1);
            _offset = matcher.start(1);
            Reference ref = new Reference(link);

            if (ref.isEmpty()) {
                return null;
            }

            Node node = _context.resolve(ref);

            if (node == null) {
                // A bare name such as "foo" that is not a class is retried as a member name. It is
                // resolved in the class the node came from when known, otherwise in the current
                // context.
                if ((ref.memberName == null) && (ref.qualifier == null)) {
                    // if this appears to be unqualified, try it as a member name
                    ref.memberName = ref.className;
                    ref.className = null;

                    if (_contextFrom != null) {
                        node = _contextFrom.resolve(ref);
                    } else {
                        node = _context.resolve(ref);
                    }

                    ref.className = null;
                }

                if (node == null) {
                    return null;
                }
            }

            // Built-in classes are never auto-linked.
            if (node instanceof ClassDef) {
                if (((ClassDef) node).isBuiltIn()) {
                    return null;
                }
            }

            String refStr = ref.toString();
            if (refStr.equals(link)) {
                return "`{@link " + link + "}`";
            } else {
                return "`{@link " + refStr + " " + link + "}`";
            }
        }
    };

    private final Func<String, Matcher> _unqualifiedLinkReplacer = new Func<String, Matcher>() {
        @Override
        public String call(Matcher matcher) {
            String link = matcher.group(1);
            String replacement = null;

            _offset = matcher.start(1);

            Reference ref = new Reference(link);

            if (!ref.isEmpty()) {
                Node node = _context.resolve(morph(ref));

                if (node != null) {
                    String refStr = ref.toString();

                    if (!refStr.equals(link)) {
                        String s = matcher.group(2);
                        // keep the given display text, or the original link
                        // text when there is none

                        link = refStr + " " + Strings.first(s, link);
                    } else if (!Strings.empty(matcher.group(2))) {
                        // an exact link keeps its display text too
                        link += " " + matcher.group(2);
                    }
                    replacement = "{@link " + link + "}";
                }
            }

            return replacement;
        }
    };

    /**
     * Innermost enclosing class, namespace or the document, used as the resolution scope.
     */
    private Node _context;
    private Node _currentNode;
    private SourceMap _sourceMap;
    private String _text;
    private String _currentAttr;
    private String _type;
    private int _offset;
    private Node _contextFrom;
    /**
     * Alternate class names mapped to real class names, seeded from the constructor's renames.
     */
    private Map<String, String> _renames = new HashMap<String, String>();
}
