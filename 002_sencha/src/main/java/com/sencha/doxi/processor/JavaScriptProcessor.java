/*
 * Adapts a script object hosted by a JavaScriptHost to the Java Processor, AutoDetector and
 * PostProcessor interfaces. The constructor reads the script's contexts and tags properties once,
 * parses each tag entry into a TagDescriptor, and records which optional hook functions the script
 * defines. Later calls forward to the script through the host. The exit, auto-detection and
 * post-processing hooks are invoked only when recorded as present, so a script may leave them out.
 */
package com.sencha.doxi.processor;

import com.sencha.core.exceptions.ExArg;
import com.sencha.core.util.JavaScriptHost;
import com.sencha.doxi.Builder;
import com.sencha.doxi.Tag;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.NativeArray;

public class JavaScriptProcessor implements Processor<Object, Object>,
	AutoDetector, PostProcessor
{
	public JavaScriptProcessor(JavaScriptHost js, Object processor) {
		_js = js;
		_processor = processor;

		String[] contexts;
		// A string becomes a one-element array and a script array is copied element by element via
		// toString. Any other value leaves the processor with no contexts.
		Object c = js.getProperty(processor, "contexts");
		if (c instanceof String) {
			contexts = new String[] { (String) c  };
		} else if (c instanceof NativeArray) {
			NativeArray array = (NativeArray) c;
			contexts = new String[(int) array.getLength()];
			for (int i = 0; i < contexts.length; i++) {
				Object el = array.get(i);
				contexts[i] = el.toString();
			}
		} else {
			contexts = EMPTY;
		}
		_contexts = contexts;
		Object tags = js.getProperty(processor, "tags");
		if (tags == null) {
			throw new ExArg("Processor must define a 'tags' object property");
		}
		if(!(tags instanceof Map)){
			throw new ExArg("Processor 'tags' property must be an object: {0}", tags);
		}
		// Each key is a tag name and each value a descriptor string in TagDescriptor's little
		// language, e.g. {param: "type?,name,text"}. A non-string value is rejected before
		// parsing.
		Map<String, Object> tagsMap = (Map)tags;
		List<TagDescriptor> tagList = new ArrayList<TagDescriptor>();
		for(String tag:tagsMap.keySet()){
			Object tagValue = tagsMap.get(tag);
			if(!(tagValue instanceof String)){
				throw new ExArg("Tag descriptor '{0}' must be a string not a {1}", tag, tagValue == null ? null : tagValue.getClass().getName());
			}
			TagDescriptor descriptor = TagDescriptor.parse(tag, (String) tagValue);
			tagList.add(descriptor);
		}
		_tags = tagList.toArray(new TagDescriptor[tagList.size()]);

		// Hook presence is captured once here, so functions added to the script after construction
		// are never called.
		_hasExitContext = js.isFunction(js.getProperty(processor, "exitContext"));
		_hasExitScope = js.isFunction(js.getProperty(processor, "exitScope"));
		_hasBegin = js.isFunction(js.getProperty(processor, "beginAutoDetection"));
		_hasProcessAutoDetection = js.isFunction(js.getProperty(processor, "processAutoDetection"));
		_hasValidateAutoDetection = js.isFunction(js.getProperty(processor, "validateAutoDetection"));
		// The auto-detector view is this object when any one of the three auto-detection hooks
		// exists. Otherwise queryAutoDetector returns null.
		_autoDetector = _hasBegin || _hasValidateAutoDetection ||
             _hasProcessAutoDetection ? this : null;

		_hasPostProcess = js.isFunction(js.getProperty(processor, "postProcess"));
		_postProcessor = _hasPostProcess ? this : null;

	}

	public JavaScriptHost getHost() {
		return _js;
	}

    @Override
	public void exitContext(Object data) {
		if (_hasExitContext) {
			_js.invoke(_processor,  "exitContext", data);
		}
	}

    @Override
	public void exitScope(Object data) {
		if (_hasExitScope) {
			_js.invoke(_processor,  "exitScope", data);
		}
	}

    @Override
	public String[] getContexts() {
		return _contexts;
	}

	public Object getProcessor() {
		return _processor;
	}

    @Override
	public TagDescriptor[] getTags() {
		return _tags;
	}

	@Override
	public void init(Builder builder) {
		_builder = builder;
		// Unlike the optional hooks, init and process are invoked without a presence check, so the
		// script is expected to define both.
		_js.invoke(_processor, "init", builder);
	}

	@Override
	public boolean isA(String tag) {
		for (TagDescriptor descriptor : getTags()) {
			// Matches case-insensitively against tagName, so "Param" matches a descriptor declared
			// as "param".
			if (descriptor.tagName.equalsIgnoreCase(tag)) {
				return true;
			}
		}
		return false;
	}

    @Override
	public void process(Tag tag) {
		_js.invoke(_processor, "process", tag);
	}

    @Override
	public AutoDetector queryAutoDetector() {
		return _autoDetector;
	}

    @Override
	public PostProcessor queryPostProcessor() {
		return _postProcessor;
	}

	@Override
	public void beginAutoDetection() {
		if (_hasBegin) {
			JavaScriptHost js = getHost();
			js.invoke(getProcessor(), "beginAutoDetection");
		}
	}

    @Override
	public void processAutoDetection(Tag tag) {
		if (_hasProcessAutoDetection) {
			JavaScriptHost js = getHost();
			js.invoke(getProcessor(), "processAutoDetection", tag);
		}
	}

    @Override
	public void validateAutoDetection() {
		if (_hasValidateAutoDetection) {
			JavaScriptHost js = getHost();
			js.invoke(getProcessor(), "validateAutoDetection");
		}
	}

    @Override
	public void postProcess() {
		if (_hasPostProcess) {
			_js.invoke(_processor,  "postProcess");
		}
	}

	private static final String[] EMPTY = new String[0];

	private final JavaScriptHost _js;
	private final Object _processor;
	private final String[] _contexts;
	private final TagDescriptor[] _tags;
	private final boolean _hasBegin;
	private final boolean _hasProcessAutoDetection;
	private final boolean _hasValidateAutoDetection;
	private final AutoDetector _autoDetector;
	private final boolean _hasExitContext;
	private final boolean _hasExitScope;
	private final boolean _hasPostProcess;
	private final PostProcessor _postProcessor;

	private Builder _builder;
}
