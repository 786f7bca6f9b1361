/*
 * Turns a compact descriptor string into an immutable record of whether a doc tag's type, name and
 * text are required, optional or forbidden. It also records whether the name may default and
 * whether the text is a trailing tail. parse does the work and parseAll applies it to a list of
 * pairs. The private constructor rejects a blank tag name or null tolerances.
 */
package com.sencha.doxi.processor;

import com.sencha.core.exceptions.ExArg;
import com.sencha.core.util.Strings;
import com.sencha.core.util.Tolerance;

/**
 * Instances of this class describe the expected name, type and text of doc tag.
 * instances of this class are considered immutable.
 */
public final class TagDescriptor {

	/**
	 * Convenience parse method invokes static {@link #parse(String, String)}
	 * for first descriptor and then pairs off the remaining parameters;
	 */
	public static TagDescriptor[] parseAll(String firstTag, String firstDescr,
		String... tail)
	{
		// tail is read in tag/descriptor pairs, so its length should be even. For example,
		// parseAll("a", "", "b", "name", "c", "text") has a tail of 4 and yields 4/2+1 = 3
		// descriptors.
		int length = tail == null ? 0 : tail.length;
		TagDescriptor[] tags = new TagDescriptor[length / 2 + 1];
		tags[0] = parse(firstTag, firstDescr);
		int k = 1;
		for (int i = 0; i < length; i += 2) {
			tags[k] = parse(tail[i], tail[i + 1]);
			++k;
		}
		return tags;
	}

	/**
	 * Parse a textual description of a tag into an instance of this class.
	 * <p>
	 * </p>
	 * The first argument is the "tag" name. The remain args follow a convenient
	 * little language:
	 * <p>
	 * </p>
	 * <p>
	 * The descriptor is parsed in sequence using the following in sequence:
	 * <p>
	 * </p>
	 * <ol>
	 * <li>If the text ends with ",..." or "..." we strip those off and set the
	 * flag to indicate that we have a "tail," the text must then not be
	 * forbidden.</li>
	 * <p>
	 * <li>Split-on-comma</li>
	 * <p>
	 * <li>A leading ! is stripped and means FORBIDDEN. Otherwise a trailing ?
	 * is stripped and means OPTIONAL. Without either the tolerance is
	 * REQUIRED.</li>
	 * <p>
	 * <li>If the resulting text is "type", "name" or "text" then we set the
	 * corresponding tolerance to what we saved in step 3. "name=" sets the
	 * name tolerance and allows the name to default. If it is anything else
	 * then it is an error.</li>
	 * <p>
	 * <li>The descriptor is constructed from the results of parsing the
	 * descriptor string.</li>
	 * </ol>
	 */
	public static TagDescriptor parse(String tag, String descr) {
		boolean canDefault = false;
		boolean hasTail = false;
		// Components not mentioned keep FORBIDDEN, so "name" alone gives name REQUIRED and type
		// and text FORBIDDEN.
		Tolerance type = Tolerance.FORBIDDEN;
		Tolerance text = Tolerance.FORBIDDEN;
		Tolerance name = Tolerance.FORBIDDEN;

		//
		// If the descriptor is blank, then we return the tag with all of the
		// tolerances forbidden.
		//
		if (!Strings.empty(descr)) {

			//
			// Trim off the tail. If there is a tail, then text must not be
			// FORBIDDEN
			//
			int dots = 0;
			if (descr.endsWith(",...")) {
				dots = 4;
			} else if (descr.endsWith("...")) {
				dots = 3;
			}

			if (dots > 0) {
				hasTail = true;
				// For example, "name,text,..." drops four characters to "name,text" with hasTail
				// set, and "text..." drops three to "text".
				descr = Strings.left(descr, -dots);
			}

			//
			// Parse the sequence of comma-separated components.
			//
			for (String s : descr.split(",")) {

				//
				// Strip the leading and trailing characters that indicate
				// optionality or absence. Whatever we find is used to set
				// the tolerance at the bottom of the loop.
				//
				Tolerance tol = Tolerance.REQUIRED;
				// Only one marker is stripped. "!" is checked first, so "!name?" leaves "name?",
				// which matches no keyword and throws. Components are not trimmed, so "name, text"
				// fails on " text".
				if (s.startsWith("!")) {
					tol = Tolerance.FORBIDDEN;
					s = s.substring(1);
				} else if (s.endsWith("?")) {
					tol = Tolerance.OPTIONAL;
					s = s.substring(0, s.length() - 1);
				}

				//
				// From this point on, we ignore the tolerance indicator.
				//

				if ("type".equalsIgnoreCase(s)) {
					type = tol;
				} else if ("name".equalsIgnoreCase(s)) {
					name = tol;
				} else if ("text".equalsIgnoreCase(s)) {
					text = tol;
				} else if ("name=".equalsIgnoreCase(s)) {
					// For "name=?", the "?" is stripped first, giving canDefault true and name
					// OPTIONAL.
					canDefault = true;
					name = tol;
				} else {
					throw new ExArg("Invalid tag component \"{0}\" for {1}", s,
						tag);
				}
			}
			// Checked after the loop, so the position of the text component doesn't matter:
			// "text?,..." passes, while "name,..." throws because text stays FORBIDDEN.
			if (hasTail && text.isForbidden()) {
				throw new ExArg(
					"Cannot use \"...\" when text is not allowed for tag {0}",
					tag);
			}
		}

		return new TagDescriptor(tag, type, name, text, canDefault, hasTail);
	}

	public final boolean canDefault;
	public final boolean hasTail;
	public final Tolerance name;
	public final String tagName;
	public final Tolerance type;

	public final Tolerance text;

	public boolean isMultiLine() {
		// A tail-marked descriptor is never multi-line; otherwise the answer follows the text
		// tolerance's canProvide.
		return !hasTail && text.canProvide();
	}

	private TagDescriptor(String tagName, Tolerance type, Tolerance name,
		Tolerance text, boolean canDefault, boolean hasTail)
	{
		// A blank tag name throws here even when the descriptor string itself parsed without
		// error.
		if (Strings.empty(tagName))
			throw new ExArg("TagDescriptor requires a tag name");
		if (name == null)
			throw new ExArg("Must specify name tolerance TagDescriptor \"{0}\"",
				tagName);
		if (type == null)
			throw new ExArg("Must specify type tolerance TagDescriptor \"{0}\"",
				tagName);
		if (text == null)
			throw new ExArg("Must specify text tolerance TagDescriptor \"{0}\"",
				tagName);

		this.canDefault = canDefault;
		this.hasTail = hasTail;
		this.name = name;
		this.tagName = tagName;
		this.type = type;
		this.text = text;
	}
}
