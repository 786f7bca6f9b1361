/*
 * Writes the project's documentation model as JSON files into the output's target directory. The
 * constructor reads the file name, pretty-printing, link settings and two export options from the
 * config once. execute then takes one of two paths. With a file name, the whole document goes into
 * that single file. Without one, each named top-level node of the global scope is wrapped in its
 * own fresh Document and written to "<name>.json".
 */
package com.sencha.doxi.project.output;

import com.sencha.core.exceptions.ExState;
import com.sencha.core.functional.Func2;
import com.sencha.core.util.ConfigObject;
import com.sencha.core.util.Files;
import com.sencha.core.util.Strings;
import com.sencha.doxi.model.ClassDef;
import com.sencha.doxi.model.Document;
import com.sencha.doxi.model.Node;
import com.sencha.doxi.project.Output;
import com.sencha.doxi.project.Project;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsonOutput extends Output {
	public static Func2<JsonOutput,Project,ConfigObject> FACTORY = new Func2<JsonOutput,Project,ConfigObject>() {
		public JsonOutput call (Project project, ConfigObject config) {return new JsonOutput(project,config);}
	};

	public JsonOutput (Project project, ConfigObject config) {
		super(project,config);
		// Settings are read from the config held by the base class (getConfig), not from the
		// constructor parameter.
		config = getConfig();
		setFile(config.getString("file"));
		setPretty(config.getBoolean("pretty",true));
		setLinks(config.getBoolean("links",false));
		Object autoLinks = config.get("autoLinks");
		if (autoLinks != null) {
			if (autoLinks instanceof Boolean) {
				// A Boolean true enables auto-linking on the single "text" attribute, and false
				// passes null to turn it off. A List is taken as the attribute names themselves.
				// Any other value type is ignored.
				setAutoLinks(((Boolean)autoLinks) ? _textAttr : null);
			} else if (autoLinks instanceof List) {
				@SuppressWarnings("unchecked")
				List<String> attrs = (List<String>)autoLinks;
				setAutoLinks(attrs);
			}
		}
		// Only the includeSrc and builtIns keys are copied onto the export options; builtIns is
		// checked in per-node mode below.
		config.applyTo(_options,"includeSrc","builtIns");
	}
	public String getFile () {return _file;}
	public void setFile (String value) {_file = value;}
	public boolean getPretty () {return _pretty;}
	public void setPretty (boolean value) {_pretty = value;}
	public Node.Export getExportOptions () {return _options;}

	@Override public void execute () {
		File dir = getDir();
		// The directory is checked before super.execute, so nothing runs when no target "dir" is
		// configured.
		if (dir == null) throw new ExState("Output type \"json\" requires a target \"dir\"");

		super.execute();
		Project project = getProject();
		Document document = project.getDocument();
		String fileName = getFile();

		if (Strings.empty(fileName)) {
			Node node = document.getGlobal();
			Map<String,Integer> names = new HashMap<String,Integer>();
			for (node = node.getFirstChild(); node != null; node = node.getNextSibling()) {
				String name = node.getName();
				if (!Strings.empty(name)) {
					// Names are made unique case-insensitively. For "Foo", "foo", "FOO": the first
					// keeps its name (count 0), the second becomes "foo-1", and the third becomes
					// "FOO-2".
					String key = name.toLowerCase();
					Integer count = names.get(key);
					if (count == null) count = 0;
					else {
						count += 1;
						name += "-" + count;
					}
					// The counter is stored before the built-in check, so a skipped built-in class
					// still uses up its suffix number.
					names.put(key,count);
					if (!_options.builtIns && node instanceof ClassDef) {
						ClassDef cls = (ClassDef)node;
						if (cls.isBuiltIn()) continue;
					}
					Document doc = new Document(); doc.setBaseDir(dir);
					// A deep clone is appended, not the node itself, so the source document's tree
					// is left as it was.
					Node clone = node.cloneNode(true);
					doc.getGlobal().appendChild(clone);
					String data = doc.toJson(_options,_pretty);
					Files.writeFile(new File(dir,name + ".json"),data);
				}
			}
		} else {
			String data = document.toJson(_options,_pretty);
			Files.writeFile(new File(dir,fileName),data);
		}
	}

	private static final List<String> _textAttr = new ArrayList<String>() {{add("text");}};
	private String _file;
	private Node.Export _options = new Node.Export();
	private boolean _pretty;
}
