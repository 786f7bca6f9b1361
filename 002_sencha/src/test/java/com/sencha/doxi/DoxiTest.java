/*
 * Runs Doxi builds end to end on a small project written into a temp directory: one JavaScript
 * source and one Sass source, each tied to a profile, feeding a json output in "out". The project
 * helper writes both sources and doxi.json, and each test then builds through Doxi.dispatch, the
 * way the command line would, or through Project.load and build, which expose the error and
 * warning counts. The checks cover the files written per class, failures on a bad output name or a
 * missing project, markdown help, message codes moved between error, warning and ignore, output
 * dependencies, inherited docs, and where a link warning points.
 */
package com.sencha.doxi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sencha.core.exceptions.ExBuild;
import com.sencha.core.exceptions.ExNotFound;
import com.sencha.core.exceptions.ExState;
import com.sencha.doxi.project.Project;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class DoxiTest {
    /**
     * A class comment, then an enum comment above an object literal with one documented member;
     * the enum is expected to land under Shape as Shape.Direction.
     */
    private static final String JS = String.join("\n",
        "/**", " * @class Shape", " * A shape.", " */",
        "/**", " * @enum {String}", " * The directions.", " */",
        "Direction = {", "    /**", "     * Facing up.", "     */", "    UP: 'up'", "};", "");

    /**
     * Declares class Theme, a documented variable, a mixin whose signature and body fit on single
     * lines, and a second documented variable after it.
     */
    private static final String SASS = String.join("\n",
        "/**", " * @class Theme", " * The theme.", " */",
        "/**", " * The base color.", " */", "$base-color: #336699 !default;",
        "/**", " * Draws a border.", " * @param {number} $width The width.", " */",
        "@mixin shape-border($width) {", "    border: $width solid $base-color;", "}",
        "/**", " * The last color.", " */", "$last-color: blue !default;", "");

    @TempDir
    Path _dir;

    /**
     * Builds a project with no extra message settings and no extra output options.
     */
    private File project(String messages, String js) throws Exception {
        return project(messages, js, "");
    }

    /**
     * messages goes right after the opening brace, so it must be empty or end with a comma;
     * options goes inside the json output object before its closing brace, so it can add keys or
     * close that object and start another output.
     */
    private File project(String messages, String js, String options) throws Exception {
        Files.writeString(_dir.resolve("a.js"), js);
        Files.writeString(_dir.resolve("a.scss"), SASS);
        Path file = _dir.resolve("doxi.json");
        Files.writeString(file, "{" + messages
            + "\"profiles\": {\"js\": {\"language\": \"javascript\", \"builtins\": true},"
            + " \"sass\": {\"language\": \"sass\"}},"
            + "\"sources\": [{\"path\": \"a.js\", \"profile\": \"js\"}, {\"path\": \"a.scss\", \"profile\": \"sass\"}],"
            + "\"outputs\": {\"json\": {\"type\": \"json\", \"dir\": \"out\"" + options + "}}}");
        return file.toFile();
    }

    @Test
    public void buildWritesOneJsonPerClass() throws Exception {
        // Same as the command line "build <project file>".
        new Doxi().dispatch("build", project("", JS).getPath());

        String[] names = _dir.resolve("out").toFile().list();
        Arrays.sort(names);
        // Sorted, so the order is fixed: one file per class, with the nested enum in its own file.
        assertEquals("[Shape.Direction.json, Shape.json, Theme.json]", Arrays.toString(names));
        String direction = Files.readString(_dir.resolve("out/Shape.Direction.json"));
        assertTrue(direction.contains("\"$type\": \"enum\""), direction);
        assertTrue(direction.contains("\"name\": \"UP\""), direction);
        // The doc text keeps its trailing newline, shown escaped as \n in the JSON.
        assertTrue(direction.contains("\"text\": \"Facing up.\\n\""), direction);
        String theme = Files.readString(_dir.resolve("out/Theme.json"));
        assertTrue(theme.contains("\"name\": \"$base-color\""), theme);
        assertTrue(theme.contains("\"text\": \"The base color.\\n\""), theme);
        assertTrue(theme.contains("\"name\": \"shape-border\""), theme);
        assertTrue(theme.contains("\"text\": \"Draws a border.\\n\""), theme);
        // The variable after the one-line mixin is not read as one of its parameters.
        assertTrue(theme.contains("\"text\": \"The last color.\\n\""), theme);
        // The first and last index match only when $last-color appears exactly once.
        assertEquals(theme.indexOf("\"name\": \"$last-color\""), theme.lastIndexOf("\"name\": \"$last-color\""), theme);
    }

    @Test
    public void buildRejectsUnknownOutputAndMissingProject() throws Exception {
        String file = project("", JS).getPath();
        // A third argument names the output to build, and "html" is not among the outputs.
        ExNotFound ex = assertThrows(ExNotFound.class, () -> new Doxi().dispatch("build", file, "html"));
        assertEquals("Doxi project has no output named \"html\"", ex.getMessage());

        // With no project argument, the error lists the required parameter with its description
        // and points at the help command.
        ExState missing = assertThrows(ExState.class, () -> new Doxi().dispatch("build"));
        assertTrue(missing.getMessage().contains("doxi.build requires these parameters:"), missing.getMessage());
        assertTrue(missing.getMessage().contains("project (The project file (JSON))"), missing.getMessage());
        assertTrue(missing.getMessage().contains("doxi help build"), missing.getMessage());
    }

    @Test
    public void helpShowsTheDocumentedOptions() throws Exception {
        File out = _dir.resolve("help.md").toFile();
        // --outputfile sends the help for "build" to a file instead of the console.
        new Doxi().dispatch("help", "--markdown", "--outputfile", out.getPath(), "build");

        String help = Files.readString(out.toPath());
        assertTrue(help.startsWith("# doxi build"), help);
        assertTrue(help.contains("* `--project`, `-p` - The project file (JSON)"), help);
        assertTrue(help.contains("* `outputs` - The outputs to build"), help);
    }

    @Test
    public void messagesConfigChangesWhatIsCounted() throws Exception {
        // @extend names a class that is never defined, which by default counts as one error and
        // fails the build.
        String js = JS.replace(" * A shape.", " * @extend Missing\n * A shape.");
        ExBuild ex = assertThrows(ExBuild.class, () -> new Doxi().dispatch("build", project("", js).getPath()));
        assertEquals("Build failed with 1 error(s)", ex.getMessage());

        // Listing code D1109 under warnings turns that error into a warning.
        Project warned = Project.load(project("\"messages\": {\"warnings\": [\"D1109\"]},", js));
        warned.build();
        assertEquals(0, warned.getCountErrors());
        assertEquals(1, warned.getCountWarnings());

        // The same code given as the bare number 1109 under ignore drops the message entirely.
        Project ignored = Project.load(project("\"messages\": {\"ignore\": [1109]},", js));
        ignored.build();
        assertEquals(0, ignored.getCountErrors());
        assertEquals(0, ignored.getCountWarnings());

        File file = project("", JS.replace(" * A shape.", " * @bogus\n * A shape."));
        // Puts a messages block on the js source entry only, ignoring code 2000 there, the code
        // the unknown @bogus tag is expected to raise.
        Files.writeString(file.toPath(), Files.readString(file.toPath()).replace("\"profile\": \"js\"}",
            "\"profile\": \"js\", \"messages\": {\"ignore\": [2000]}}"));
        Project sourceIgnored = Project.load(file);
        sourceIgnored.build();
        assertEquals(0, sourceIgnored.getCountWarnings());
    }

    @Test
    public void defaultOutputBuildsItsDependencyAndDocsAreInherited() throws Exception {
        // The options close the json output, making it the default with links on and a dependency
        // on "more", then open a second json output writing to "more"; the parenthesized lines are
        // expected to appear as properties such as "second": 2.
        File file = project("", JS.replace(" * A shape.",
            " * @inheritdoc\n * (first=1)\n * (second=2)\n * A {@link Shape shape}."),
            ", \"links\": true, \"autoLinks\": true, \"default\": true, \"depends\": [\"more\"]},"
            + " \"more\": {\"type\": \"json\", \"dir\": \"more\"");
        // Replaces the Sass source: Sub extends Base and inherits its text, and the mixin spreads
        // its parameters over several lines and sets a local $inner in its body.
        Files.writeString(_dir.resolve("a.scss"), String.join("\n",
            "/**", " * @class Base", " * @inheritdoc", " * Base text.", " */",
            "/**", " * @class Sub", " * @extend Base", " * @inheritdoc", " */",
            "/**", " * Two params.", " * @param {number} $a A.", " * @param {number} $b B.", " */",
            "@mixin two(", "    $a,", "    $b: 2px) {", "    $inner: 1;", "}", ""));
        Project project = Project.load(file);
        project.build();

        assertEquals(0, project.getCountWarnings());
        // Building the default output also built "more", since json depends on it.
        assertTrue(_dir.resolve("more/Sub.json").toFile().isFile());
        String sub = Files.readString(_dir.resolve("out/Sub.json"));
        assertTrue(sub.contains("\"text\": \"Base text.\\n\""), sub);
        // A variable set inside the mixin body is not documented.
        assertFalse(sub.contains("$inner"), sub);
        String shape = Files.readString(_dir.resolve("out/Shape.json"));
        // With links on, the link markup is kept in the text as written.
        assertTrue(shape.contains("\"text\": \"A {@link Shape shape}.\\n\""), shape);
        assertTrue(shape.contains("\"second\": 2"), shape);

        Builder builder = new Builder();
        builder.setDocument(new com.sencha.doxi.model.Document());
        // A new Builder given a Document starts with that document's global scope as its current
        // scope.
        assertEquals(builder.getDocument().getGlobal(), builder.getCurrentScope());
    }

    @Test
    public void linkWarningPointsAtTheLinkInItsSourceLine() throws Exception {
        String js = JS.replace(" * A shape.", " * A {@link Shape shape},\n * not a {@link Nowhere}.");
        // Warnings go to System.err, so it is captured here and restored in finally even if the
        // build throws.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        Project project;
        try {
            project = Project.load(project("", js, ", \"links\": true, \"autoLinks\": true"));
            project.build();
        } finally {
            System.setErr(err);
        }
        assertEquals(1, project.getCountWarnings(), log.toString());
        assertTrue(log.toString().contains("D2132 Link does not match a defined name -- \"Nowhere\" ("
            + _dir.resolve("a.js").toFile().getCanonicalPath() + ":4:17)"), log.toString());
    }
}
