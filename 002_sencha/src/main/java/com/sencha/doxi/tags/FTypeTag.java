/*
 * Alias-tag variant for @ftype. transform prefixes each name with "feature.", so "grid" maps to
 * "feature.grid", and its auto-detection check does nothing.
 */
package com.sencha.doxi.tags;

import com.sencha.doxi.processor.TagDescriptor;

public class FTypeTag extends AliasTag {

	public static final TagDescriptor TAG = TagDescriptor.parse("ftype", "name");

	@Override
	public TagDescriptor[] getTags() {
		return _tags;
	}

	@Override
	protected String transform(String value) {
		return "feature." + value;
	}

	@Override
	public void validateAutoDetection() {
		// nothing to do
	}

	private static final TagDescriptor[] _tags = { TAG };
}
