/*
 * Recognizes a JavaScript enum written as an object literal after an @enum doc comment, such as
 * "Ext.Direction = {" or "var Direction = {". An @enum without a name takes the assigned name. When
 * the enum's scope is entered, the line holding the literal's closing brace is registered as the
 * scope's end. Inside the enum, a doc comment followed by a "NAME: value," line is detected as a
 * property with that name and default value.
 */
package com.sencha.doxi.recognizers.javascript;

import com.sencha.core.util.Strings;
import com.sencha.doxi.Builder;
import com.sencha.doxi.Comment;
import com.sencha.doxi.Tag;
import com.sencha.doxi.model.EnumDef;
import com.sencha.doxi.model.Node;
import com.sencha.doxi.processor.DefaultRecognizer;
import com.sencha.doxi.tags.EnumTag;
import com.sencha.doxi.tags.PropertyTag;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EnumRecognizer extends DefaultRecognizer {
	public String[] getContexts () {return _contexts;}

	public void classifierFound (Tag tag) {
		if (tag.is(EnumTag.TAG.tagName) && Strings.empty(tag.getName())) {
			Builder builder = getBuilder();
			String nextLine = builder.peekAfter(builder.getCurrentComment());
			Matcher matcher = nextLine == null ? null : _enumRe.matcher(nextLine);
			if (matcher != null && matcher.find()) {
				Comment auto = builder.addAutoDetection();
				// start(1)+1 turns the zero-based index of the name into a one-based column.
				auto.addTagWithName(EnumTag.TAG,auto.getSourceLine(),matcher.start(1)+1,
									matcher.group(1),auto.getSourceLine(),matcher.start(1)+1);
			}
		}
	}

	public void scopeEnter (Node node) {
		if (node instanceof EnumDef) {
			Builder builder = getBuilder();
			Comment comment = builder.getCurrentComment();
			// Braces are counted from the first line after the comment; the line where the count
			// returns to zero closes the literal. Line i after the comment is line
			// getSourceLine() + getLineCount() + i, one-based.
			int depth = 0;
			boolean opened = false;
			for (int i = 0; true; ++i) {
				String line = builder.peekAfter(comment,i);
				if (line == null) break;
				for (char c : line.toCharArray()) {
					if (c == '{') { ++depth; opened = true; }
					else if (c == '}') --depth;
				}
				if (opened && depth <= 0) {
					builder.addScopeEnding(comment.getSourceLine() + comment.getLineCount() + i, node.getTagName());
					break;
				}
			}
		}
	}

	public void contextEnter (String context) {
		Builder builder = getBuilder();
		if ("root".equals(context) && builder.getCurrentScope() instanceof EnumDef) {
			Comment comment = builder.getCurrentComment();
			String nextLine = builder.peekAfter(comment);
			Matcher matcher = nextLine == null ? null : _memberRe.matcher(nextLine);
			if (matcher != null && matcher.find() && builder.getAutoDetection(comment) == null) {
				Comment auto = builder.addAutoDetection();
				auto.addTagWithName(PropertyTag.TAG,auto.getSourceLine(),matcher.start(1)+1,
									matcher.group(1),auto.getSourceLine(),matcher.start(1)+1);
				auto.getLastTag().setDefaultValue(matcher.group(2));
			}
		}
	}

	private static final String[] _contexts = Strings.array("root", "enum");
	private static final Pattern _enumRe = Pattern.compile("^\\s*(?:var\\s+)?([a-z_$][\\w$.]*)\\s*[=:]\\s*\\{",
															Pattern.CASE_INSENSITIVE);
	private static final Pattern _memberRe = Pattern.compile("^\\s*['\"]?([a-z_$][\\w$]*)['\"]?\\s*:\\s*([^,]*?)\\s*,?\\s*$",
															Pattern.CASE_INSENSITIVE);
}
