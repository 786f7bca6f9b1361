/*
 * The doc generator's command line. "build" loads a project file and builds its outputs, "help"
 * shows help on the commands, and no command at all shows the help as well. A failed build, a
 * missing project file or an unknown output prints the error and exits with status 1.
 */
package com.sencha.doxi;

import com.sencha.core.cli.Command;
import com.sencha.core.cli.Commands;
import com.sencha.core.cli.HelpCommand;
import com.sencha.core.cli.annotations.Configures;
import com.sencha.core.cli.annotations.Doc;
import com.sencha.core.cli.annotations.Required;
import com.sencha.core.exceptions.BasicException;
import com.sencha.core.exceptions.ExBuild;
import com.sencha.core.util.Logging;
import com.sencha.core.util.annotations.Alias;
import com.sencha.doxi.project.Project;

import java.io.File;

import org.fusesource.jansi.AnsiConsole;
import org.slf4j.Logger;

@Doc("Generates documentation from the doc comments of JavaScript and Sass sources")
public class Doxi extends Commands {
    public static void main(String[] args) {
        // Sets up the console stream that the help output writes to.
        AnsiConsole.systemInstall();
        try {
            new Doxi().dispatch(args);
        } catch (BasicException ex) {
            _logger.error(ex.getMessage());
            System.exit(1);
        }
    }

    public Doxi() {
        setCommandName("doxi");
    }

    public HelpCommand createHelp() {
        return new HelpCommand();
    }

    @Doc("Builds the outputs of a project file")
    public BuildCommand createBuild() {
        return new BuildCommand();
    }

    public static class BuildCommand extends Command {
        public File getProject() {
            return _project;
        }

        @Required
        @Doc("The project file (JSON)")
        public void setProject(File project) {
            _project = project;
        }

        /**
         * Builds the named outputs, or the project's default output when none is named, then
         * reports the error and warning counts; errors fail the build.
         */
        public void execute(
            @Configures("project") File project,
            @Doc("The outputs to build (default: the project's default output)")
            @Alias("outputs") String... outputs
        ) {
            Project doxi = Project.load(project);
            doxi.build(outputs);
            _logger.info("{} error(s), {} warning(s)", doxi.getCountErrors(), doxi.getCountWarnings());
            if (doxi.getCountErrors() > 0) {
                throw new ExBuild("Build failed with {0} error(s)", doxi.getCountErrors());
            }
        }

        private File _project;
    }

    private static final Logger _logger = Logging.getLogger();
}
