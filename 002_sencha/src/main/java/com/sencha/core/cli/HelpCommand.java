/*
 * Builds help for command-line commands as markdown text, then prints it styled for the terminal
 * or writes it raw to stdout or a file. execute resolves the requested command path from the
 * parent command set, and generateMarkdown renders a heading, the command's own markdown body, its
 * options, and then either a syntax line (for a single command) or lists of categories and
 * commands (for a command set). In reference mode generateSubMarkdown repeats this for every
 * visible child, recursing through nested sets. The setters must be called before execute, because
 * the _markdown, _reference, _private and _outputFile flags are read throughout generation and
 * output.
 */
package com.sencha.core.cli;

import com.sencha.core.cli.annotations.Configures;
import com.sencha.core.cli.annotations.Default;
import com.sencha.core.cli.annotations.Doc;
import com.sencha.core.cli.annotations.Private;
import com.sencha.core.cli.annotations.Required;
import com.sencha.core.cli.annotations.Syntax;
import com.sencha.core.exceptions.ExArg;
import com.sencha.core.exceptions.ExNotFound;
import com.sencha.core.exceptions.ExState;
import com.sencha.core.functional.Func;
import com.sencha.core.util.Ansi;
import com.sencha.core.util.Beans;
import com.sencha.core.util.Files;
import com.sencha.core.util.Logging;
import com.sencha.core.util.MethodInvoker;
import com.sencha.core.util.Nameable;
import com.sencha.core.util.Reflections;
import com.sencha.core.util.Streams;
import com.sencha.core.util.Strings;
import com.sencha.core.util.annotations.Alias;

import java.lang.annotation.Annotation;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.slf4j.Logger;

@Doc(value="Displays help for commands")
public class HelpCommand extends Command {

    public boolean getMarkdown() {
        return _markdown;
    }

    @Private
    @Doc(value="Display help in raw markdown")
    public void setMarkdown(boolean x) {
        _markdown = x;
    }

    public boolean getReference() {
        return _reference;
    }

    @Private
    @Doc(value="Generate reference document for all command(s)")
    public void setReference(boolean x) {
        _reference = x;
    }

    public boolean getPrivate() {
        return _private;
    }

    @Private
    @Doc(value="Display help for internal, experimental and private commands and switches")
    public void setPrivate(boolean x) {
        _private = x;
    }

    @Private
    @Doc(value="Write help to specified file instead of stdout")
    public void setOutputfile(String outputfile) {
        _outputFile = outputfile;
    }

    /**
     * In reference mode the markdown is never converted to ANSI, whatever _markdown says.
     * Otherwise it is converted unless _markdown is set. A file named by _outputFile then receives
     * the converted text, and stdout is used only when _outputFile is null.
     */
    protected void writeOutput(String output) {
        if (_reference) {
            if (_outputFile == null)
                System.out.println(output);
            else {
                Files.writeFile(_outputFile, output);
            }
        }
        else {
            if (!_markdown)
                output = convertMarkdownToAnsi(output);
            if (_outputFile == null)
                Ansi.echo(output);
            else {
                Files.writeFile(_outputFile, output);
            }
        }
    }

    /**
     * With no arguments the target is the parent command set itself. In reference mode a command
     * set's own body is skipped: its children are rendered first, then a single top heading is
     * prepended and the children's headings are nested one level under it. For example, a set
     * named "generate" gets "# generate" above "## generate app".
     */
    public void execute(
        @Doc(value="The command path for which to display help (e.g., \"generate app\")")
        @Alias(value="command")
        String ... commands
    ) {
        StringBuilder markdown = new StringBuilder();

        Commands root = getParent();
        AbstractCommand cmd = getCommand(commands);

        if (_reference) {
            if (cmd instanceof Commands) {
                generateSubMarkdown(markdown, (Commands) cmd, true);
                StringBuilder out = new StringBuilder();
                out.append("# ").append(cmd.getCommandName(true).replace('.', ' ')).append("\n\n");
                out.append(nestMarkdown(markdown.toString(), 1));
                markdown = out;
            }
            else {
                generateMarkdown(markdown, cmd, true);
            }
        }
        else {
            generateMarkdown(markdown, cmd, false);

            // Walks from the resolved command up to the root, destroying each instance made while
            // resolving the path. The parent is read before destroy is called. The loop does
            // nothing when no path was given, and reference mode does not run it at all.
            for (AbstractCommand parent;  cmd != root;  cmd = parent) {
                parent = cmd.getParent();
                cmd.destroy();
            }
        }

        writeOutput(markdown.toString());
    }

    /**
     * Works line by line. Leading '#' characters give the heading level and are dropped along with
     * the spaces after them. Level 1 becomes bold underlined, level 2 underlined, and level 3 or
     * deeper bold. For example, "## Syntax" yields "Syntax" underlined. Every line gets a '\n',
     * including a final line that had none, and empty input yields "".
     */
    private String convertMarkdownToAnsi(String markdown) {
        StringBuilder ansi = new StringBuilder();

        for (int i = 0, len = markdown.length(); i < len; ) {
            int heading = 0;
            int eol = markdown.indexOf('\n', i);
            if (markdown.charAt(i) == '#') {
                heading = 0;
                while (i < len && markdown.charAt(i) == '#') {
                    ++i;
                    ++heading;
                }
                while (i < len && markdown.charAt(i) == ' ') {
                    ++i;
                }
            }

            String line = markdown.substring(i, (eol < 0) ? len : eol);

            switch (heading) {
                case 0:
                    // Plain lines get inline styling in this order: asterisk runs, then backtick
                    // spans, then underscore runs. Backtick code is shown bold, the same as bold
                    // text, and underscore emphasis is underlined.
                    line = Strings.replaceAll(line, _boldRe, new Func<String, String>() {
                        public String call(String part) {
                            return Ansi.B(part);
                        }
                    });
                    line = Strings.replaceAll(line, _monoRe, new Func<String, String>() {
                        public String call(String part) {
                            return Ansi.B(part);
                        }
                    });
                    line = Strings.replaceAll(line, _italicRe, new Func<String, String>() {
                        public String call(String part) {
                            return Ansi.U(part);
                        }
                    });
                    ansi.append(line);
                    break;
                case 1:
                    line = Ansi.BU(line);
                    ansi.append(line);
                    break;
                case 2:
                    line = Ansi.U(line);
                    ansi.append(line);
                    break;
                default:
                    line = Ansi.B(line);
                    ansi.append(line);
                    break;
            }

            ansi.append('\n');

            i = (eol < 0) ? len : eol + 1;
        }

        return ansi.toString();
    }

    /**
     * Each name must be a child of the current target, and the target must be a command set, so
     * the walk stops with ExArg at the first bad step. args accumulates the path for the message.
     * For {"generate","app"}, "generate" is resolved under the parent and then "app" under it, and
     * an unknown "app" reports No such command "generate app".
     */
    private AbstractCommand getCommand(String ... commands) {
        AbstractCommand target = getParent();
        String args = null;
        for (String name : commands) {
            if (!(target instanceof Commands)) {
                throw new ExArg("Command \"{0}\" has no sub-category \"{1}\"", args, name);
            }
            Commands targetCommands = (Commands) target;

            if (args == null) args = name;
            else args += ' ' + name;

            if (!targetCommands.hasCommand(name)) {
                throw new ExArg("No such command \"{0}\"", args);
            }
            target = targetCommands.findCommand(name);
        }
        return target;
    }

    private void generateMarkdown(StringBuilder help, AbstractCommand target, boolean recurse) {
        String command = target.getCommandName(true).replace('.', ' ');

        // The root has no parent, so help for the whole tool starts straight with its body,
        // without a "# " heading.
        if (target.getParent() != null) {
            help.append("# ").append(command).append("\n\n");
        }

        URL markdownUrl = target.getMarkdownUrl();

        try {
            String body = Streams.readAll(markdownUrl);
            // The command's own markdown is nested one level so its headings sit below the command
            // heading, for example "# Usage" becomes "## Usage". A missing document is silent
            // unless private mode is on.
            body = nestMarkdown(body, 1);
            help.append(body);
        } catch (ExNotFound e) {
            if (getPrivate()) {
                help.append("MISSING: ").append(markdownUrl.getPath());
            }
        }

        help.append('\n');

        List<Documentation> options = new ArrayList<Documentation>();
        List<Documentation> categories = new ArrayList<Documentation>();
        List<Documentation> commands = new ArrayList<Documentation>();

        // Every property goes to appendHelp as the full list, even when private ones are filtered
        // out of options.
        List<AbstractCommand.Property> props = target.getProperties().getProperties();
        for (AbstractCommand.Property prop : props) {
            if (_private || prop.docs.isPublic()) {
                options.add(prop.docs);
            }
        }

        // appendHelp returns without appending when there are no options, so a grown buffer means
        // an Options section was written. That decides both "[options]" in the syntax line and the
        // continuation indent.
        final int before = help.length();
        appendHelp("Options", options, _optionItemFormat, props, help);

        if (target instanceof Command) {
            try {
                final StringBuilder documentedParams = new StringBuilder();
                final MethodInvoker<Object, Command> executor = ((Command) target).getExecuteInvoker();
                final Beans.Entry entry = Beans.getInstance().getEntry(target.getClass());
                boolean hasOptions = help.length() > before;

                help.append('\n').append("## Syntax\n").append('\n').append("    ").append(command).append(' ');
                if (hasOptions) {
                    help.append("[options] ");
                }
                // An @Syntax annotation on the execute method replaces the generated argument
                // list, and then no Where section is produced.
                Syntax syntax = executor.getMethod().getAnnotation(Syntax.class);
                if (syntax != null) {
                    help.append(syntax.value());
                } else {

                    // Called once per execute parameter. With @Configures the argument is named
                    // after a bean property and is optional unless that property has @Required.
                    // Otherwise @Alias names it, and @Default makes it optional and shows the
                    // value, so a parameter with @Alias("name") and @Default("x") prints
                    // [name="x"]. A parameter with neither falls back to its type's simple name,
                    // and a varargs last parameter gets "...".
                    executor.each(new MethodInvoker.EachParameter() {
                        public void onParameter(int index, Class type, Annotation[] meta, boolean last) {
                            String arg = null;
                            boolean required = true;
                            String defVal = "";
                            Configures cfg = Reflections.getAnnotation(meta, Configures.class);
                            if (cfg == null) {
                                Alias alias = Reflections.getAnnotation(meta, Alias.class);
                                if (alias != null) arg = alias.value();
                                Default def = Reflections.getAnnotation(meta, Default.class);
                                if (def != null) {
                                    defVal = "=\"" + def.value() + '"';
                                    required = false;
                                }
                            }
                            else {
                                arg = cfg.value();
                                Beans.Property prop = entry.getProperty(arg);
                                Required req = prop.getMeta(Required.class);
                                if (req == null) required = false;
                            }
                            if (arg == null) arg = type.getSimpleName();
                            String argName = arg;
                            if (!required) arg = "[" + arg + defVal + "]";
                            if (firstRequired) {
                                firstRequired = false;
                            } else {
                                help.append(wrap);
                            }
                            help.append(arg);
                            if (last && executor.getMethod().isVarArgs()) {
                                help.append("...");
                            }

                            // Only parameters carrying @Doc are listed under Where, keyed by the
                            // unbracketed name.
                            Doc doc = Reflections.getAnnotation(meta, Doc.class);
                            if (doc != null) {
                                documentedParams.append("  * ");
                                if (argName != null) {
                                    documentedParams.append('`').append(argName).append("` - ");
                                }
                                documentedParams.append(doc.value()).append('\n');
                            }
                        }

                        // Stays true until the first argument is written, so every later argument
                        // is preceded by the wrap continuation. The wrap indent is 4 spaces plus
                        // the command plus one space, which is 5 plus the command length, plus 10
                        // for "[options] ". For "app build" with options that is 24 spaces.
                        boolean firstRequired = true;

                        // Continuation indent so wrapped arguments line up under the first one
                        String wrap = " \\\n" + Strings.repeat(5 + command.length() + (hasOptions ? 10 : 0));
                    });
                    if (documentedParams.length() > 0) {
                        help.append("\n\n## Where:\n\n").append(documentedParams);
                    }
                }
                help.append('\n');
            } catch (ExState e) {
                _logger.error("FAILED: {}", e.getMessage());
            }
        }
        else {
            Commands targetCommands = (Commands) target;

            // all holds every child factory, visible or not, for grouping. The category and
            // command lists hold only the public docs, or all docs in private mode.
            List<CommandFactory> all = new ArrayList<CommandFactory>();

            for (CommandFactory cmd : getCommands(targetCommands)) {
                all.add(cmd);
                Documentation doc = cmd.getDocs();
                if (_private || doc.isPublic()) {
                    if (cmd.isCommands()) {
                        categories.add(doc);
                    }
                    else {
                        commands.add(doc);
                    }
                }
            }

            appendHelp("Categories", categories, _categoryItemFormat, all, help);
            appendHelp("Commands", commands, _commandItemFormat, all, help);

            // Recursion into children happens only when the caller asked for it, which is
            // reference mode.
            if (recurse) generateSubMarkdown(help, targetCommands, recurse);
        }
    }
    /**
     * Does nothing for an empty list. Group subheadings appear only when there are several groups
     * or the single group has a name, and an unnamed group is titled "Misc". Each item is
     * formatted with its name and shortest prefix, for example "  * `--output`, `-o`". The
     * category and command formats use only the name, and String.format ignores the extra
     * argument.
     */
    private <T extends Nameable> void appendHelp(String groupTitle, List<Documentation> docs,
                                                 String itemFormat, List<T> all, StringBuilder help) {
        if (docs.isEmpty()) {
            return;
        }
        help.append("\n## ").append(groupTitle).append("\n");

        List<DocumentationGroup> groups = DocumentationGroup.collectList(docs, all);
        boolean hasHeadings = groups.size() > 1 || groups.get(0).isNamed();

        for (DocumentationGroup group : groups) {
            if (hasHeadings) {
                String descr = group.getDescription();
                String name = Strings.first(group.getName(), _defaultGroupName);

                help.append("\n### ").append(name);
                if (descr != null) help.append("\n").append(descr);
                help.append("\n\n");
            }

            for (Documentation doc : group.getMembers()) {
                help.append(String.format(itemFormat, doc.getName(), doc.getShortestPrefix()));
                if (!Strings.empty(doc.getDocs())) {
                    help.append(" - ").append(doc.getDocs());
                }
                if (doc.getValues().length > 0) {
                    String header = "    Supported Values:";
                    help.append("\n").append(header).append("\n");
                    for (Documentation val : doc.getValues()) {
                        String name = val.getName();
                        String valDoc = val.getDocs();
                        // A supported value without docs is listed only in private mode, shown
                        // with an empty description.
                        if (!Strings.empty(valDoc) || _private) {
                            String valHelp = String.format(_optionValueItemFormat, name, valDoc == null ? "" : valDoc);
                            help.append(valHelp).append("\n");
                        }
                    }
                }
                help.append('\n');
            }
        }
    }

    /**
     * Each visible child is created under target, rendered, and destroyed right after, so only one
     * child instance exists at a time. Children without docs are skipped entirely.
     */
    private void generateSubMarkdown(StringBuilder help, Commands target, boolean recurse) {
        for (CommandFactory cmd : getCommands(target)) {
            Documentation doc = cmd.getDocs();
            if (doc != null) {
                if (_private || doc.isPublic()) {
                    AbstractCommand command = cmd.create(target);
                    help.append('\n');
                    generateMarkdown(help, command, recurse);
                    command.destroy();
                }
            }
        }
    }

    // Prefixes every heading line with the given number of extra '#' characters
    private static String nestMarkdown(String markdown, int levels) {
        // nesting starts as one '#', so levels of 1 or less still add a single '#'. For levels 1,
        // "# A\ntext" becomes "## A\ntext". Each line is copied together with its '\n'.
        StringBuilder out = new StringBuilder();

        String nesting = "#";
        for (int i = 1; i < levels; ++i) {
            nesting += "#";
        }
        for (int i = 0, len = markdown.length(); i < len;) {
            int eol = markdown.indexOf('\n', i);
            if (markdown.charAt(i) == '#') {
                out.append(nesting);
            }
            if (eol < 0) {
                eol = len;
            }
            else {
                ++eol;
            }
            out.append(markdown, i, eol);
            i = eol;
        }
        return out.toString();
    }

    /**
     * The children are copied into a new list and sorted by CommandFactory's natural order, so
     * every listing and every reference traversal uses that order.
     */
    private List<CommandFactory> getCommands(Commands parent) {
        List<CommandFactory> list = new ArrayList<CommandFactory>();
        list.addAll(parent.commands());
        Collections.sort(list);
        return list;
    }

    private static final Logger _logger = Logging.getLogger();
    private static final String _defaultGroupName = "Misc";
    /**
     * The first %s is the option's full name and the second its shortest prefix.
     */
    private static final String _optionItemFormat = "  * `--%s`, `-%s`";
    private static final String _optionValueItemFormat = "    * %s : %s";
    private static final String _categoryItemFormat = "  * `%s`";
    private static final String _commandItemFormat = "  * `%s`";

    /**
     * All three flags start false and _outputFile starts null, which means ANSI output to the
     * terminal.
     */
    private boolean _markdown, _private, _reference;
    private String _outputFile;

    /**
     * An asterisk match is text between runs of one or more asterisks, with no asterisk inside. An
     * underscore match likewise uses runs of underscores, and a backtick match is a
     * single-backtick span.
     */
    private static final Pattern _boldRe = Pattern.compile("[\\*]+([^\\*]+)[\\*]+");
    private static final Pattern _italicRe = Pattern.compile("_+([^_]+)_+");
    private static final Pattern _monoRe = Pattern.compile("`([^`]+)`");
}
