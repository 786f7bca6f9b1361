/*
 * Builds a configured Builder for a document from a named profile's config. The config sets the
 * language, undocumented-item handling, recognizers, processors, default tags, defaults and
 * built-in types. A profile takes the project as its base, so the final configure call applies the
 * project's message settings before the profile's.
 */
package com.sencha.doxi.project;

import com.sencha.core.exceptions.ExArg;
import com.sencha.core.functional.Each;
import com.sencha.core.util.ConfigObject;
import com.sencha.core.util.Converter;
import com.sencha.core.util.Files;
import com.sencha.core.util.Paths;
import com.sencha.doxi.Builder;
import com.sencha.doxi.model.Document;

import java.io.File;
import java.util.List;

public class Profile extends Item {

    public Profile(Project project, String name, ConfigObject config) {
        super(project, config);
        _name = name;
        // Making the project the base ties the profile into Item's parent chain, which setBase
        // checks for cycles.
        setBase(project);
    }

    public String getName() {
        return _name;
    }

    public Builder createBuilder(Document document) {
        Builder builder = new Builder(document);

        ConfigObject config = getConfig();

        // The language defaults to "javascript". A language that is neither JavaScript nor Sass
        // gets no recognizers, standard processors or built-ins from the branches below.
        String language = config.getString("language", "javascript");
        Boolean includeUndoc = config.getBoolean("undocumented");

        builder.setLanguage(language);

        if (includeUndoc != null) {
            // Only an explicit value is applied, so leaving "undocumented" out keeps the Builder's
            // own setting.
            builder.setIncludeUndocumentedItems(includeUndoc.booleanValue());
        }

        ConfigObject processors = config.getObject("processors");

        // Always register the recognizers.
        //
        if (builder.isJavaScript()) {
            builder.registerJavaScriptRecognizers();
        } else if (builder.isSass()) {
            builder.registerSassRecognizers();
        }

        // If there is no processors block, the standard processors for the
        // language are registered. Otherwise the block decides; the
        // "standard" set of JavaScript processors is registered unless
        // "standard" is explicitly false.
        //
        if (processors != null) {
            configureProcessors(builder, processors);
        } else {
            if (builder.isJavaScript()) {
                builder.registerJavaScriptProcessors();
            } else if (builder.isSass()) {
                builder.registerSassProcessors();
            }
        }
        // If the language is JavaScript, classes default to extending
        // 'Object' in the absence of other context.
        //
        if (builder.isJavaScript()) {
            builder.addDefaultTags("class", "@extend Object");
        }

        ConfigObject defaults = config.getObject("defaults");

        if (defaults != null) {
            builder.addDefaults(defaults);
        }

        // default built-in types
        Object builtins = config.get("builtins");

        if (builtins != null) {
            if (builtins instanceof List) {
                // Each list element is taken by toString, so non-string entries are accepted.
                for (Object builtin : (List) builtins) {
                    String name = builtin.toString();
                    builder.addBuiltIn(name);
                }
            } else if (builtins instanceof Boolean) {
                // false registers nothing, and true registers the language's standard built-ins.
                if (((Boolean) builtins).booleanValue()) {
                    if (builder.isJavaScript()) {
                        builder.registerJavaScriptBuiltIns();
                    } else if (builder.isSass()) {
                        builder.registerSassBuiltIns();
                    }
                }
            } else if (builtins instanceof String) {
                // Names are trimmed, so "Foo,Bar" and "Foo, Bar" both add "Foo" and "Bar".
                String[] names = ((String) builtins).split(",");
                for (String name : names) {
                    builder.addBuiltIn(name.trim());
                }
            } else {
                throw new ExArg("Invalid value for \"builtins\" property: {0}",
                        builtins);
            }
        }

        configure(builder.getMessageManager());

        return builder;
    }

    public Builder createBuilder() {
        return createBuilder(getProject().getDocument());
    }

    /**
     * Processes the processors section of a profile adding standard processors
     * if requested and processing any user-specified files to load processors
     * from.
     */
    private void configureProcessors(final Builder builder,
            ConfigObject processors) {
        boolean standard = processors.getBoolean("standard", true);

        // Standard processors are registered only for JavaScript, so a Sass profile with a
        // processors block gets no standard processors and depends on its custom entries.
        if (standard && builder.isJavaScript()) {
            builder.registerJavaScriptProcessors();
        }

        List custom = processors.getList("custom");

        if (custom != null) {
            Project project = getProject();
            for (Object entry : custom) {
                // Each custom entry is converted to a path string and resolved through the project
                // before Files.each walks it.
                String path = Converter.convert(entry, String.class);
                File file = project.resolveFile(path);
                Files.each(file, new Each<File>() {
                    @Override
                    public boolean process(File entry) {
                        // Only files with a js extension are registered as processors; other files
                        // are skipped.
                        if (Paths.hasExtension(entry, "js")) {
                            builder.register(entry);
                        }
                        return true;
                    }
                });
            }
        }
    }

    private final String _name;

}
