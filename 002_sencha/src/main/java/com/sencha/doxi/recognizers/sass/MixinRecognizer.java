/*
 * Recognizes Sass "@mixin name(" declarations on the line after a doc comment in the "root"
 * context. It builds an auto-detected comment holding a mixin tag and one param tag per argument.
 * Parameters are read from the rest of the declaration line up to the list's closing ")". When that
 * line does not close the list, they are read from each following line, until a line closes it
 * (nested pairs such as "darken(red, 10%)" do not) or the lines run out.
 */
package com.sencha.doxi.recognizers.sass;

import com.sencha.core.util.Strings;
import com.sencha.doxi.Builder;
import com.sencha.doxi.Comment;
import com.sencha.doxi.Tag;
import com.sencha.doxi.processor.DefaultRecognizer;
import com.sencha.doxi.tags.ParamTag;
import com.sencha.doxi.tags.SassMixinTag;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MixinRecognizer extends DefaultRecognizer {
	public boolean acceptLanguage (String language) {
		return "sass".equalsIgnoreCase(language);
	}

	public String[] getContexts () {return _contexts;}

	public void contextEnter (String context) {
		Builder builder = getBuilder();
		Comment comment = builder.getCurrentComment();
		String nextLine = builder.peekAfter(comment);
		if (nextLine != null) {
			Matcher matcher = _mixinRe.matcher(nextLine);
			if (matcher.find()) {
				Comment auto = builder.getAutoDetection(comment);
				// The mixin tag is added only when the comment has no auto-detection yet.
				// Parameters are added either way, including to an existing one.
				if (auto == null) {
					auto = builder.addAutoDetection();
					// start(1)+1 and start(2)+1 turn the zero-based indexes of "@mixin" and the
					// name into one-based columns.
					auto.addTagWithName(SassMixinTag.TAG,auto.getSourceLine(),matcher.start(1)+1,
										matcher.group(2),auto.getSourceLine(),matcher.start(2)+1);
				}
				// Matching runs on the text after "(" up to the list's closing ")", and the anchored
				// pattern only takes a parameter right there. matcher.end() is passed as the column
				// offset so columns map back onto the full line.
				String rest = nextLine.substring(matcher.end());
				int close = closingParen(rest);
				Matcher m2 = _paramRe.matcher(close < 0 ? rest : rest.substring(0,close));
				if (m2.find()) {
					addParam(auto,m2,0,matcher.end());
				}
				// Line i is counted from the declaration line. Text after "//" is dropped so a ")"
				// inside a trailing comment does not end the scan. Only the first parameter on
				// each line is captured, from the text before the list's closing ")", which ends
				// the scan.
				for (int i = 1; close < 0; ++i) {
					String line = builder.peekAfter(comment,i);
					if (line == null) break;
					int slashSlash = line.indexOf("//");
					if (slashSlash >= 0) line = line.substring(0,slashSlash);
					close = closingParen(line);
					m2 = _paramRe.matcher(close < 0 ? line : line.substring(0,close));
					if (m2.find()) {
						addParam(auto,m2,i);
					}
				}
			}
		}
	}

	private void addParam (Comment auto, Matcher matcher, int lineOffset, int columnOffset) {
		String name = matcher.group(1);
		String value = matcher.group(2);
		// Example: a parameter found at index 3 of a substring that began at index 20 of the line
		// gets column 3 + 20 + 1 = 24.
		int column = matcher.start(1) + columnOffset + 1;
		int lineNum = auto.getSourceLine() + lineOffset;
		auto.addTagWithName(ParamTag.TAG,lineNum,column,name,lineNum,column);
		// A value after ":" (up to the next comma) marks the parameter optional and becomes its
		// default.
		if (value != null) {
			Tag param = auto.getLastTag();
			param.setOptional(true);
			param.setDefaultValue(value);
		}
	}

	private void addParam (Comment auto, Matcher matcher, int lineOffset) {
		addParam(auto,matcher,lineOffset,0);
	}

	// The index of the ")" that closes the list, skipping nested pairs such as "darken(red, 10%)",
	// or -1 when the text does not close it.
	private static int closingParen (String text) {
		for (int i = 0, depth = 0; i < text.length(); ++i) {
			char c = text.charAt(i);
			if (c == '(') ++depth;
			else if (c == ')' && depth-- == 0) return i;
		}
		return -1;
	}

	private static final String[] _contexts = Strings.array("root");
	private static final Pattern _mixinRe = Pattern.compile("^\\s*([@]mixin)\\s+([a-z_\\-$][a-z0-9_\\-$]*)\\s*\\(",
															Pattern.CASE_INSENSITIVE);
	private static final Pattern _paramRe = Pattern.compile("^\\s*([$][a-z_$][a-z0-9_\\-$]*)\\s*(?:[:]\\s*([^,]+)\\s*)?",
															Pattern.CASE_INSENSITIVE);
}
