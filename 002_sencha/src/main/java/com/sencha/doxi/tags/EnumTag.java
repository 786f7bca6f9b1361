/*
 * Builds an enum definition from an @enum tag and makes it the current scope, so the property
 * comments that follow become its members. process creates the enum node, pushes an "enum" context
 * and enters the enum as scope and active element. It then fills its text from the tag, qualifies
 * its name with the enclosing scope and appends it to the global namespace. When that scope is
 * left, exitScope strips "optional" from each property and, if no type was given, copies the first
 * property's type.
 */
package com.sencha.doxi.tags;

import com.sencha.core.functional.Each;
import com.sencha.core.util.Strings;
import com.sencha.doxi.Builder;
import com.sencha.doxi.Tag;
import com.sencha.doxi.model.Container;
import com.sencha.doxi.model.Document;
import com.sencha.doxi.model.EnumDef;
import com.sencha.doxi.model.Node;
import com.sencha.doxi.model.Property;
import com.sencha.doxi.processor.RootProcessor;
import com.sencha.doxi.processor.TagDescriptor;

public class EnumTag extends RootProcessor<EnumDef, EnumDef> {

	public static final TagDescriptor TAG = TagDescriptor.parse("enum", "type?,name=?,text?");
	private static final String ALIAS_PREFIX = "aliasPrefix";

	@Override
	public TagDescriptor[] getTags() {
		return _tags;
	}

	@Override
	public void init(Builder builder) {
		super.init(builder);
		// The "enum" context is registered during init, before any tag is processed, because
		// process pushes it.
		builder.registerContext("enum", null);
	}

	@Override
	public void exitScope(EnumDef enumDef) {
		// A null enum on exit is ignored.
		if (enumDef != null) {
			Container<Property> properties = enumDef.getProperties();
			properties.eachItem(_cleaner);

			// Set the enum's type from the first property declared,
			// if not declared explicitly.
			if (enumDef.getAttribute("type") == null) {
				Node node = properties.getFirstChild();
				if (node != null) {
					enumDef.setAttribute("type", node.getAttribute("type"));
				}
			}
		}
	}

	@Override
	public void process(Tag tag) {
		Builder builder = getBuilder();
		Document document = builder.getDocument();
		EnumDef enumDef = document.createElementType(EnumDef.class, "enum", tag);
		// The enclosing scope is read before enterScope makes the enum current, so the name prefix
		// comes from the outer scope.
		Node scope = builder.getCurrentScope();
		builder.pushContext("enum", enumDef);
		builder.enterScope(enumDef, enumDef);
		builder.setActiveElement(enumDef);
		builder.populateAllText(enumDef, tag);

		// rename the "value" attribute to "aliasPrefix"
		String value = (String)enumDef.renameAttribute("value", ALIAS_PREFIX);
		if (value != null) {
			// Only a prefix ending in ".*" is rewritten, through Strings.left(value, -1). Any
			// other value is kept as renamed.
			if (value.endsWith(".*")) {
				enumDef.setAttribute(ALIAS_PREFIX, Strings.left(value, -1));
			}

			// When a value was given, the enum's own "optional" attribute is removed as well.
			enumDef.removeAttribute("optional");
		}

		String name = scope.getFullName();
		String enumName = enumDef.getName();
		String dot = scope.getScopeNameSeparator();

		// The name is qualified only when the outer scope has a name and the enum name has no
		// separator yet. For example, scope "Ext.foo" with separator "." and enum "Dir" gives
		// "Ext.foo.Dir", while an enum named "A.B" is kept as is.
		if (!Strings.empty(name) && !enumName.contains(dot)) {
			enumDef.setName(name + dot + enumName);
		}

		// Every enum is appended to the global namespace whatever the lexical scope; the qualified
		// name carries the nesting.
		document.getGlobal().appendChild(enumDef);
	}

	private static final TagDescriptor[] _tags = { TAG };
	/**
	 * A shared visitor with no state, used by exitScope to drop "optional" from each enum
	 * property.
	 */
	private static final Each<Node> _cleaner = new Each<Node>() {
		@Override
		public boolean process(Node item) {
			item.removeAttribute("optional");
			return true;
		}
	};
}
