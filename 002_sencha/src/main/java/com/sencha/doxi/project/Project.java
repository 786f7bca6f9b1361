/*
 * Loads a documentation project from a config object, then either parses every source file into
 * one Document or runs named outputs. The constructor sets up profiles first, then sources, then
 * outputs, because each Source looks up its profile while it is being built and adds itself to the
 * project. Outputs then have their "depends" names turned into Output references, with a check for
 * cycles. getDocument creates the Document on first use and keeps it, and build queues outputs and
 * runs registered hooks around them. One EventSink counts non-duplicate messages by level for the
 * project, its builders and its outputs.
 */
package com.sencha.doxi.project;

import com.sencha.core.diagnostic.EventRecord;
import com.sencha.core.diagnostic.EventSink;
import com.sencha.core.exceptions.ExNotFound;
import com.sencha.core.exceptions.ExParse;
import com.sencha.core.exceptions.ExState;
import com.sencha.core.exceptions.ExVersion;
import com.sencha.core.functional.Each;
import com.sencha.core.functional.Each2;
import com.sencha.core.functional.Func;
import com.sencha.core.util.Collections;
import com.sencha.core.util.ConfigObject;
import com.sencha.core.util.Logging;
import com.sencha.core.util.Maps;
import com.sencha.doxi.Builder;
import com.sencha.doxi.message.Manager;
import com.sencha.doxi.model.Document;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

/**
 * NOTE: Not thread-safe
 */
public class Project extends Item {

    public Project(File baseDir, ConfigObject config) {
        super(null, config);
        setBaseDir(baseDir);
        if (config != null) {
            // The project's own message manager is set up and connected to the counting sink
            // before any profile or source can report.
            configure(_messages);
            _messages.setEventSink(_eventSink);

            ConfigObject profiles = config.getObject("profiles");
            ConfigObject outputs  = config.getObject("outputs");
            List         sources  = config.getList("sources");

            // Profiles must exist before sources, since each Source constructor picks its profile
            // by name or through getDefaultProfile.
            if (profiles != null) {
                configureProfiles(profiles);
            }
            if (sources != null) {
                configureSources(sources);
            }
            if (outputs != null) {
                configureOutputs(outputs);
            }
        }
    }

    /**
     * A null base directory makes relative paths resolve against the working directory, because
     * new File(null, path) behaves like new File(path).
     */
    public Project(ConfigObject config) {
        this(null, config);
    }

    /**
     * With no config, nothing is set up and profiles, sources and outputs stay empty.
     */
    public Project() {
        this(null, null);
    }

    /**
     * Loads project from file
     */
    public static Project load(File file) {
        // A missing version counts as version 1, and any other number is rejected. The base
        // directory is the parent of the file's absolute path, so relative source paths resolve
        // next to the project file.
        ConfigObject config = ConfigObject.load(file);
        Integer      version = config.getInteger("version");

        if (version == null || version == 1) {
            Project project = new Project(file.getAbsoluteFile().getParentFile(), config);

            return project;
        }

        throw new ExVersion("Unsupported project version {0}", version);
    }

    /**
     * Builds project outputs
     */
    public void build(String... outputs) {
        // An unknown name throws before any hook is called, so hooks never see a partial plan.
        List<Output> build = new ArrayList<Output>();

        // With no names given, the default output is queued with its dependencies, as a named
        // output is.
        if (outputs == null || outputs.length == 0) {
            if (_defaultOutput == null) {
                throw new ExState("Project has no default output defined");
            }
            plan(_defaultOutput, build);
        }
        else {
            for (String name : outputs) {
                Output output = _outputs.get(name);
                if (output == null) {
                    throw new ExNotFound("Doxi project has no output named \"{0}\"", name);
                }

                // Get output and any "depends" outputs specified

                // Use this list instead of outputs.length because depends may add additional
                // outputs
                plan(output, build);
            }
        }

        // Call hooks
        for (ProjectHook hook : _hooks) {
            // Hooks receive the full planned list, dependencies included, before any output runs.
            hook.beforeBuild(build);
        }

        for (Output output : build) {
            // Each output's messages go to the project sink, so they count toward getCountErrors
            // and getCountWarnings.
            output.getMessageManager().setEventSink(_eventSink);

            // Call hooks
            for (ProjectHook hook : _hooks) {
                hook.beforeOutput(output);
            }
            // Perform the output
            output.execute();
            // Call hooks
            for (ProjectHook hook : _hooks) {
                hook.afterOutput(output);
            }
        }

        // Call hooks
        for (ProjectHook hook : _hooks) {
            hook.afterBuild(build);
        }
    }

    public File getBaseDir() {
        return _baseDir;
    }
    public void setBaseDir(File baseDir) {
        _baseDir = baseDir;
    }

    public int getCountErrors() {
        return _counterError;
    }
    public int getCountWarnings() {
        return _counterWarning;
    }

    public Output getDefaultOutput() {
        return _defaultOutput;
    }
    public void setDefaultOutput(Output value) {
        _defaultOutput = value;
    }

    /**
     * Returns null when there are zero profiles or more than one, and a Source with no explicit
     * profile then fails.
     */
    public Profile getDefaultProfile() {
        // Only a single defined profile can serve as the default
        if (_profiles.size() == 1) {
            return _profiles.values().iterator().next();
        }

        return null;
    }

    /**
     * Built once and cached, so sources or hooks added after the first call have no effect on the
     * returned Document.
     */
    public Document getDocument() {
        if (_document == null) {
            _document = new Document();
            _document.setBaseDir(getBaseDir());
            _document.setManager(_messages);
            // The callback keeps the builder of the last source it saw and makes a new one only
            // when the source changes. For sources A (files a1, a2) and B (file b1), two builders
            // are made: at a1 and at b1.
            new Each2<Source, File>() {

                Builder builder;
                Source  lastSource;

                @Override
                public boolean process(Source source, File file) {
                    // Directories and missing paths are skipped, and returning true keeps the scan
                    // going.
                    if (file.isFile()) {
                        _logger.info("Processing {}", file);
                        if (lastSource != source) {
                            lastSource = source;
                            builder = source.createBuilder(_document);
                            builder.getMessageManager().setEventSink(_eventSink);

                            // Call hooks
                            for (ProjectHook hook : _hooks) {
                                hook.builderCreated(builder);
                            }
                        }

                        // Call hooks
                        for (ProjectHook hook : _hooks) {
                            hook.beforeFile(builder, file);
                        }
                        builder.process(file);
                    }

                    return true;
                }

                public void go() {
                    Project.this.scan(this);
                }

            }.go();
            // Finishing runs only after every file of every source has been processed, using the
            // current inheritDoc flag.
            _document.finish(_inheritDoc);
        }

        return _document;
    }

    /**
     * Throws instead of returning null, so a bad "profile" name in a source config fails when that
     * source is constructed.
     */
    public Profile getProfile(String name) {
        Profile result = _profiles.get(name);

        if (result == null) {
            throw new ExNotFound("Profile \"{0}\" is not defined", name);
        }

        return result;
    }

    @Override
    public Project getProject() {
        return this;
    }

    public List<Source> getSources() {
        return _sources;
    }

    /**
     * Register a {@link ProjectHook}.  The <code>register</code> methods must
     * be called before the calls to {@link #getDocument} and {@link #build} to
     * receive their callbacks.
     */
    public void register(ProjectHook hook) {
        _hooks.add(hook);
    }

    @Override
    public File resolveFile(String path) {
        File file = new File(path);

        if (!file.isAbsolute()) {
            file = new File(getBaseDir(), path);
        }

        return file;
    }

    /**
     * Turns the per-source Each callbacks into Each2 calls by storing the current source in a
     * field before each src.scan. The result of src.scan is ignored, so the loop always moves on
     * to the next source.
     */
    public void scan(final Each2<Source, File> each) {
        new Each<File>() {

            Source source;

            @Override
            public boolean process(File item) {
                return each.process(source, item);
            }

            public void go() {
                for (Source src : _sources) {
                    source = src;
                    src.scan(this);
                }
            }

        }.go();
    }

    /**
     * Called by the Source constructor, which is how configureSources and outside callers fill the
     * list.
     */
    void addSource(Source source) {
        _sources.add(source);
    }

    /**
     * The LinkedHashMap keeps the config order, which sets the order in which outputs are
     * resolved. A second output marked default throws ExParse naming both outputs.
     */
    private void configureOutputs(ConfigObject outputs) {
        for (String name : outputs.keySet()) {
            ConfigObject value  = outputs.getObject(name);
            Output       output = Output.create(this, value);

            output.setName(name);

            _outputs.put(name, output);

            if (output.isDefault()) {
                if (_defaultOutput != null) {
                    throw new ExParse("Multiple default outputs: {0} and {1}", _defaultOutput.getName(), name);
                }

                _defaultOutput = output;
            }
        }

        // Dependencies are resolved only once every output exists, so forward references work.
        // Outputs already resolved as a dependency of an earlier output are skipped.
        List<Output> resolving = new ArrayList<Output>();

        for (Output output : _outputs.values()) {
            if (output.getDependencies() == null) {
                resolve(output, resolving);
            }
        }

        // When there is exactly one output, it becomes the default whatever its own setting.
        if (_outputs.size() == 1) {
            // By default.
            //   If there's only 1 output and it is not *explicitly* marked
            //   as default, make it default
            _defaultOutput = Maps.first(_outputs);
        }
    }

    /**
     * Entries whose value is not an object are skipped. The HashMap does not keep config order.
     */
    private void configureProfiles(ConfigObject profiles) {
        for (String profile: profiles.keySet()) {
            ConfigObject config  = profiles.getObject(profile);

            if (config != null) {
                Profile prof = new Profile(this, profile, config);

                _profiles.put(profile, prof);
            }
        }
    }

    /**
     * A string entry is a bare path and an object entry is a full source config. Other types are
     * ignored, and each new Source adds itself to the project.
     */
    private void configureSources(List sources) {
        for (Object sourceConfig : sources) {
            if (sourceConfig instanceof String) {
                new Source(this, (String) sourceConfig);
            }
            else if (sourceConfig instanceof ConfigObject) {
                new Source(this, (ConfigObject) sourceConfig);
            }
        }
    }

    /**
     * Depth-first, with each output placed before its dependencies, and the contains check stops
     * duplicates. If A depends on B and C and B depends on C: A is added, then B, then C, and A's
     * C is already present, giving [A, B, C]. getDependencies must be non-null, which
     * configureOutputs ensures for configured outputs.
     */
    private void plan(Output output, List<Output> outputs) {
        if (!outputs.contains(output)) {
            outputs.add(output);

            for (Output out : output.getDependencies()) {
                plan(out, outputs);
            }
        }
    }

    /**
     * resolving is the current chain of outputs. If the output just added also appears earlier in
     * the chain, there is a cycle. With A depending on B and B on A, the chain grows to [A, B, A];
     * indexOf(A) is 0, which is less than 2, so it throws "A --> B --> A".
     */
    private void resolve(final Output output, List<Output> resolving) {
        resolving.add(output);

        // need to detect circularity here
        if (resolving.indexOf(output) < resolving.size() - 1) {
            throw new ExState("Circular output dependencies: {0}",
                    Collections.join(resolving, " --> ", new Func<String, Output>() {

                        @Override
                        public String call(Output output) {
                            return output.getName();
                        }}));
        }

        String[] deps = output.getDepends();

        if (deps != null && deps.length != 0) {
            List<Output> dependencies = new ArrayList<Output>();

            for (String name : deps) {
                Output dep = _outputs.get(name);
                if (dep == null) {
                    throw new ExState("Output \"{0}\" not found (required by \"{1}\")",
                                name, output.getName());
                }

                // An output on the chain still has null dependencies, so it is entered again and
                // the cycle check above catches it.
                if (dep.getDependencies() == null) {
                    resolve(dep, resolving);
                }

                dependencies.add(dep);
            }

            output.setDependencies(dependencies.toArray(new Output[dependencies.size()]));
        }
        else {
            // An empty or missing depends is stored as empty arrays, so plan can loop over it and
            // configureOutputs will not resolve it again.
            output.setDepends(NO_DEPENDS);
            output.setDependencies(Output.NONE);
        }

        // On this path the output appears in the chain only once, so removing the first occurrence
        // pops it.
        resolving.remove(output);
    }

    public boolean isInheritDoc() {
        return _inheritDoc;
    }

    public void setInheritDoc(boolean inheritDoc) {
        _inheritDoc = inheritDoc;
    }

    private static Logger _logger = Logging.getLogger();
    private static final String[] NO_DEPENDS = new String[0];
    /**
     * Counts only non-duplicate events, by handler name ignoring case. Other names are not
     * counted, and only the error and warning counts have getters.
     */
    private final EventSink _eventSink = new EventSink() {

        @Override
        public void onLog(EventRecord event) {
            if (!event.isDuplicate()) {
                String level = event.getMessage().getHandler().getName();

                if ("ERROR".equalsIgnoreCase(level)) ++_counterError;
                else if ("WARNING".equalsIgnoreCase(level)) ++_counterWarning;
                else if ("INFO".equalsIgnoreCase(level)) ++_counterInfo;
                else if ("DEBUG".equalsIgnoreCase(level)) ++_counterDebug;
                else if ("TRACE".equalsIgnoreCase(level)) ++_counterTrace;
            }
        }
    };

    private File                    _baseDir;
    private final List<ProjectHook> _hooks    = new ArrayList<ProjectHook>();
    private final Manager           _messages = new Manager();
    private final Map<String, Output>  _outputs  = new LinkedHashMap<String, Output>();
    private final Map<String, Profile> _profiles = new HashMap<String, Profile>();
    private final List<Source>         _sources  = new ArrayList<Source>();
    private Output                  _defaultOutput;
    private Document                _document;
    /**
     * Passed to Document.finish, so it must be set before the first getDocument call to have any
     * effect.
     */
    private boolean                 _inheritDoc = true;
    private volatile int            _counterError;
    private volatile int            _counterWarning;
    private volatile int            _counterInfo;
    private volatile int            _counterDebug;
    private volatile int            _counterTrace;
}
