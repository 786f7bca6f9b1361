/*
 * Recognizes a Sass variable "$name: value;" on the line after a doc comment in the "root"
 * context, written beside MixinRecognizer. It builds an auto-detected comment holding a var tag
 * named after the variable, whose default value is the assigned value without "!default".
 */
package com.sencha.doxi.recognizers.sass;

import com.sencha.core.util.Strings;
import com.sencha.doxi.Builder;
import com.sencha.doxi.Comment;
import com.sencha.doxi.processor.DefaultRecognizer;
import com.sencha.doxi.tags.VarTag;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VarRecognizer extends DefaultRecognizer {
	public boolean acceptLanguage (String language) {
		return "sass".equalsIgnoreCase(language);
	}

	public String[] getContexts () {return _contexts;}

	public void contextEnter (String context) {
		Builder builder = getBuilder();
		Comment comment = builder.getCurrentComment();
		String nextLine = builder.peekAfter(comment);
		if (nextLine != null) {
			Matcher matcher = _varRe.matcher(nextLine);
			// Only a comment without an auto-detection yet gets the var tag.
			if (matcher.find() && builder.getAutoDetection(comment) == null) {
				Comment auto = builder.addAutoDetection();
				// start(1)+1 turns the zero-based index of "$" into a one-based column.
				auto.addTagWithName(VarTag.TAG,auto.getSourceLine(),matcher.start(1)+1,
									matcher.group(1),auto.getSourceLine(),matcher.start(1)+1);
				auto.getLastTag().setDefaultValue(matcher.group(2));
			}
		}
	}

	private static final String[] _contexts = Strings.array("root");
	private static final Pattern _varRe = Pattern.compile("^\\s*([$][a-z_][a-z0-9_\\-]*)\\s*:\\s*(.*?)\\s*(?:!default\\s*)?;",
															Pattern.CASE_INSENSITIVE);
}
