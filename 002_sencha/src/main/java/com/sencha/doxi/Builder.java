/*
 * Turns source text into a documentation model: it scans lines for doc comments, picks one
 * classifier tag per comment, and routes that tag and the others to registered Processors while
 * Recognizers are told about context and scope changes. Two stacks drive this. The context stack
 * decides which tags are valid; its root entry is pushed in the constructor and is never popped.
 * The scope stack holds model nodes, with the document's Global at the bottom. Callers register
 * processors, recognizers and defaults, then call process(File) or beginFile, process(String) and
 * endFile for each file, and call finish() once at the end to sort members and resolve aliases.
 * Auto-detections keyed by source line, from recognizers or a detections JSON file, supply tags
 * that a comment lacks.
 */
package com.sencha.doxi;

import com.sencha.core.diagnostic.Level;
import com.sencha.core.exceptions.ExArg;
import com.sencha.core.exceptions.ExState;
import com.sencha.core.functional.Each;
import com.sencha.core.functional.Each2;
import com.sencha.core.util.Converter;
import com.sencha.core.util.Files;
import com.sencha.core.util.Integers;
import com.sencha.core.util.JavaScriptHost;
import com.sencha.core.util.Json;
import com.sencha.core.util.LineEnding;
import com.sencha.core.util.Logging;
import com.sencha.core.util.Objects;
import com.sencha.core.util.Pair;
import com.sencha.core.util.Paths;
import com.sencha.core.util.Strings;
import com.sencha.doxi.message.Manager;
import com.sencha.doxi.message.Message;
import com.sencha.doxi.model.ClassDef;
import com.sencha.doxi.model.DefaultVisitor;
import com.sencha.doxi.model.Document;
import com.sencha.doxi.model.EnumDef;
import com.sencha.doxi.model.Global;
import com.sencha.doxi.model.Locatable;
import com.sencha.doxi.model.Location;
import com.sencha.doxi.model.Node;
import com.sencha.doxi.model.Property;
import com.sencha.doxi.processor.AutoDetector;
import com.sencha.doxi.processor.JavaScriptProcessor;
import com.sencha.doxi.processor.PostProcessor;
import com.sencha.doxi.processor.Processor;
import com.sencha.doxi.processor.Recognizer;
import com.sencha.doxi.processor.TagDescriptor;
import com.sencha.doxi.recognizers.javascript.EnumRecognizer;
import com.sencha.doxi.recognizers.sass.MixinRecognizer;
import com.sencha.doxi.recognizers.sass.VarRecognizer;
import com.sencha.doxi.tags.AbstractTag;
import com.sencha.doxi.tags.AccessorTag;
import com.sencha.doxi.tags.AliasTag;
import com.sencha.doxi.tags.AlternateClassNameTag;
import com.sencha.doxi.tags.AuthorTag;
import com.sencha.doxi.tags.BindableTag;
import com.sencha.doxi.tags.CategoryTag;
import com.sencha.doxi.tags.ChainableTag;
import com.sencha.doxi.tags.ClassTag;
import com.sencha.doxi.tags.ConfigTag;
import com.sencha.doxi.tags.ConstructorTag;
import com.sencha.doxi.tags.ControllableTag;
import com.sencha.doxi.tags.DeprecatedTag;
import com.sencha.doxi.tags.DisableTag;
import com.sencha.doxi.tags.DocAuthorTag;
import com.sencha.doxi.tags.DynamicTag;
import com.sencha.doxi.tags.EnumTag;
import com.sencha.doxi.tags.EventTag;
import com.sencha.doxi.tags.EventedTag;
import com.sencha.doxi.tags.ExperimentalTag;
import com.sencha.doxi.tags.ExtendsTag;
import com.sencha.doxi.tags.FTypeTag;
import com.sencha.doxi.tags.FiresTag;
import com.sencha.doxi.tags.HideTag;
import com.sencha.doxi.tags.IgnoreTag;
import com.sencha.doxi.tags.InheritDocTag;
import com.sencha.doxi.tags.InheritableTag;
import com.sencha.doxi.tags.LocalDocTag;
import com.sencha.doxi.tags.LocaleTag;
import com.sencha.doxi.tags.MemberOfTag;
import com.sencha.doxi.tags.MethodTag;
import com.sencha.doxi.tags.MixinsTag;
import com.sencha.doxi.tags.OverrideTag;
import com.sencha.doxi.tags.PTypeTag;
import com.sencha.doxi.tags.PackageTag;
import com.sencha.doxi.tags.ParamTag;
import com.sencha.doxi.tags.PreventableTag;
import com.sencha.doxi.tags.PrivateTag;
import com.sencha.doxi.tags.PropertyTag;
import com.sencha.doxi.tags.ProtectedTag;
import com.sencha.doxi.tags.PublicTag;
import com.sencha.doxi.tags.PublishableTag;
import com.sencha.doxi.tags.ReactChildTag;
import com.sencha.doxi.tags.ReadOnlyTag;
import com.sencha.doxi.tags.RemovedTag;
import com.sencha.doxi.tags.RequiresTag;
import com.sencha.doxi.tags.ReturnTag;
import com.sencha.doxi.tags.SassMixinTag;
import com.sencha.doxi.tags.SinceTag;
import com.sencha.doxi.tags.SingletonTag;
import com.sencha.doxi.tags.StaticTag;
import com.sencha.doxi.tags.SubParamTag;
import com.sencha.doxi.tags.TemplateTag;
import com.sencha.doxi.tags.ThrowsTag;
import com.sencha.doxi.tags.TypeDefTag;
import com.sencha.doxi.tags.TypeTag;
import com.sencha.doxi.tags.UITag;
import com.sencha.doxi.tags.UndocumentedTag;
import com.sencha.doxi.tags.UsesTag;
import com.sencha.doxi.tags.VarTag;
import com.sencha.doxi.tags.XTypeTag;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

/**
 * Per-file state (current file, split lines, line index, location, language) is set by beginFile
 * and processLines and cleared by endFile, so one instance handles files one after another, never
 * two at once.
 */
public class Builder {
    /**
     * The root context must be registered and pushed before setDocument, because setDocument calls
     * enterScope, which reads getCurrentContext, and getContext throws ExState while the context
     * stack is empty.
     */
    public Builder(Document document) {
        registerContext("root", null);
        pushContext("root");

        // A null argument gets a fresh Document, so _document is non-null after construction.
        setDocument(document == null ? new Document() : document);
    }

    public Builder() {
        this(null);
    }

    /**
     * Adds a global type by name.
     * @param name The type name.
     */
    public void addBuiltIn(String name) {
        // Creates a "class" element marked built-in and appends it to Global; nothing here checks
        // for an existing entry, so each call appends a node.
        ClassDef type = _document.createElementType(ClassDef.class, "class");
        type.setName(name);
        type.setBuiltIn(true);
        _document.getGlobal().appendChild(type);
    }

    /**
     * Adds the default value for an attribute on an element by tag name. This value will be assigned to elements
     * lacking the attribute at the end of parsing the enclosing classifier comment.
     * @param type The element tag name.
     * @param name The attribute name.
     * @param value The default value.
     * @return This <code>Builder</code> instance (to support invocation chains).
     */
    public Builder addDefaultAttribute(String type, String name, Object value) {
        // The per-tag map is created on first use; keys are element tag names as returned by
        // Node.getTagName, which applyDefaults uses for lookup.
        Map<String, Object> defaults = _defaultAttributes.get(type);
        if (defaults == null) {
            _defaultAttributes.put(type, defaults = new HashMap());
        }

        // The first value registered for a name wins: after ("cfg","type","Object") a later
        // ("cfg","type","String") is ignored and elements still default to "Object".
        if (!defaults.containsKey(name)) {
            defaults.put(name, value);
        }

        return this;
    }

    /**
     * Adds the default values for attributes on an element by tag name. These values will be assigned to elements
     * lacking the attributes at the end of parsing the enclosing classifier comment.
     * @param type The element tag name.
     * @param defaults The default values Map.
     * @return This <code>Builder</code> instance (to support invocation chains).
     */
    public Builder addDefaultAttributes(String type, Map<String, Object> defaults) {
        // Goes through addDefaultAttribute one entry at a time, so the first-wins rule also holds
        // for names already registered.
        for (String name : defaults.keySet()) {
            addDefaultAttribute(type, name, defaults.get(name));
        }
        return this;
    }

    /**
     * Adds the default values for attributes on an element by tag name. These values will be assigned to elements
     * lacking the attributes at the end of parsing the enclosing classifier comment.
     * The set of defaults are passed in pairs of arguments.
     * @param type The element tag name.
     * @param name The first attribute name.
     * @param args The first value, followed by further name/value pairs.
     * @return This <code>Builder</code> instance (to support invocation chains).
     */
    public Builder addDefaultAttributes(String type, String name, Object... args) {
        // name pairs with args[0], then args[1] with args[2], and so on; for
        // ("param","optional",false,"type","Mixed") the steps are i=0 optional=false and i=2
        // type="Mixed". With an even-length args the final element has no value and is not used.
        for (int i = 0; i < args.length; i += 2) {
            addDefaultAttribute(type, (i == 0 ? name : args[i-1].toString()), args[i]);
        }
        return this;
    }

    /**
     * Chooses by the shape of each value: a String, List or Object[] becomes default tag lines,
     * and a Map holds attribute defaults, where the "@" key carries tag lines instead. Values of
     * other types are passed over without effect.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Builder addDefaults(Map<String, Object> defaults) {
        for (String key : defaults.keySet()) {
            Object value = defaults.get(key);
            if (value instanceof String) {
                // Element = "default text"
                addDefaultTags(key, (String) value);
            } else if (value instanceof List) {
                // Element = [ default, lines, of, text ]
                addDefaultTags(key, (List<String>) value);
            } else if (value instanceof Object[]) {
                // Element = [ ... ]
                addDefaultTags(key, (Object[]) value);
            } else if (value instanceof Map) {
                // Inside a Map, each key other than "@" is an attribute default that goes through
                // the first-wins rule.
                Map<String,Object> values = (Map<String, Object>) value;
                for (String name : values.keySet()) {
                    value = values.get(name);
                    if (!"@".equals(name)) {
                        // Element: { ..., name: "value", ... }
                        addDefaultAttribute(key, name, value);
                    } else if (value instanceof String) {
                        // Element: { ..., @ = "tag lines" }
                        addDefaultTags(key, (String) value);
                    } else if (value instanceof List) {
                        addDefaultTags(key, (List<String>) value);
                    } else if (value instanceof Object[]) {
                        addDefaultTags(key, (Object[]) value);
                    }
                }
            }
        }
        return this;
    }

    /**
     * Adds default tags for a context. Comments whose classifier enters that context adopt the tags they lack.
     * @param type The context name.
     * @param list The list of tag strings.
     * @return This <code>Builder</code> instance (to support invocation chains).
     */
    public Builder addDefaultTags(String type, List<String> list) {
        // Copies the list into an array from the last index down, then delegates to the String
        // varargs form.
        int n = list.size();
        String[] tags = new String[n];
        while (n-- > 0) {
            tags[n] = list.get(n);
        }
        return addDefaultTags(type, tags);
    }

    /**
     * Adds default tags for a context. Comments whose classifier enters that context adopt the tags they lack.
     * @param type The context name.
     * @param tags The array of tag strings.
     * @return This <code>Builder</code> instance (to support invocation chains).
     */
    public Builder addDefaultTags(String type, Object[] tags) {
        String[] lines;
        // A String[] is used as is; any other array has each element turned into text with
        // toString, so a null element raises NullPointerException.
        if (tags instanceof String[]) {
            lines = (String[]) tags;
        } else {
            int n = tags.length;
            lines = new String[n];
            while (n-- > 0) {
                lines[n] = tags[n].toString();
            }
        }
        return addDefaultTags(type, lines);
    }

    /**
     * Adds default tags for a context. Comments whose classifier enters that context adopt the tags they lack.
     * @param type The context name.
     * @param lines The comment text lines.
     * @return This <code>Builder</code> instance (to support invocation chains).
     */
    public Builder addDefaultTags(String type, String... lines) {
        String text = new StringBuilder().append("/**\n * ")
            .append(Strings.join("\n * ", lines))
            .append("\n").append(" */").toString();
        Comment comment = wrapComment(null, text);
        // Unlike attribute defaults, a later call for the same context replaces the earlier tag
        // set completely.
        _defaultTags.put(type, comment);
        return this;
    }

    public Document getDocument() {
        return _document;
    }
    public void setDocument(Document value) {
        // Called from the constructor while _document is still null, so the first document skips
        // this exit step.
        if (_document != null) {
            // The old global scope is left directly, because exitScope never removes it.
            getCurrentContext().scopeExit(_scopeStack.remove(_scopeStack.size() - 1));
        }

        _document = value;

        if (_document != null) {
            _document.setManager(_messages); // document level messages go to us

            // Entering Global makes it the only scope-stack entry, which is the state that
            // beginFile requires.
            enterScope(_document.getGlobal());
        }
    }

    public Global getGlobal() {
        return _document.getGlobal();
    }

    // undocumented items that were auto-detected are processed with @private and @undocumented added.
    public boolean getIncludeUndocumentedItems() {
        return _includeUndocumentedItems;
    }
    public void setIncludeUndocumentedItems(boolean value) {
        _includeUndocumentedItems = value;
    }

    public boolean isJava() {
        // The comparison ignores case, and a null language gives false, as it is outside beginFile
        // and endFile.
        return JAVA.equalsIgnoreCase(getLanguage());
    }

    public boolean isJavaScript() {
        return JAVASCRIPT.equalsIgnoreCase(getLanguage());
    }

    public boolean isSass() {
        return SASS.equalsIgnoreCase(getLanguage());
    }

    public String getLanguage() {
        return _language;
    }

    public void setLanguage(String value) {
        _language = value;
    }

    public Manager getMessageManager() {
        return _messages;
    }

    public void log(Locatable location, Object code) {
        log(location, code, null, null);
    }

    public void log(Locatable location, Object code, String format) {
        log(location, code, format, null);
    }

    public void log(Locatable location, Object code, String format, Object[] params) {
        // The code is turned into a Message through the manager before logging, so codes must be
        // known to _messages.
        _messages.log(location, _messages.getMessage(code), format, params);
    }

    public void logMessage(Locatable locatable, Message msg) {
        _messages.log(locatable, msg);
    }

    public void logMessage(Locatable locatable, Message msg, String format, Object... params) {
        _messages.log(locatable, msg, format, params);
    }

    public Comment addAutoDetection() {
        return addAutoDetectionAt(_location);
    }

    /**
     * The key is the location's source line, so a second detection on the same line replaces the
     * first. The comment is flagged as detected before it is returned.
     */
    public Comment addAutoDetectionAt(Locatable location) {
        Comment auto = createCommentAt(location, null);

        _autoDetections.put(box(location.getSourceLine()), auto);

        auto.setDetected(true);

        return auto;
    }

    public Comment addAutoDetectionAhead(int lineOffset) {
        _location.advance(lineOffset);

        Comment auto = addAutoDetection();

        _location.advance(-lineOffset);

        return auto;
    }

    /**
     * One name at a line is stored as a String; a second name at the same line turns the value
     * into a List that keeps them in call order, which processScopeEndings follows.
     */
    public void addScopeEnding(int lineNum, String name) {
        Integer lineNumber = box(lineNum);
        Object value = _scopeEndings.get(lineNumber);
        if (value == null) {
            value = name;
        } else {
            List<String> list;
            if (value instanceof String) {
                list = new ArrayList<String>();
                list.add((String) value);
            } else {
                list = (List<String>) value;
            }
            list.add(name);
            value = list;
        }
        _scopeEndings.put(lineNumber, value);
    }

    public Comment createComment(String text) {
        return createCommentAt(_location, text);
    }

    /**
     * Throws ExArg when there is no location or the location has no source path.
     */
    public Comment createCommentAt(Locatable location, String text) {
        if (location == null || location.getSourcePath() == null) {
            throw new ExArg("Comment must have a location");
        }

        return wrapComment(location, text);
    }

    public Builder gatherText(Node node, String attr, BlockContainer from) {
        return gatherText(node, attr, from, null, true);
    }

    public Comment getAutoDetection(Comment comment) {
        Integer lineNum = box(comment.getSourceLine() + comment.getLineCount());
        return _autoDetections.get(lineNum);
    }

    /**
     * The callback returns false to stop; the map is a HashMap, so the visit order is not by line.
     */
    public void eachAutoDetection(Each2<Integer, Comment> each) {
        for (Map.Entry<Integer, Comment> entry : _autoDetections.entrySet()) {
            if (!each.process(entry.getKey(), entry.getValue())) {
                break;
            }
        }
    }

    public void setAutoDetection(Comment comment, Comment auto) {
        // Uses the same after-comment key as getAutoDetection; processBegin passes null here to
        // drop a detection, after which lookups return null.
        Integer lineNum = box(comment.getSourceLine() + comment.getLineCount());
        _autoDetections.put(lineNum, auto);
    }

    public Comment getCurrentComment() {
        return _currentComment;
    }

    public File getCurrentFile() {
        return _currentFile;
    }

    public int getLineIndex() {
        return _lineIndex;
    }

    public Location getLocation() {
        return _location;
    }

    public String peekAfter(Comment comment, int extra) {
        return peekLine(comment.getSourceLine() + comment.getLineCount() - 1 + extra);
    }

    public String peekAfter(Comment comment) {
        return peekAfter(comment, 0);
    }

    public String peekAhead(int amount) {
        // Relative to _lineIndex, which processLines advances; a negative amount looks back.
        return peekLine(_lineIndex + amount);
    }

    public String peekLine(int lineIndex) {
        // Gives null outside processLines (when _code is null) and for any index outside the
        // current file's lines.
        if (_code == null || lineIndex < 0 || lineIndex >= _code.length) {
            return null;
        }
        return _code[lineIndex];
    }

    public String peekNext() {
        return peekLine(_lineIndex);
    }

    public void populateAllText(Node node, BlockContainer from) {
        // Same as populateNode, but text blocks from the tag's enclosing comment are gathered
        // ahead of the tag's own blocks.
        doPopulate(node, from, true);
    }

    public void populateNode(Node node, BlockContainer from) {
        // Copies name, optional flag, default value and type from a Tag, then gathers text with
        // attribute recognition turned on.
        doPopulate(node, from, false);
    }

    /**
     * JSON shape read by registerDetections: Item.at is [line, column], Tag.tag is [tag name,
     * line, column] and Tag.name is [name, line, column], as loadDetections reads them by index.
     */
    public static class Detections {
        public static class Tag {
            public Object[] tag;
            public Object[] name;
        }
        public static class Item {
            public int[] at;
            public Tag[] tags;
        }
        public static class File {
            public Item[] items;
        }

        public Map<String,File> files;
    }

    public void loadRaw(Map<String, Object> data) {
    }

    /**
     * Loads a JSON object and passes its "doxi" member to loadRaw.
     */
    public void readJson(File file) {
        Map<String, Object> map = Json.loadMap(file);
        int version = Converter.convert(map.get("version"), Integer.class);
        @SuppressWarnings("unchecked")
        Map<String, Object> data = (Map<String, Object>) map.get("doxi");
        loadRaw(data);
    }

    public Processor getProcessor(String name) {
        // register stores keys in lower case, so the exact-name lookup only hits when the name is
        // already lower case; the second lookup handles mixed case.
        Processor processor = _processors.get(name);
        if (null == processor) {
            processor = _processors.get(name.toLowerCase());
        }
        return processor;
    }

    public Builder register(Processor... processors) {
        if (processors == null) {
            return this;
        }

        for (Processor processor : processors) {
            // init runs before getTags and getContexts are read, so a processor sees this builder
            // before it declares its tags.
            processor.init(this);

            TagDescriptor[] tags = processor.getTags();
            for (TagDescriptor tag : tags) {
                String tagName = tag.tagName;
                String key = tagName.toLowerCase();
                // The duplicate check is an assert and runs only when assertions are enabled;
                // otherwise put keeps the later processor for that key.
                assert _processors.containsKey(key) == false : "Duplicate processors for " + tagName;

                _processors.put(key, processor);
                _tags.put(key, tag);

                // Strings.NONE is the fallback when getContexts gives null. Contexts named here
                // are created on demand, and the tag becomes valid in each one.
                String[] contexts = Objects.first(processor.getContexts(), Strings.NONE);
                for (String contextName : contexts) {
                    Context context = _contexts.get(contextName);
                    if (context == null) {
                        context = registerContext(contextName, null);
                    }

                    context.addValidTag(key);
                }
            }
        }

        return this;
    }

    public Builder register(Recognizer... recognizers) {
        if (recognizers != null) {
            for (Recognizer recognizer : recognizers) {
                recognizer.init(this);
                // Recognizers join the builder-wide list, used by contextEnter and beforeFile, and
                // the list of each named context, used by that context's scope and exit callbacks.
                _recognizers.add(recognizer);

                String[] contexts = recognizer.getContexts();
                if (contexts != null) {
                    for (String contextName : contexts) {
                        Context context = _contexts.get(contextName);
                        if (context == null) {
                            context = registerContext(contextName, null);
                        }

                        context.register(recognizer);
                    }
                }
            }
        }

        return this;
    }

    public Builder register(File file) {
        // Each call gets its own script host. A CommonJS-style module/exports pair is defined
        // before loading, so the script can assign module.exports and expose init.
        JavaScriptHost js = new JavaScriptHost();
        js.eval(null, "var exports = {}, module = { exports: exports };");
        js.load(file);

        // The Registrar forwards to this builder, so a script can add contexts, element types,
        // messages and processors that share this host.
        js.call("module.exports.init", null, new Registrar() {
            public Document getDocument() {
                return _document;
            }
            public Registrar registerContext(String name, Map<String, Object> config) {
                Builder.this.registerContext(name, config);
                return this;
            }
            public Registrar registerElement(String tagName, Map<String, Object> config) {
                _document.registerElement(tagName, config);
                return this;
            }
            public Registrar registerMessage(String name, String level, int code, String description) {
                _messages.register(name, Level.parse(level), code, description);
                return this;
            }
            @SuppressWarnings({ "unchecked", "rawtypes" })
            public Registrar registerMessages(Map<String, Map<String, List>> messages) {
                for (String level : messages.keySet()) {
                    Map<String, List> sub = messages.get(level);
                    for (String name : sub.keySet()) {
                        List pair = sub.get(name);
                        int code = Converter.convert(pair.get(0), Integer.class);
                        String description = Converter.convert(pair.get(1), String.class);
                        registerMessage(name, level, code, description);
                    }
                }
                return this;
            }
            @SuppressWarnings({ "rawtypes", "unchecked" })
            public Registrar registerProcessor(Map<String, Object> config) {
                // Messages in the optional "messages" map are registered before the processor, so
                // they exist before its init runs.
                Object messages = config.get("messages");
                if (messages instanceof Map) {
                    registerMessages((Map) messages);
                }
                Builder.this.register(new JavaScriptProcessor(js, config));
                return this;
            }
        });

        return this;
    }

    /**
     * Creates the context on first request; later calls configure the same instance, so valid tags
     * from several configs add up.
     */
    public Context registerContext(String name, Map<String, Object> config) {
        Context context = _contexts.get(name);
        if (context == null) {
            _contexts.put(name, context = new Context(name));
        }
        return context.configure(config);
    }

    public void registerDetections(File source) {
        Detections data = Json.load(Detections.class, source);
        // File names in the JSON are resolved against the JSON file's own directory, then keyed by
        // canonical path so they match the path loadDetections computes.
        File dir = source.getAbsoluteFile().getParentFile();

        for (String name : data.files.keySet()) {
            File f = new File(dir, name);
            _detections.put(Paths.getCanonicalPath(f), data.files.get(name));
        }

        // If a file is already open, its detections load at once; otherwise beginFile loads them.
        if (_currentFile != null) {
            loadDetections();
        }
    }

    public Builder registerJavaScriptProcessors() {
        // Registers one instance of each tag processor in a single call; registerSassProcessors
        // reuses this same set.
        return register(
            new ClassTag(),
            new ExtendsTag(),
            new MethodTag(),
            new EventTag(),
            new ParamTag(),
            new SubParamTag(),
            new StaticTag(),
            new PropertyTag(),
            new ConfigTag(),
            new PrivateTag(),
            new ProtectedTag(),
            new PublicTag(),
            new ReturnTag(),
            new AliasTag(),
            new FTypeTag(),
            new PTypeTag(),
            new XTypeTag(),

            new AbstractTag(),
            new AccessorTag(),
            new AlternateClassNameTag(),

            new AuthorTag(),
            new BindableTag(),
            new CategoryTag(),
            new ChainableTag(),
            new ReactChildTag(),

            new ConstructorTag(),
            new ControllableTag(),
            new DeprecatedTag(),
            new DocAuthorTag(),
            new DynamicTag(),
            new EnumTag(),
            new EventedTag(),
            new ExperimentalTag(),
            new FiresTag(),
            new HideTag(),
            new IgnoreTag(),
            new InheritableTag(),
            new InheritDocTag(),
            new LocalDocTag(),
            new LocaleTag(),
            new MemberOfTag(),
            new MixinsTag(),
            new OverrideTag(),
            new PackageTag(),

            new PreventableTag(),
            new PublishableTag(),
            new ReadOnlyTag(),
            new RemovedTag(),
            new RequiresTag(),
            new SassMixinTag(),
            new SinceTag(),
            new SingletonTag(),
            new TemplateTag(),
            new ThrowsTag(),
            new TypeDefTag(),
            new TypeTag(),
            new UndocumentedTag(),
            new UsesTag(),
            new UITag(),

            new VarTag(),

            new DisableTag());
    }

    public Builder registerJavaScriptRecognizers() {
        return register(new EnumRecognizer());
    }

    public Builder registerSassProcessors() {
        return registerJavaScriptProcessors();
    }

    public Builder registerSassRecognizers() {
        return register(new VarRecognizer(), new MixinRecognizer());
    }

    public Builder registerJavaScriptBuiltIns() {
        addBuiltIn("Mixed");
        addBuiltIn("boolean");
        addBuiltIn("number");
        addBuiltIn("string");
        addBuiltIn("undefined");
        addBuiltIn("void");
        addBuiltIn("null");

        addBuiltIn("Object");
        addBuiltIn("String");
        addBuiltIn("Number");
        addBuiltIn("Boolean");
        addBuiltIn("RegExp");
        addBuiltIn("Function");
        addBuiltIn("Array");
        addBuiltIn("Arguments");
        addBuiltIn("Date");
        addBuiltIn("Error");

        addBuiltIn("HTMLElement");
        addBuiltIn("XMLElement");
        addBuiltIn("NodeList");
        addBuiltIn("TextNode");
        addBuiltIn("CSSStyleSheet");
        addBuiltIn("CSSStyleRule");
        addBuiltIn("Event");

        return this;
    }

    /**
     * Registers processors first, then recognizers, then built-in types.
     */
    public Builder registerJavaScriptDefaults() {
        registerJavaScriptProcessors();
        registerJavaScriptRecognizers();
        registerJavaScriptBuiltIns();
        return this;
    }

    public Builder registerSassBuiltIns() {
        addBuiltIn("Color");
        addBuiltIn("boolean");
        addBuiltIn("number");
        addBuiltIn("string");

        addBuiltIn("String");
        addBuiltIn("Number");
        addBuiltIn("Boolean");

        return this;
    }

    /**
     * Sass uses the JavaScript tag processors with its own recognizers and built-in types.
     */
    public Builder registerSassDefaults() {
        registerJavaScriptProcessors();
        registerSassRecognizers();
        registerSassBuiltIns();
        return this;
    }

    public Builder beginFile(File file) {
        // The only scope entry allowed here is Global; any other stack size means an earlier
        // file's scopes were not unwound.
        if (_scopeStack.size() != 1) {
            throw new ExState("Invalid scope (possibly missing endFile)");
        }

        _currentFile = file;

        // determine language
        String name = file.getName();
        // The extension selects the language: "theme.scss" yields "scss" and so "sass". When there
        // is no dot, the name begins with a dot, or the extension is unknown, _language keeps its
        // value, which endFile has reset to null.
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            String ext = name.substring(dot+1);
            if (_fileTypes.containsKey(ext)) { // "js", "scss", ...
                _language = _fileTypes.get(ext); // "javascript", "sass", ...
            }
        }

        // Queues detections registered for this file's canonical path as auto-detections before
        // any line is read.
        loadDetections();

        return this;
    }

    public Builder endFile() {
        // Unwinds every scope above Global, so each processor that entered a scope gets its
        // exitScope callback; the context stack is left as it is.
        while (_scopeStack.size() > 1) {
            exitScope();
        }

        _autoDetections.clear();
        _scopeEndings.clear();

        _currentFile = null;
        _language = null;
        return this;
    }

    /**
     * Sorts the global members, reports duplicate class aliases and adds
     * alias properties to enums that declare an alias prefix.
     */
    public void finish() {
        // Meant to run after all files, because it works across everything added to Global.
        Global global = _document.getGlobal();

        // Sort the children of the global object and then fill in the
        // classes members. Recurse down to ClassDef objects.
        global.sortChildNodesByName();

        final Map<String,Pair<String,ClassDef>> classesByAlias = new HashMap<>();

        // The first pass sorts each class's members and collects every alias into one map; the
        // second pass reads that map, so the order of the two traversals matters.
        global.accept(new DefaultVisitor() {
            @Override
            public void visit(ClassDef classDef) {
                super.visit(classDef);

                classDef.sortMembersByName();

                String aliases = classDef.getAlias();
                if (!Strings.empty(aliases)) {
                    String src = classDef.getAttributeSrc("alias");
                    // The alias attribute's source is split on ":" and paired with the
                    // comma-separated aliases by position; "widget.a,widget.b" with source "s1:s2"
                    // maps widget.a to s1 and widget.b to s2.
                    String[] sources = (src == null) ? null : src.split(":");

                    int index = 0;
                    for (String alias : aliases.split(",")) {
                        src = (sources == null) ? null : sources[index++];
                        Pair<String,ClassDef> was = classesByAlias.put(alias, Pair.create(src, classDef));

                        // When two classes share an alias, a DuplicateAlias message is logged at
                        // both source locations; the later class then owns the alias in the map.
                        if (was != null) {
                            Builder.this.logMessage(_document.getSrcLocation(was.getLeft()),
                                Message.DuplicateAlias, "\"{0}\" == \"{1}\"", alias, was.getRight().getName());
                            Builder.this.logMessage(_document.getSrcLocation(src),
                                Message.DuplicateAlias, "\"{0}\" == \"{1}\"", alias, classDef.getName());
                        }
                    }
                }
            }
        });

        global.accept(new DefaultVisitor() {
            @Override
            public void visit(EnumDef enumDef) {
                // An enum with aliasPrefix "widget." gets one Property per alias starting with
                // that prefix, named with the prefix removed, so "widget.button" becomes "button".
                String aliasPrefix = enumDef.getAttributeAs(String.class, "aliasPrefix");
                if (!Strings.empty(aliasPrefix)) {
                    for (String alias : classesByAlias.keySet()) {
                        if (alias.startsWith(aliasPrefix)) {
                            Pair<String,ClassDef> cls = classesByAlias.get(alias);
                            Property prop = new Property();

                            prop.setName(alias.substring(aliasPrefix.length()));

                            if (cls.getLeft() != null) {
                                prop.setAttributeSrc("name", cls.getLeft());
                            }
                            prop.setText("Alias for `" + cls.getRight().getName() + "`");
                            prop.setAttribute("type", "String");

                            enumDef.getProperties().appendChild(prop);
                        }
                    }
                }
            }
        });

    }

    public Builder process(File file) {
        // endFile runs in finally, so the scope stack returns to Global even if reading or
        // processing throws, and the next beginFile passes its check.
        beginFile(file);

        try {
            String text = Files.readFile(file);
            process(text);
        } finally {
            endFile();
        }

        return this;
    }

    public Builder process(String code) {
        // Line endings are made Unix-style before splitting, so recognizers and processLines see
        // the same text.
        code = LineEnding.UNIX.fixup(code);
        String[] lines = Strings.splitLines(code);

        // Every recognizer gets the whole file before any comment is handled, whatever its
        // language.
        for (Recognizer recognizer : _recognizers) {
            recognizer.beforeFile(_currentFile, code, lines);
        }

        processLines(lines);

        return this;
    }

    protected void processLines(String... code) {
        StringBuffer buffer = new StringBuffer();
        int len = code.length;
        if (code.length == 1) {
            Strings.splitLines(code[0]);
        }

        Document.Hook oldHook = _document.getHook();

        // The hook records every element created while the file is processed; processFinish
        // applies default attributes to them and then empties the list.
        _document.setHook(new Document.Hook() {
            @Override
            public void createElement(Node node) {
                _elements.add(node);
            }
        });

        _code = code;
        // Each comment resets this shared Location's line and column; peek methods and
        // createComment depend on _code and _location being set here.
        _location = new Location(_currentFile, 1, 1);

                _lineIndex = 0;
                while (_lineIndex < len) {
                    String line = code[_lineIndex];
                    if (Comment.DOC_START.matcher(line).lookingAt()) {
                        buffer.setLength(0);

                        int baseLineNumber = _lineIndex;
                        int pos = line.indexOf("/**");
                        int column = pos;

                        while (_lineIndex < len) {
                            if (buffer.length() > 0) {
                                buffer.append("\n");
                            }

                            line = code[_lineIndex];

                            int end = line.indexOf("*/");
                            buffer.append(line, pos, end >= 0 ? (end + 2) : line.length());
                            pos = 0;

                            if (end >= 0) {
                                break;
                            }

                            ++_lineIndex;
                        }

                        String text = buffer.toString();
                        _location.setSourceLine(baseLineNumber + 1);
                        _location.setSourceColumn(column);

                        Comment comment = createComment(text);

                        // process moves _lineIndex past the comment and any blank lines after it,
                        // to the first code line.
                        process(comment);

                        _lineIndex--; // step back so the loop revisits the first line after the comment
                    } else if (getIncludeUndocumentedItems()) {
                        // Keys are 1-based, so the detection for index i is at i + 1. It is
                        // removed whatever happens next, so each line's detection is looked at
                        // only once.
                        Comment auto = _autoDetections.remove(box(_lineIndex + 1));
                        if (auto != null && auto.getTagCount() > 0) {
                            // Only a detection whose first tag is not a property and that has no
                            // member, private or protected tag is processed, and it is marked
                            // private and undocumented first; any other detection is dropped.
                            if (!auto.getTag(0).is("property")
                                && auto.getFirstTagByName("member") == null
                                && auto.getFirstTagByName("private") == null
                                && auto.getFirstTagByName("protected") == null) {
                                // ensure we have @private and @undocumented
                                auto.addTagNoName(PrivateTag.TAG, auto.getSourceLine(), auto.getSourceColumn());
                                auto.addTagNoName(UndocumentedTag.TAG, auto.getSourceLine(), auto.getSourceColumn());
                                process(auto);
                            }
                        }
                    }

                    // Scope endings at this line run after the line's comment, so a scope closed
                    // here can still receive that comment's elements.
                    processScopeEndings(_lineIndex + 1); // we are after line processing so use 1-based

                    ++_lineIndex;
                }

        _code = null; // avoid stray references to old file
        _location = null;

        _document.setHook(oldHook);
    }

    public Builder enterScope(Node scope, Object data) {
        // The processor running now and its data are stored, so the processor that opened a scope
        // gets exitScope with that data when the scope closes.
        _scopeStack.add(new ScopeStackEntry(scope, _currentProcessor, data));

        Context context = getCurrentContext();
        context.scopeEnter(scope);
        return this;
    }

    public Builder enterScope(Node scope) {
        return enterScope(scope, null);
    }

    public Builder exitScope() {
        // Global is never popped here; setDocument is the only place that removes it.
        int size = _scopeStack.size();
        if (size < 2) {
            throw new ExState("Cannot exit the global scope");
        }

        ScopeStackEntry entry = _scopeStack.remove(size - 1);
        // The context current when the scope is exited receives scopeExit, which need not be the
        // context that was current when the scope was entered.
        Context context = getCurrentContext();
        context.scopeExit(entry);
        return this;
    }

    /**
     * Gets or sets the last Node.
     */
    public Node getActiveElement() {
        return _activeElement;
    }
    public void setActiveElement(Node activeElement) {
        _activeElement = activeElement;
    }

    public Context getContext(String name) {
        return _contexts.get(name);
    }

    public Context getCurrentContext() {
        return getContext(0);
    }

    public Node getCurrentScope() {
        return _scopeStack.get(_scopeStack.size() - 1).node;
    }

    public Builder popContext() {
        int size = _contextStack.size();
        if (size < 2) {
            // The root context cannot be escaped.
            throw new ExState("Context stack cannot be popped");
        }
        ContextStackEntry entry = _contextStack.remove(size - 1);
        // Exiting notifies the popped context's recognizers and the processor that pushed it.
        entry.context.exit(entry);
        return this;
    }

    public Builder pushContext(String name, Object data) {
        // Only contexts created by registerContext or register can be pushed; any other name
        // throws ExArg.
        Context context = _contexts.get(name);
        if (context == null) {
            throw new ExArg("Invalid parsing context: \"{0}\"", name);
        }

        _contextStack.add(context.enter(_currentProcessor, data));
        return this;
    }

    public Builder pushContext(String name) {
        return pushContext(name, null);
    }

    /**
     * A parsing context with its own set of lower-case valid tag names and its own recognizers,
     * which receive scope and exit callbacks while it is on top.
     */
    public final class Context {
        public Context addValidTag(String tagName) {
            // Names are stored in lower case and isTagValid lowers its argument, so matching
            // ignores case.
            _validTags.add(tagName.toLowerCase());
            return this;
        }

        public Context addValidTags(String... tagNames) {
            for (String tagName : tagNames) {
                addValidTag(tagName);
            }
            return this;
        }

        public Context configure(Map<String, Object> config) {
            if (config != null) {
                Object tags = config.get("tags");
                // Each String item in the config's "tags" value becomes a valid tag; a null config
                // changes nothing.
                Objects.each(String.class, tags, new Each<String>() {
                    @Override
                    public boolean process(String item) {
                        addValidTag(item);
                        return true;
                    }
                });
            }
            return this;
        }

        public ContextStackEntry enter(Processor processor, Object data) {
            // The Builder-wide contextEnter notifies every recognizer whose context list names
            // this context, or that has no list, not only this context's own recognizers.
            contextEnter(_name);

            return new ContextStackEntry(this, processor, data);
        }

        public void exit(ContextStackEntry entry) {
            String language = getLanguage();
            // The _recognizers here is the context's own list, which hides the builder's list of
            // the same name.
            for (Recognizer recognizer : _recognizers) {
                if (recognizer.acceptLanguage(language)) {
                    recognizer.contextFinish(_name);
                }
            }

            // The order is finish callbacks, then the pushing processor's exitContext, then exit
            // callbacks, so recognizers act both before and after the processor's cleanup.
            Processor processor = entry.processor;
            if (processor != null) {
                processor.exitContext(entry.data);
            }

            for (Recognizer recognizer : _recognizers) {
                if (recognizer.acceptLanguage(language)) {
                    recognizer.contextExit(_name);
                }
            }
        }

        public String getName() {
            return _name;
        }

        public int getSize() {
            return _validTags.size();
        }

        public boolean isTagValid(String tagName) {
            return _validTags.contains(tagName.toLowerCase());
        }

        public void register(Recognizer recognizer) {
            _recognizers.add(recognizer);
        }

        public void scopeEnter(Node scope) {
            String language = getLanguage();
            for (Recognizer recognizer : _recognizers) {
                if (recognizer.acceptLanguage(language)) {
                    recognizer.scopeEnter(scope);
                }
            }
        }

        public void scopeExit(ScopeStackEntry entry) {
            String language = getLanguage();
            for (Recognizer recognizer : _recognizers) {
                if (recognizer.acceptLanguage(language)) {
                    recognizer.scopeFinish(entry.node);
                }
            }

            // Uses the same three steps as exit: scopeFinish, then the opening processor's
            // exitScope, then scopeExit.
            Processor processor = entry.processor;
            if (processor != null) {
                processor.exitScope(entry.data);
            }

            for (Recognizer recognizer : _recognizers) {
                if (recognizer.acceptLanguage(language)) {
                    recognizer.scopeExit(entry.node);
                }
            }
        }

        private Context(String name) {
            _name = name;
        }

        private final String _name;
        private final Set<String> _validTags = new HashSet<>();
        private final List<Recognizer> _recognizers = new ArrayList<>();
    }

    private static class ContextStackEntry {
        final Context context;
        final Processor processor;
        final Object data;

        ContextStackEntry(Context c, Processor p, Object d) {
            context = c;
            processor = p;
            data = d;
        }
    }

    private static class ScopeStackEntry {
        final Node node;
        final Processor processor;
        final Object data;

        ScopeStackEntry(Node n, Processor p, Object d) {
            node = n;
            processor = p;
            data = d;
        }
    }

    private static final Logger _logger = Logging.getLogger();
    public final static String JAVA = "java";
    public final static String JAVASCRIPT = "javascript";
    public final static String SASS = "sass";
    public final static String JS = "js";
    public final static String SCSS = "scss";
    /**
     * Keys are file extensions and values are language names; beginFile uses the result for
     * isJava, isJavaScript and isSass.
     */
    private final static Map<String,String> _fileTypes = new HashMap<String,String>() {{
        put(JAVA, JAVA);
        put(JS, JAVASCRIPT);
        put(SCSS, SASS);
    }};

    /**
     * Keys are 1-based source lines, usually the line after a doc comment.
     */
    private final Map<Integer,Comment> _autoDetections = new HashMap<>();
    private final Map<String,Context> _contexts = new HashMap<>();
    private final List<ContextStackEntry> _contextStack = new ArrayList<>();
    private final Map<String, Detections.File> _detections = new HashMap<>();
    private final Map<String, Processor> _processors = new HashMap<>();
    private final List<ScopeStackEntry> _scopeStack = new ArrayList<>();
    private final Map<String, TagDescriptor> _tags = new HashMap<>();
    private final Manager _messages = new Manager();
    private final Map<String,Map<String,Object>> _defaultAttributes = new HashMap<>();
    private final Map<String,Comment> _defaultTags = new HashMap<>();
    private final List<Node> _elements = new ArrayList<>();
    /**
     * Insertion order is kept, so detectors are validated in the order they were begun.
     */
    private final Map<String, AutoDetector> _activeDetectors = new LinkedHashMap<>();
    /**
     * Keys are canonical tag names, so a processor run several times in one comment post-processes
     * once, and in the order of its first run.
     */
    private final Map<String,PostProcessor> _postProcessors = new LinkedHashMap<>();
    private final List<Recognizer> _recognizers = new ArrayList<>();
    /**
     * Each value is a String or a List of String, as built by addScopeEnding.
     */
    private final Map<Integer,Object> _scopeEndings = new HashMap<>();

    private File _currentFile;
    private Processor _currentProcessor;
    private Document _document;
    private Node _activeElement;
    private String[] _code;
    private Comment _currentComment;
    private boolean _includeUndocumentedItems;
    private int _lineIndex;
    private String _language;
    private Location _location;

    private void applyDefaults(Node node) {
        Map<String, Object> defaults = _defaultAttributes.get(node.getTagName());
        if (defaults != null) {
            for (String name : defaults.keySet()) {
                // Only attributes that are null are set, so repeating this on a node, as happens
                // when a parent and its child are both in _elements, leaves existing values alone.
                if (node.getAttribute(name) == null) {
                    node.setAttribute(name, defaults.get(name));
                }
            }
        }

        // Children are handled recursively, so defaults also reach nodes created without the hook.
        for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling()) {
            applyDefaults(c);
        }
    }

    private static Integer box(int value) {
        return Integers.box(value);
    }

    /**
     * Returns the <code>Processor</code> that can handle the given tag. The only messages logged by this method are
     * {@link Message#UnknownTag} or {@link Message#TagInvalidInContext}.
     * @param tag The tag.
     * @return The <code>Processor</code> that can handle the <code>tag</code> or <code>null</code> if none found (a
     * suitable message is logged in this case).
     */
    private Processor findProcessor(Tag tag) {
        // Contexts are checked from the top down; the first that accepts the tag wins and every
        // context above it is popped. With stack root, class, method and a tag valid only in
        // class, i=0 fails, i=1 matches, and method is popped.
        int size = _contextStack.size();

        String tagName = tag.getTagName();
        Processor processor = getProcessor(tagName);
        if (processor == null) {
            _messages.log(tag, Message.UnknownTag, "\"{0}\"", tagName);
        } else {
            for (int i = 0; i < size; ++i) {
                Context ctx = getContext(i);
                if (ctx.isTagValid(tagName)) {
                    while (i-- > 0) {
                        popContext();
                    }
                    return processor;
                }
            }

            // Neither message depends on the other: an unknown tag only gets UnknownTag, and a
            // known tag that no stacked context accepts gets TagInvalidInContext naming the top
            // context.
            _messages.log(tag, Message.TagInvalidInContext, "{0} is not valid in {1} context",
                tagName, getContext(0).getName());
        }
        return null;
    }

    private String getCanonicalTagName(String tagName) {
        Processor processor = getProcessor(tagName);
        if (processor != null) {
            // The first descriptor of the tag's processor gives the canonical name, so every tag
            // name a processor declares resolves to one name; unknown names are returned
            // unchanged.
            return processor.getTags()[0].tagName;
        }
        return tagName;
    }

    private Context getContext(int up) {
        // up counts from the top: 0 is the current context, and up equal to the stack size gives
        // null.
        int size = _contextStack.size();

        if (size == 0) {
            throw new ExState("Context stack is empty");
        }

        if (up == size) {
            return null; // always an invalid context for argument checking
        }

        ContextStackEntry entry = _contextStack.get(size - up - 1);
        return entry.context;
    }

    private void doPopulate(Node node, BlockContainer from, boolean collectBlocks) {
        Comment comment = null;

        if (from instanceof Tag) {
            Tag tag = (Tag) from;

            if (collectBlocks) {
                comment = tag.getComment();
            }

            // optional and value are only set when the tag has a name; type is copied on its own.
            String s = tag.getName();
            if (!Strings.empty(s)) {
                node.setAttributeAt("name", s, tag.getNameLocation());
                if (tag.isOptional()) {
                    node.setAttribute("optional", true);
                }

                Object v = tag.getDefaultValue();
                if (v != null) {
                    node.setAttributeAt("value", v, tag.getDefaultValueLocation());
                }
            }
            s = tag.getType();
            if (!Strings.empty(s)) {
                node.setAttributeAt("type", s, tag.getTypeLocation());
            }
        }

        // Text is gathered with attribute recognition on, so attribute-like text in the blocks can
        // set attributes on the node.
        gatherText(node, "text",  from, comment, false);
    }

    public void contextEnter(String context) {
        String language = getLanguage();
        for (Recognizer recognizer : _recognizers) {
            if (recognizer.acceptLanguage(language)) {
                String[] contexts = recognizer.getContexts();
                if (contexts != null) {
                    boolean found = false;
                    for (String c : contexts) {
                        // A recognizer with a context list is told only about contexts in that
                        // list; one with a null list is told about every context.
                        if (found = c.equals(context)) {
                            break;
                        }
                    }
                    if (!found) {
                        continue;
                    }
                }
                recognizer.contextEnter(context);
            }
        }
    }

    private Builder gatherText(final Node node, String attr, BlockContainer from, Comment comment, boolean ignoreAttributes) {
        TextSourceBuilder builder = new TextSourceBuilder(_document) {
            @Override
            protected void addAttribute(String name, Object value, Locatable src) {
                // Access words become one attribute: a "private" attribute is stored as
                // access="private".
                if ("private".equals(name) || "protected".equals(name) || "public".equals(name)) {
                    value = name;
                    name = "access";
                }
                node.setAttributeAt(name, value, src);
            }
        };

        if (ignoreAttributes) {
            // don't pick up attributes from the text
            builder.setAttributeRe(null);
        }

        // Blocks of the enclosing comment come before the source's own blocks, so they come first
        // in the gathered text.
        if (comment != null) {
            comment.eachBlock(builder);
        }

        from.eachBlock(builder);

        String text = builder.getText();
        // The attribute and its source are set only when some text was gathered, so an empty
        // result leaves an existing value alone.
        if (!Strings.empty(text)) {
            node.setAttribute(attr, text);

            String src = builder.getSource();
            if (!Strings.empty(src)) {
                node.setAttributeSrc(attr, src);
            }
        }

        return this;
    }

    private boolean isA(Tag derivedTag, Tag baseTag) {
        Processor derived = getProcessor( derivedTag.getTagName());
        // The base tag is first turned into its canonical name, because processors' isA is asked
        // about canonical names.
        String baseTagName = getCanonicalTagName(baseTag.getTagName());

        return (derived != null && derived.isA(baseTagName));
    }

    private void loadDetections() {
        if (_detections.isEmpty()) {
            return;
        }

        String key = Paths.getCanonicalPath(_currentFile);
        Detections.File detected = _detections.get(key);
        if (detected == null) {
            return;
        }

        // Each item becomes an auto-detection keyed by item.at[0], its line, and each tag name is
        // turned into its canonical form before its descriptor is looked up; an unknown name gives
        // a null descriptor.
        for (Detections.Item item : detected.items) {
            Comment comment = addAutoDetectionAt(new Location(_currentFile, item.at[0], item.at[1]));

            for (Detections.Tag tag : item.tags) {
                String tagName = Converter.convert(tag.tag[0], String.class);
                tagName = getCanonicalTagName(tagName);
                TagDescriptor descriptor = _tags.get(tagName.toLowerCase());

                int line = Converter.convert(tag.tag[1], Integer.class);
                int column = Converter.convert(tag.tag[2], Integer.class);

                Tag t = new Tag(comment, descriptor, comment);
                t.setSourceLine(line);
                t.setSourceColumn(column);
                comment.addTag(t);

                // The name part is optional; when present it carries its own line and column
                // separate from the tag's.
                if (tag.name != null) {
                    String name = Converter.convert(tag.name[0], String.class);
                    line = Converter.convert(tag.name[1], Integer.class);
                    column = Converter.convert(tag.name[2], Integer.class);

                    t.setName(name);
                    t.setNameLocation(new Location(_currentFile, line, column));
                }
            }
        }
    }

    private void process(Comment comment) {
        setActiveElement(null);
        _currentComment = comment;

        ++_lineIndex;
        while (_lineIndex < _code.length && Strings.blank(_code[_lineIndex])) {
            ++_lineIndex;
        }
        _location.setSourceLine(_lineIndex + 1);

        try {
            Tag classifier = processBegin(comment);
            if (classifier == null) {
                // An invalid classifier also gives null, so the caller logs NoRootTag after the
                // tag's own validation messages.
                _messages.log(comment, Message.NoRootTag);
            } else {
                processBody(comment, classifier);
                processFinish(comment);
            }
        } finally {
            // _currentComment is non-null only while one comment is being processed, even when
            // processing throws.
            _currentComment = null;
        }
    }

    private Tag processBegin(Comment comment) {
        Context root = _contexts.get("root");
        Tag classifierTag = null;

        String language = getLanguage();

        // Post-processors from the previous comment are cleared before any tag of this comment
        // runs.
        _postProcessors.clear();

        setActiveElement(null);

        contextEnter("root");

        Comment auto = getAutoDetection(comment);

        Tag autoClassifier = null;
        if (auto != null && auto.getTagCount() > 0) {
            Tag tag = auto.getTag(0);
            // A detection supplies a classifier only when its first tag is valid in the root
            // context.
            if (root.isTagValid(tag.getTagName())) {
                autoClassifier = tag;
            }
        }

        for (Tag tag : comment.getTags()) {
            String tagName = tag.getTagName();
            if (root.isTagValid(tagName)) {
                if (classifierTag == null) {
                    // First, adopt auto-detections when no true classifier exists.

                    if (autoClassifier == null) {
                        // Recognizers are offered the first root tag in turn; the first one that
                        // leaves a detection at the after-comment line stops the search.
                        for (Recognizer recognizer : _recognizers) {
                            if (recognizer.acceptLanguage(language)) {
                                recognizer.classifierFound(tag);

                                // Recheck if a recognizer found the classifier and created
                                // an auto-detection node for it.
                                auto = getAutoDetection(comment);
                                if (auto != null && auto.getTagCount() > 0) {
                                    autoClassifier = auto.getTag(0);
                                    break;
                                }
                            }
                        }
                    }

                    if (autoClassifier != null) {
                        // A matching classifier fills in what the written tag lacks. A
                        // non-matching one is dropped, and setAutoDetection(null) stops later
                        // lookups in processFinish.
                        if (isA(tag, autoClassifier)) {
                            tag.copyMissing(autoClassifier);
                        } else {
                            if (isJavaScript() && autoClassifier.is("property") && tag.is("method")) {
                                // grab the name from the @property temp classifier
                                tag.copyMissingName(autoClassifier);
                            }
                            autoClassifier = null;
                            auto = null;
                            setAutoDetection(comment, null);
                        }
                    }

                    // processClassifier usually pushes the classifier's context, which the later
                    // root tags are checked against.
                    if (tag.validate(getMessageManager())) {
                        classifierTag = tag;
                        processClassifier(classifierTag);
                    } else {
                        _logger.debug("Skipping invalid {} tag at {}", tag.getTagName(), tag.getSourceLocation());
                        return null;
                    }
                } else {
                    // a further root tag is only accepted if the current context allows it
                    if (!getContext(0).isTagValid(tagName)) {
                        _messages.log(tag, Message.MultipleClassifiers, "\"{0}\" and \"{1}\"",
                            classifierTag.getTagName(), tagName);
                    }
                }
            }
        }

        if (autoClassifier != null) {
            // With no written classifier, the detected one is added to the comment and run, so the
            // comment is still classified.
            if (classifierTag == null && root.isTagValid(autoClassifier.getTagName())) {
                classifierTag = autoClassifier;
                comment.addTag(autoClassifier);
                processClassifier(autoClassifier);
            }

            // Detected tags are adopted in order until one is invalid in the current context. A
            // tag the comment already has is replaced only when that tag was itself detected.
            comment.adoptMissingTags(auto, new Each2<Tag, Tag>() {
                @Override
                public boolean process(Tag tag, Tag existing) {
                    // stop adopting tags when we run out of valid tags
                    if (!getCurrentContext().isTagValid(tag.getTagName())) {
                        return false;
                    }

                    return (existing == null) || existing.isDetected();
                }
            });
        }

        if (classifierTag != null && _contextStack.size() > 1) {
            // Adopt the default tags registered for the context entered by the classifier.
            String contextName = _contextStack.get(1).context.getName();
            Comment defaults = _defaultTags.get(contextName);
            if (defaults != null) {
                comment.adoptMissingTags(new Comment(defaults));
            }
        }

        return classifierTag;
    }

    private void processBody(Comment comment, final Tag classifier) {
        // Now process the rest of the tags:
        comment.eachTag(new Each<Tag>() {
            @Override
            public boolean process(Tag tag) {
                // The classifier already ran in processBegin, so it is skipped here; findProcessor
                // may pop contexts to reach one that accepts the tag.
                if (tag != classifier) {
                    if (tag.validate(getMessageManager())) {
                        Processor processor = findProcessor(tag);
                        run(processor, tag);
                    } else {
                        _logger.debug("Skipping invalid {} tag at {}", tag.getTagName(), tag.getSourceLocation());
                    }
                }
                return true; // keep going
            }
        });

        // A detected classifier keeps its context (root plus one) so processFinish can run the
        // detection's tags there; otherwise only root is kept.
        int keep = classifier.isDetected() ? 2 : 1;
        while (_contextStack.size() > keep) {
            // The comment/tags have been handled so exit any transient context
            // created before tag processing.
            //
            popContext();
        }
    }

    private Processor processClassifier(Tag tag) {
        String tagName = tag.getTagName();
        // No context check is made here; processBegin has already checked that the tag is valid in
        // root.
        Processor processor = getProcessor(tagName);
        run(processor, tag);

        // The processor is expected to set the active element, which process() cleared before this
        // comment.
        if (getActiveElement() == null) {
            _messages.log(tag, Message.TagFailedToClassifyComment, "\"{0}\"", tagName);
        }

        return processor;
    }

    private void processFinish(Comment comment) {
        Comment auto = getAutoDetection(comment);
        if (auto != null) {
            // if we have an auto-detection to adopt, adopt it now
            _activeDetectors.clear();

            // Each tag is sent to its processor's auto-detector, with _currentProcessor set so
            // scopes or contexts opened during detection record that processor.
            auto.eachTag(new Each<Tag>() {
                @Override
                public boolean process(Tag tag) {
                    Processor processor = findProcessor(tag);
                    // The first detection of each tag name calls beginAutoDetection. Every
                    // detector that was begun is validated once after the loop. An unknown or
                    // misplaced tag, already reported by findProcessor, has no processor.
                    AutoDetector detector = processor == null ? null : processor.queryAutoDetector();
                    if (detector != null) {
                        // indicate this processor is processing an auto-detection
                        try {
                            _currentProcessor = processor;
                            // multiple tags can share the same processor so only call begin for the first
                            if (null == _activeDetectors.put(tag.getTagName(), detector)) {
                                detector.beginAutoDetection();
                            }

                            detector.processAutoDetection(tag);
                        } finally {
                            _currentProcessor = null;
                        }
                    }
                    // keep going only while a context above the root remains
                    return (_contextStack.size()) > 1;
                }
            });

            // Each detector begun above is validated once, after all its tags, then the set is
            // cleared for the next comment.
            for (AutoDetector detector : _activeDetectors.values()) {
                detector.validateAutoDetection();
            }
            _activeDetectors.clear();

            // The detection was keyed by its own source line, so this removes it and stops
            // processLines from handling it again as an undocumented item.
            _autoDetections.remove(box(auto.getSourceLine()));
        }

        // pop any autoSpec contexts
        while (_contextStack.size() > 1) {
            popContext();
        }

        if (!_postProcessors.isEmpty()) {
            for (PostProcessor processor : _postProcessors.values()) {
                processor.postProcess();
            }
            _postProcessors.clear();
        }

        // Defaults are applied after post-processing, so only attributes still null at the end of
        // the comment get default values.
        for (Node el : _elements) {
            applyDefaults(el);
        }
        _elements.clear();

    }

    private boolean processScopeEnding(String name) {
        ScopeStackEntry entry = _scopeStack.get(_scopeStack.size() - 1);
        // Only the top scope can be closed, and only when its tag name matches, ignoring case;
        // otherwise nothing changes and false is returned.
        if (!entry.node.getTagName().equalsIgnoreCase(name)) {
            return false;
        }
        return exitScope() != null;
    }

    private void processScopeEndings(int lineNum) {
        Integer lineNumber = box(lineNum);
        Object value = _scopeEndings.get(lineNumber);
        if (value != null) {
            if (!(value instanceof String)) {
                @SuppressWarnings("unchecked")
                List<String> list = (List<String>) value;
                for (String name : list) {
                    // Names at one line close nested scopes from the inside out in list order; the
                    // first name that does not match the top scope stops the rest.
                    if (!processScopeEnding(name)) {
                        break;
                    }
                }
            } else {
                processScopeEnding((String) value);
            }
        }
    }

    private void run(Processor processor, Tag tag) {
        // A null processor is ignored; findProcessor has already logged why there is none.
        if (processor != null) {
            try {
                // _currentProcessor lets enterScope and pushContext record which processor opened
                // a scope or context; it is reset in finally even if process throws.
                _currentProcessor = processor;
                processor.process(tag);
                PostProcessor postProcessor = processor.queryPostProcessor();
                if (postProcessor != null) {
                    // Keyed by the processor's first tag name, so repeated runs in one comment
                    // keep one post-processor per processor.
                    _postProcessors.put(processor.getTags()[0].tagName, postProcessor);
                }
            } finally {
                _currentProcessor = null;
            }
        }
    }

    private Comment wrapComment(Locatable location, String text) {
        // Tag names in the comment text resolve through this builder's registry: aliases become
        // canonical names, and descriptors are looked up in lower case, giving null for names no
        // processor declares.
        return new Comment(location, getMessageManager(), text) {
            @Override
            protected String getCanonicalTagName(String tagName) {
                return Builder.this.getCanonicalTagName(tagName);
            }

            @Override
            protected TagDescriptor getTagDescriptor(String tagName) {
                String s = getCanonicalTagName(tagName);
                s = s.toLowerCase();
                return Builder.this._tags.get(s);
            }
        };
    }
}
