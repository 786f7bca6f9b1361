/*
 * A source: input path entries tied to one profile. The constructor picks the profile and adds the
 * source to its project. scan walks every path entry, and createBuilder makes a builder from the
 * profile, adjusted by this source's "undocumented" and "defaults" settings.
 */
package com.sencha.doxi.project;

import com.sencha.core.exceptions.ExState;
import com.sencha.core.functional.Each;
import com.sencha.core.util.ConfigObject;
import com.sencha.core.util.Files;
import com.sencha.core.util.Logging;
import com.sencha.doxi.Builder;
import com.sencha.doxi.model.Document;

import java.io.File;

import org.slf4j.Logger;

public class Source extends Item {

    /**
     * A bare path string becomes a config holding just that "path".
     */
    public Source(Project p, String path) {
        this(p, makeConfig(path));
    }

    public Source(Project p) {
        this(p, NULL_CONFIG);
    }

    /**
     * The profile named by "profile" wins. Otherwise the project default is used, which exists
     * only when there is exactly one profile, and with none the constructor throws ExState.
     */
    public Source(Project p, ConfigObject config) {
        super(p, config);

        Profile profile  = p.getDefaultProfile();

        if (config != null) {
            String[] path = config.getPath("path");
            String prof = config.getString("profile");

            setPath(path);
            if (prof != null) {
                profile = p.getProfile(prof);
            }
        }

        if (profile == null) {
            throw new ExState("Cannot determine profile for source");
        }

        _profile = profile;

        setBase(profile);

        // Added to the project only after a profile is found, so a source that fails to construct
        // is never scanned.
        p.addSource(this);
    }

    /**
     * "undocumented" overrides the builder only when it is present, and "defaults" is added only
     * when it is an object.
     */
    public Builder createBuilder(Document document) {
        Profile      profile  = getProfile();
        Builder      builder  = profile.createBuilder(document);
        ConfigObject config   = getConfig();
        ConfigObject defaults = config.getObject("defaults");
        Boolean      includeUndoc = config.getBoolean("undocumented");

        configure(builder.getMessageManager());

        if (includeUndoc != null) {
            builder.setIncludeUndocumentedItems(includeUndoc);
        }

        if (defaults != null) {
            builder.addDefaults(defaults);
        }

        return builder;
    }

    /**
     * Calls getDocument, which parses every source the first time it is called.
     */
    public Builder createBuilder() {
        return createBuilder(getProject().getDocument());
    }

    public Profile getProfile() {
        return _profile;
    }

    public String[] getPath() {
        return _path;
    }
    public void setPath(String[] value) {
        _path = value;
    }

    /**
     * Throws when no path is set. It stops and returns false at the first entry for which
     * Files.each returns false, and later entries are skipped.
     */
    public boolean scan(Each<File> each) {
        String[] path = getPath();

        if (path == null) {
            throw new ExState("Source requires a \"path\"");
        }

        for (String entry : path) {
            File file = resolveFile(entry);
            if (!Files.each(file, each)) {
                return false;
            }
        }

        return true;
    }

    private static ConfigObject makeConfig(String path) {
        ConfigObject result = new ConfigObject();

        result.put("path", path);

        return result;
    }

    private static Logger _logger = Logging.getLogger();
    private final Profile _profile;
    private String[]      _path;
}
