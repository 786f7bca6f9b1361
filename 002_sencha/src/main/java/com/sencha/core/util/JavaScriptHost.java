/*
 * Hosts a Rhino JavaScript engine around one global scope, an ImporterTopLevel built at
 * construction, where scripts run and Java values are placed. Every engine operation goes through
 * runContextAction, which enters a Context, applies debug or optimization settings, runs the
 * action, rewraps any exception as ExScript and exits. Results leave the anonymous actions through
 * one-element arrays. load and loadResources record script names in _loadedScripts and skip
 * repeats, and file loads resolve "// @require" lines first. In debug mode each executing frame
 * gets a DebugFrameImpl that pushes and pops CallFrame entries on _callStack, which console.trace
 * prints and error messages snapshot.
 */
package com.sencha.core.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sencha.core.exceptions.BasicException;
import com.sencha.core.exceptions.ExArg;
import com.sencha.core.exceptions.ExNotFound;
import com.sencha.core.exceptions.ExScript;
import com.sencha.core.functional.Action;

import java.io.File;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ImporterTopLevel;
import org.mozilla.javascript.NativeFunction;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.debug.DebugFrame;
import org.mozilla.javascript.debug.DebuggableScript;
import org.mozilla.javascript.debug.Debugger;
import org.slf4j.Logger;

public final class JavaScriptHost extends DestroyableObject {
    /**
     * The console object allows output of messages to the console or a redirected
     * capture stream. The various output methods correspond to Logger default
     * printers.
     */
    public class Console {

        /**
         * Maps each timer name to its System.nanoTime start. Starting a name again overwrites the
         * earlier start, and timeEnd leaves the entry in place, so a second timeEnd measures from
         * the same start.
         */
        private Map<String, Long> _timers = new HashMap<>();
        /**
         * Null until captureTo is called; capture appends only while it is set, one message per
         * line with its level tag in front.
         */
        private StringBuilder _buffer;

        /**
         * Captures log output to the given string builder. Messages will still be
         * logged using the normal logger, but will also be stored in this buffer.
         */
        public void captureTo(StringBuilder buffer) {
            _buffer = buffer;
        }

        /**
         * Pretty-prints the object as JSON with Gson and routes it through log, so it reaches
         * standard output and is captured with the [LOG] tag.
         */
        public void dir(Object obj) {
            final Gson gson = new GsonBuilder().setPrettyPrinting().create();
            log(gson.toJson(obj));
        }

        /**
         * Walks _callStack from the last entry to the first, printing the innermost frame first.
         * Only DebugFrameImpl fills the stack, and it exists only in debug mode, so without
         * debugging this prints nothing.
         */
        public void trace() {
            int index = _callStack.size();

            while (index-- > 0) {
                CallFrame call = _callStack.get(index);
                log("    " + call);
            }
        }

        /**
         * Records the start only; the "[TIME]" line goes to the capture buffer but not to the
         * logger or console.
         */
        public void time(String name) {
            _timers.put(name, System.nanoTime());
            capture("[TIME] " + name);
        }

        public void timeEnd(String name) {
            long end = System.nanoTime();
            Long start = _timers.get(name);
            if (start == null) {
                _logger.warn("Timer {} was never started", name);
                return;
            }

            // Nanoseconds become milliseconds: a start of 1,000,000 and an end of 3,500,000 give
            // 2.5.
            double delta = (end - start) / 1000000.0;
            _logger.info("Timer {}: {}", name, delta);
            capture("[TIME_END] " + name);
        }

        public void debug(Object... objects) {
            final String message = formatLogMessage(objects);
            capture("[DEBUG] " + message);
            _logger.debug(message);
        }

        public void info(Object... objects) {
            final String message = formatLogMessage(objects);
            capture("[INFO] " + message);
            _logger.info(message);
        }

        /**
         * Unlike the other levels, writes to standard output instead of the logger.
         */
        public void log(Object... objects) {
            final String message = formatLogMessage(objects);
            capture("[LOG] " + message);
            System.out.println(message);
        }

        public void warn(Object... objects) {
            final String message = formatLogMessage(objects);
            capture("[WARN] " + message);
            _logger.warn(message);
        }

        public void error(Object... objects) {
            final String message = formatLogMessage(objects);
            capture("[ERROR] " + message);
            _logger.error(message);
        }

        private void capture(String message) {
            if (_buffer != null) {
                _buffer.append(message).append('\n');
            }
        }

        /**
         * With more than one argument and a String first, the first argument is a String.format
         * pattern for the rest, so ("%d files", 3) gives "3 files". Otherwise all arguments go
         * through Strings.join with an empty separator, so a lone "100%" is never treated as a
         * pattern.
         */
        private String formatLogMessage(Object[] objects) {
            if (objects.length > 1 && objects[0] instanceof String) {
                final Object[] tail = java.util.Arrays.copyOfRange(objects, 1, objects.length);
                return String.format((String)objects[0], tail);
            } else {
                return Strings.join("", objects);
            }
        }
    }
    /**
     * The constructor takes a boolean parameter that indicates whether the host
     * should use the debugger and track the call stack and console.trace. No
     * optimization level is applied outside of debug mode.
     */
    public JavaScriptHost(boolean debugging) {
        // A level of -1 makes runContextAction leave the Context's optimization level as entered
        // when not debugging.
        this(debugging, -1);
    }

    /**
     * The constructor takes an integer that specifies the optimization level that
     * the JavaScript engine should use. This parameter is ignored in debug mode.
     */
    public JavaScriptHost(boolean debugging, final int optLevel) {
        _debugging  = debugging;
        _optLevel   = optLevel;

        // ImporterTopLevel must be built inside an entered Context, so it is created in an action
        // and carried out through this array.
        final ScriptableObject obj[] = new ScriptableObject[1];
        runContextAction(new Action<Context>() {
            @Override
            public void call(Context ctx) {
                obj[0] = new ImporterTopLevel(ctx);
            }
        });

        // Assigned before the eval and set calls below, both of which read _globalScope.
        _globalScope = obj[0];
        // With Rhino's ImporterTopLevel, importPackage lets scripts reach java.lang classes by
        // their simple names.
        eval(null, "importPackage(java.lang);"); // hack!
        // console.??? -> useful interactive logging
        set("console", _console = new Console());
        // Add window reference to the global scope.
        set("window", _globalScope);
    }

    /**
     * By default, the debugger is enabled, which runs the engine in interpreted
     * mode.
     */
    public JavaScriptHost() {
        this(true);
    }

    /**
     * The console object allows direct activity with the host console.
     */
    public synchronized Console getConsole() {
        return _console;
    }

    /**
     * This method evaluates the given JavaScript code. The fileName can be null
     * resulting in the name "anonymous" for the benefit of tracing and debugging.
     * The result of the last expression is returned.
     */
    public synchronized Object eval(String fileName, final String code) {
        final String src;
        // A null or empty name becomes "anonymous" and is not recorded. Any other name goes into
        // _loadedScripts, so a later load of that same absolute path is skipped.
        if (Strings.empty(fileName)) {
            src = "anonymous";
        } else {
            _loadedScripts.add(fileName);
            src = fileName;
        }
        final Object[] result = new Object[1];
        runContextAction(new Action<Context>() {
            @Override
            public void call(Context ctx) {
                // Source line numbering starts at 1, and no security domain is passed.
                result[0] = ctx.evaluateString(_globalScope, code, src, 1, null);
            }
        });
        return result[0];
    }

    /**
     * This method is used for loading scripts from the file-system. The file must
     * be readable. If the file is already loaded, this method will silently
     * return. Dependencies specified via @require comments are loaded first,
     * relative to the file's directory. The file's absolute path is used as the
     * name passed to the JavaScript engine.
     */
    public synchronized void load(File file) {
        // The canonical absolute path is the duplicate-check key, so "a.js" and "lib/../a.js" from
        // the same directory count as one script.
        File canon = Paths.getCanonicalFile(file);
        String abs = canon.getAbsolutePath();
        if (!_loadedScripts.contains(abs)) {
            _logger.debug("loadJavaScript: {}", abs);
            // The path is recorded before the required files are loaded. A cycle of files
            // requiring each other therefore stops at a file already in the set instead of
            // recursing without end. A load that fails drops the path again, so it can be retried.
            _loadedScripts.add(abs);
            try {
                String code = Files.readFile(file);
                File baseDir = canon.getParentFile();
                // Each required file is loaded, with its own requirements, before this file's code
                // runs. For /app/main.js containing "// @require lib/util.js", /app/lib/util.js is
                // evaluated first; absolute names are used unchanged.
                for (Matcher match = _requires.matcher(code); match.find(); ) {
                    load(baseDir, match.group(1));
                }
                eval(abs, code);
            } catch (RuntimeException ex) {
                _loadedScripts.remove(abs);
                throw ex;
            }
        }
    }

    /**
     * This method is used for loading scripts from the file-system. As with the
     * File method, already loaded files are silently skipped.
     */
    public synchronized void load(File baseDir, String... fileNames) {
        for (String fileName : fileNames) {
            File f = new File(fileName);
            // Relative names resolve against baseDir; absolute ones ignore it.
            if (!f.isAbsolute()) {
                f = new File(baseDir, fileName);
            }
            load(f);
        }
    }

    /**
     * This method allows loading of system (classpath) resources. Any listed
     * resource must be a valid resource. Otherwise an exception is thrown. The
     * resource's URL is used as the name passed to the JavaScript engine.
     */
    public synchronized void loadResources(Class base, String... paths) {
        for (String path : paths) {
            // Class.getResource resolves a path relative to the package of base unless the path
            // starts with "/".
            URL url = base.getResource(path);
            if (url == null) {
                throw new ExNotFound("Cannot find resource", path);
            }
            // The URL string is both the duplicate-check key and the source name shown in traces.
            String abs = url.toString();
            if (!_loadedScripts.contains(abs)) {
                _logger.debug("loadJavaScript: {}", abs);
                _loadedScripts.add(abs);
                String code = Streams.readAll(url);
                // A classpath resource has no directory to resolve names against, so each @require
                // is only warned about, and the code is evaluated without it.
                for (Matcher match = _requires.matcher(code); match.find(); ) {
                    // Sibling resources can't be located for inclusion here.
                    _logger.warn("Ignoring @require {} in {}", match.group(1), path);
                }
                eval(abs, code);
            }
        }
    }

    /**
     * Retrieves the named variable from the global context. This value can be
     * used to call back into the JavaScript.
     */
    public synchronized Object get(String name) {
        // Rhino returns Scriptable.NOT_FOUND, exposed here as NOT_FOUND, when neither the scope
        // nor its prototypes define the name.
        return ScriptableObject.getProperty(_globalScope, name);
    }

    /**
     * Retrieves the named variable from the global context, converted to the
     * given type.
     */
    public synchronized <T> T get(String name, Class<T> type) {
        Object value = get(name);

        return Converter.convert(value, type);
    }

    /**
     * Retrieves the named property on the given object, searching its prototype
     * chain. Returns NOT_FOUND if no object in the chain has the property.
     */
    public synchronized Object getProperty(Object obj, final String name) {
        // The type check runs before any Context is entered, so ExArg reaches the caller
        // unwrapped.
        if (!(obj instanceof Scriptable)) {
            throw new ExArg("Object is not Scriptable");
        }
        final Scriptable self = (Scriptable)obj;
        final Object[] result = new Object[1];
        runContextAction(new Action<Context>() {
            @Override
            public void call(Context ctx) {
                result[0] = findProperty(self, name);
            }
        });
        return result[0];
    }

    /**
     * Indicates whether the given object is a callable function. This also
     * includes anonymous function expressions.
     */
    public boolean isFunction(Object fn) {
        // No Context is entered and no lock is taken; only the Java type is checked.
        return fn instanceof Function;
    }

    /**
     * This method defines a property on the global context using the given name.
     * Java objects are wrapped into suitable JavaScript objects first.
     */
    public synchronized void set(final String name, final Object value) {
        runContextAction(new Action<Context>() {
            @Override
            public void call(Context ctx) {
                // Context.javaToJS leaves Scriptable values as they are and wraps plain Java
                // objects, such as the Console, so scripts can use them.
                Object wrapped = Context.javaToJS(value, _globalScope);
                ScriptableObject.putProperty(_globalScope, name, wrapped);
            }
        });
    }

    /**
     * This method has different behaviors based on the syntax of the 'funcName'
     * parameter. If a simple named is given, it invokes that method on the global
     * context. Otherwise, it evaluates the given functionName and calls it on the
     * global context.
     */
    public synchronized Object call(String funcName, Object... args) {
        return call(funcName, _globalScope, args);
    }

    public synchronized Object call(final String funcName,
                                    final Scriptable thisObj,
                                    final Object... args) {
        final Object[] result = new Object[1];
        runContextAction(new Action<Context>() {
            @Override
            public void call(Context ctx) {
                // A plain global function is found directly and called with the caller's thisObj.
                // For "app.start", no global property has that name, so the text is evaluated as
                // an expression to get the function. Then "app", the part before the last dot, is
                // evaluated and used as its this object in place of thisObj.
                Object obj = _globalScope.get(funcName, _globalScope);

                if (obj instanceof Function) { // fn(args)
                    Function func = (Function)obj;
                    result[0] = func.call(ctx, _globalScope, thisObj, args);
                } else { // [obj.]fn(args)
                    // The nested eval enters a Context again on the same thread, which Rhino
                    // allows. It also takes this object's lock again, which Java's reentrant
                    // monitors allow.
                    obj = eval(null, funcName); // stuff a function's reference

                    if (!(obj instanceof Function)) {
                        throw new BasicException("Object {0} was not callable", obj);
                    }

                    // For "a.b.c" the parent is "a.b"; a name without a dot keeps the caller's
                    // thisObj. If the parent does not evaluate to a Scriptable, the cast throws,
                    // and runContextAction rewraps that as ExScript.
                    int dot = funcName.lastIndexOf(".");
                    String parent = dot < 0 ? "" : funcName.substring(0, dot);
                    Scriptable thisPtr = thisObj;

                    if (!Strings.empty(parent)) {
                        thisPtr = (Scriptable)eval(null, parent);
                    }

                    Function func = (Function)obj;
                    result[0] = func.call(ctx, _globalScope, thisPtr, args);
                }
            }
        });
        return result[0];
    }

    public synchronized <T> T call(Class<T> resultClass, String funcName, Object... args) {
        return call(resultClass, funcName, _globalScope, args);
    }

    public synchronized <T> T call(Class<T> resultClass,
                                   String funcName,
                                   Scriptable thisObj,
                                   Object... args) {
        Object result = call(funcName, thisObj, args);

        return Converter.convert(result, resultClass);
    }

    /**
     * Calls the named method on an object. The method's 'this' pointer is set
     * to the invoked object.
     */
    public synchronized Object invoke(Object thisPtr,
                                      final Object object,
                                      final String methodName,
                                      final Object... args) {
        // thisPtr becomes the function's this, while object is where methodName is looked up along
        // the prototype chain. The two differ only when a caller uses this four-argument form.
        if (!(thisPtr instanceof Scriptable)) {
            throw new ExArg("Object is not Scriptable");
        }
        final Scriptable self = (Scriptable)thisPtr;
        final Object[] result = new Object[1];
        runContextAction(new Action<Context>() {
            @Override
            public void call(Context ctx) {
                Object fn = getProperty(object, methodName);
                // These exceptions are thrown inside the action, so runContextAction catches them
                // and the caller receives them wrapped in ExScript.
                if ((fn == null) || (fn == NOT_FOUND)) // !fn || fn === "not found"
                {
                    throw new ExNotFound("Method {0} not found", methodName);
                }
                if (!(fn instanceof Function)) {
                    throw new ExArg("\"{0}\" is not a method", methodName);
                }
                result[0] = ((Function)fn).call(ctx, _globalScope, self, args);
            }
        });
        return result[0];
    }

    /**
     * Not synchronized itself, but it delegates to a method that is; thisPtr serves as both the
     * lookup target and this.
     */
    public Object invoke(Object thisPtr, String methodName, Object... args) {
        return invoke(thisPtr, thisPtr, methodName, args);
    }

    private void runContextAction(Action<Context> action) {
        try {
            // In debug mode each entry installs a fresh DebuggerImpl, generates debug information
            // and forces interpreted mode. Otherwise a level of -1 leaves the Context as entered,
            // and any other level is applied with debugging turned off.
            Context ctx = Context.enter();

            if (_debugging) {
                ctx.setDebugger(new DebuggerImpl(), null);
                ctx.setGeneratingDebug(true);
                ctx.setOptimizationLevel(-1);
            } else if (_optLevel > -1) { // -1 is Rhino "interpreted" mode - no rewrite
                ctx.setDebugger(null, null);
                ctx.setGeneratingDebug(false);
                ctx.setOptimizationLevel(_optLevel);
            }

            action.call(ctx);
        }
        catch (Exception ex) {
            // Every exception is rewrapped as ExScript, including ExArg and ExNotFound thrown by
            // the action. A call stack captured by a debug frame is appended innermost first,
            // indented three spaces. It is then cleared so it cannot attach to a later, unrelated
            // error.
            String message = ex.getMessage();

            if (_throwCallStack != null) {
                message = message + "\n" + formatCallStack(_throwCallStack, "   ");
                _throwCallStack = null;
            }

            throw new ExScript(ex, message);
        }
        finally {
            // Runs on both success and failure, so each Context.enter is paired with an exit.
            Context.exit();
        }
    }

    /**
     * DebuggerImpl creates one per executing frame. onEnter pushes a CallFrame, onLineChange keeps
     * its line current, and onExit removes that same object. CallFrame does not override equals,
     * so removal is by identity even when two frames share a name and source.
     */
    private class DebugFrameImpl implements DebugFrame {
        public DebugFrameImpl(DebuggableScript frame) {
            _frame = frame;
        }

        public void onEnter(Context context, Scriptable activation,
                            Scriptable thisObj, Object[] arguments) {
            // Function frames are named by getFunctionName; top-level script code is labeled
            // "<script>".
            if (_frame.isFunction()) {
                String name = getFunctionName(thisObj);
                _callStack.add(_call = new CallFrame(_frame.getSourceName(), name));
            } else {
                _callStack.add(_call = new CallFrame(_frame.getSourceName(), "<script>"));
            }
        }

        public void onLineChange(Context context, int lineNumber) {
            if (_call != null) {
                _call.lineNumber = lineNumber;
            }
        }

        public void onExceptionThrown(Context context, Throwable thrwbl) {
            // Snapshots the stack at throw time, because frames are popped as the exception
            // unwinds and line numbers keep moving. runContextAction later appends this copy, and
            // each throw replaces the previous snapshot.
            _throwCallStack = captureCallStack();
        }

        public void onExit(Context context, boolean exception, Object retvalOrException) {
            if (_call != null) {
                _callStack.remove(_call);
            }
        }

        public void onDebuggerStatement(Context context) {
        }

        /**
         * Uses the declared name when there is one. Otherwise it scans thisObj and then each
         * prototype. The first string id, in getIds order, that has a callable getter or setter,
         * or whose value is a NativeFunction compiled from this frame's script, supplies the
         * label. With no match the result is "[anonymous]".
         */
        private String getFunctionName(Scriptable thisObj) {
            String name = _frame.getFunctionName();
            if (name != null && name.length() > 0) {
                return name;
            }

            Scriptable obj = thisObj;
            while (obj != null) {
                for (Object id : obj.getIds()) {
                    if (id instanceof String) {
                        String s = (String)id;
                        if (obj instanceof ScriptableObject) {
                            // Index 0 with false asks for the getter; the setter is checked only
                            // when no getter exists.
                            Object o = ((ScriptableObject)obj).getGetterOrSetter(s, 0, false);
                            if (o == null) {
                                o = ((ScriptableObject)obj).getGetterOrSetter(s, 0, true);
                                if (o != null && o instanceof Callable) {
                                    return "__defineSetter__ " + s;
                                }
                            } else if (o instanceof Callable) {
                                return "__defineGetter__ " + s;
                            }
                        }
                        Object o = obj.get(s, obj);
                        if (o instanceof NativeFunction) {
                            NativeFunction f = (NativeFunction)o;
                            // Comparing the function's debuggable script with this frame's script
                            // by identity finds the property that holds the running function.
                            if (f.getDebuggableView() == _frame) {
                                return s;
                            }
                        }
                    }
                }

                obj = obj.getPrototype();
            }

            return "[anonymous]";
        }

        private DebuggableScript _frame;
        private CallFrame _call;
    }

    private class DebuggerImpl implements Debugger {
        /**
         * Compilation notices are ignored; only the per-frame hooks are used.
         */
        public void handleCompilationDone(Context context, DebuggableScript frame, String source) {
        }

        public DebugFrame getFrame(Context context, DebuggableScript frame) {
            return new DebugFrameImpl(frame);
        }
    }

    /**
     * lineNumber is the only mutable field, updated by onLineChange while the frame runs.
     */
    private class CallFrame {
        public CallFrame(String src, String nm) {
            name   = nm;
            source = src;
        }

        public final String name;
        public final String source;
        public int lineNumber;

        /**
         * Copies the current line, so a snapshot keeps the line reached at the throw.
         */
        public CallFrame clone() {
            CallFrame clone = new CallFrame(source, name);
            clone.lineNumber = lineNumber;
            return clone;
        }

        public String toString() {
            return MessageFormat.format("{0} ({1}:{2})", name, source, String.valueOf(lineNumber));
        }
    }

    ////////////////////////////////////////////////////////////////////////
    // Helpers

    private List<CallFrame> captureCallStack() {
        // Keeps _callStack order, with the outermost frame first.
        List<CallFrame> copy = new ArrayList<>();

        for (CallFrame call : _callStack) {
            copy.add(call.clone());
        }

        return copy;
    }

    /**
     * Asks each object in the prototype chain for the name on that object alone and stops at the
     * first value other than NOT_FOUND. A chain that ends in null yields NOT_FOUND.
     */
    private Object findProperty(Scriptable self, String name) {
        Scriptable ref = self;

        while (ref != null) {
            Object val = ref.get(name, ref);
            if (val != NOT_FOUND) {
                return val;
            }

            ref = ref.getPrototype();
        }
        return NOT_FOUND;
    }

    /**
     * Prints the last entry first, with newlines only between lines. For [<script>, foo] and
     * indent "   ", the result is "   foo (...)" followed by "   <script> (...)" on the next line;
     * a null indent adds nothing.
     */
    private static String formatCallStack(List<CallFrame> callStack, String indent) {
        StringBuilder buf = new StringBuilder();
        int index = callStack.size();

        while (index-- > 0) {
            if (buf.length() > 0) {
                buf.append('\n');
            }

            CallFrame call = callStack.get(index);
            if (indent != null) {
                buf.append(indent);
            }

            buf.append(call.toString());
        }

        return buf.toString();
    }

    ////////////////////////////////////////////////////////////////////////
    // Fields

    private static final Logger _logger = Logging.getLogger();

    private static final Pattern _requires
            = Pattern.compile("^\\s*\\/\\/\\s*[@]\\s*require\\s+(\\S+)\\s*$",
                              Pattern.MULTILINE);

    private Console _console;

    private ScriptableObject _globalScope;

    /**
     * Holds canonical file paths from load, resource URL strings from loadResources, and names
     * exactly as given to eval.
     */
    private Set<String> _loadedScripts = new HashSet<>();

    /**
     * Shared by the debug frames, which push and pop entries, and Console.trace, which reads them;
     * the first entry is the outermost frame.
     */
    private final List<CallFrame> _callStack = new ArrayList<>();

    /**
     * Set by onExceptionThrown, then consumed and reset to null by runContextAction.
     */
    private List<CallFrame> _throwCallStack;

    /**
     * Both are fixed at construction and read on every Context entry.
     */
    private boolean _debugging;
    private int _optLevel;

    private ScriptRuntime _runtime;

    // Exposes Scriptable.NOT_FOUND to callers
    public static Object NOT_FOUND = Scriptable.NOT_FOUND;
}
