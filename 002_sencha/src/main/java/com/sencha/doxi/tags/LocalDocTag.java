/*
 * Gathers an @localdoc tag's text into a "localdoc" attribute, then appends that text to the
 * element's main text and joins the two source references.
 */
package com.sencha.doxi.tags;

import com.sencha.core.util.Strings;
import com.sencha.doxi.Tag;
import com.sencha.doxi.model.Node;
import com.sencha.doxi.processor.DefaultProcessor;
import com.sencha.doxi.processor.TagDescriptor;

public class LocalDocTag extends DefaultProcessor {

	@Override
	public String[] getContexts() {
		return _contexts;
	}

	@Override
	public TagDescriptor[] getTags() {
		return _tags;
	}

	@Override
	public void process(Tag tag) {
		Node node = getActiveElement();
		getBuilder().gatherText(node, LOCALDOC, tag);

		String localText = node.getAttributeAs(String.class, LOCALDOC);
		// Empty local text leaves the main text and its source untouched.
		if (!Strings.empty(localText)) {
			String localSrc = node.getAttributeSrc(LOCALDOC);
			String text = node.getText();
			// With no prior text, the local text and its source replace them. Otherwise the texts
			// are joined with no separator added, and the sources become "src:localSrc".
			if (Strings.empty(text)) {
				node.setText(localText);
				node.setAttributeSrc("text", localSrc);
			} else {
				String src = node.getAttributeSrc("text");
				node.setText(text + localText);
				node.setAttributeSrc("text", src + ':' + localSrc);
			}
		}
	}

	private static final String LOCALDOC = "localdoc";
	private static final TagDescriptor TAG = TagDescriptor.parse(LOCALDOC, "text");
	private static final String[] _contexts = { "class", "method", "property", "config", "event" };
	private static final TagDescriptor[] _tags = { TAG };
}
