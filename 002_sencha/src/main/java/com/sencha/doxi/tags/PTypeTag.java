/*
 * Reuses the alias handling for "ptype" tags, prefixing each name so that "foo" is stored as
 * "plugin.foo".
 */
package com.sencha.doxi.tags;

import com.sencha.doxi.processor.TagDescriptor;

public class PTypeTag extends AliasTag {

    public final static TagDescriptor TAG = TagDescriptor.parse("ptype", "name");

    private final static TagDescriptor[] _tags = new TagDescriptor[] {TAG};

    @Override
    public TagDescriptor[] getTags() {
        return _tags;
    }

    @Override
    protected String transform(String pType) {
        return "plugin." + pType;
    }

    /**
     * The empty body leaves nothing to check at the end of auto-detection for this tag.
     */
    public void validateAutoDetection() {
    }
}
