/*
 * Node is the base of a document tree in which every node keeps its children in a list, doubly
 * linked sibling pointers, and a circular ring per tag name reached through a first-child-by-tag
 * map. insertBefore and removeChild keep all of these structures in step, then fire the
 * onAdd/onAdded and onRemove/onRemoved hooks. Attributes are either bean properties found through
 * Beans or entries in a lazily created extra map. Their source positions are held as Locatable
 * values until an owner document exists, and are then encoded into src strings. export turns the
 * subtree into TreeMaps, ordered so that "items" and "src" come last, which toJson stringifies.
 */
package com.sencha.doxi.model;

import com.sencha.core.diagnostic.MessageInfo;
import com.sencha.core.diagnostic.MessageManager;
import com.sencha.core.exceptions.ExArg;
import com.sencha.core.functional.Each;
import com.sencha.core.util.Beans;
import com.sencha.core.util.Converter;
import com.sencha.core.util.Json;
import com.sencha.core.util.Objects;
import com.sencha.core.util.Strings;
import com.sencha.core.util.annotations.Serializable;
import com.sencha.doxi.message.Message;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public abstract class Node {
	/**
	 * Marker for an unknown source; isNullSrc treats it and an empty string alike, and
	 * setAttributeSrc drops the entry instead of storing either.
	 */
	public static final String NULLSRC = "??";

	public static boolean isNullSrc(String src) {
		return Strings.empty(src) || NULLSRC.equals(src);
	}

	public abstract void accept(Visitor visitor);

	/**
	 * Uses the first match found by getFirstElementByTagName, throws ExArg when that node is not
	 * assignable to cls, and returns null only when nothing matched.
	 */
	public <T extends Node> T child(Class<T> cls, String tagName) {
		Node c = this.getFirstElementByTagName(tagName);
		if (c != null) {
			if (cls.isAssignableFrom(c.getClass())) {
				return (T) c;
			}
			throw new ExArg("Expected child \"{0}\" to be type {1} but was {2}", tagName, cls.getName(), c.getClass().getName());
		}
		return null;
	}

	/**
	 * Returns the live list, not a copy, and null until the first child is added or after
	 * removeAll; editing it directly bypasses the sibling links and the tag index.
	 */
	public List<Node> children() {
		return this._childNodes;
	}

	/**
	 * Writes each entry through the bean property of the same name; keys "extend" or "extends" in
	 * any case, and keys with no property, are skipped silently rather than landing in the extra
	 * attribute map as setAttribute would do.
	 */
	public Node configure(Map<String, Object> config) {
		Beans.Entry bean = Beans.getInstance().getEntry(this.getClass());
		for (Map.Entry<String, Object> ent : config.entrySet()) {
			String name = ent.getKey();
			if (_ignoreRe.matcher(name).matches()) {
				continue;
			}
			Beans.Property property = bean.getProperty(name);
			if (property == null) {
				continue;
			}
			Object value = ent.getValue();
			property.writeValue(this, value);

		}
		return this;
	}
	public void descend(Visitor visitor) {
		if (this._childNodes != null) {
			for (Node node : _childNodes) {
				node.accept(visitor);
			}
		}
	}
	/**
	 * Visits direct children only, stopping and returning false at the first child the callback
	 * rejects; returns true when every child was accepted or there are none. The cast to T is
	 * unchecked.
	 */
	public <T extends Node> boolean each(Each<T> each) {
		if (this._childNodes != null) {
			for (Node child : this._childNodes) {
				if (!each.process((T) child)) {
					return false;
				}
			}
		}
		return true;
	}
	public boolean isDocInheritable() {
		return false;
	}
	public boolean isInheritable(boolean defaultValue) {
		// A missing attribute converts to null, which selects defaultValue.
		Boolean value = this.getAttributeAs(Boolean.class, "inheritable");
		return value == null ? defaultValue : value.booleanValue();
	}
	public Locatable getLocation() {
		return this._location;
	}
	public void setLocation(Locatable value) {
		this._location = value;
	}
	public static class Export {
		public boolean builtIns = false;
		public boolean includeSrc = true;
	}

	/**
	 * Shared instance used wherever options are null, so changing its fields changes every default
	 * export.
	 */
	public static final Export DefaultExport = new Export();

	public final Map<String, Object> export(Export options) {
		return this.export(null, options);
	}
	/**
	 * Attributes are written before children; the map's comparator orders the keys anyway, so the
	 * call order does not affect the output order.
	 */
	public Map<String, Object> export(Map<String, Object> data, Export options) {
		options = Objects.first(options, DefaultExport);
		data = exportAttributes(data, options);
		return exportChildren(data, options);
	}
	/**
	 * Emits "$type" plus every bean property annotated Serializable with value true, under the
	 * annotation's name or else the property name. Null values are written only when nil() is set,
	 * and empty strings are skipped when empty() is false. Extra attributes are added afterwards
	 * and overwrite bean values with the same key.
	 */
	public Map<String, Object> exportAttributes(Map<String, Object> data, Export options) {
		options = Objects.first(options, DefaultExport);
		if (data == null) {
			data = createMap();
		}
		data.put("$type", this.getTagName());
		Beans.Entry bean = Beans.getInstance().getEntry(this);
		for (Beans.Property prop : bean.getProperties()) {
			Serializable serializable = prop.getMeta(Serializable.class);
			if (serializable != null && serializable.value()) {
				String name = Strings.first(serializable.name(), prop.getName());
				Object value = prop.readValue(this);
				if (value != null) {
					if (value instanceof String && !serializable.empty() && Strings.empty((String) value)) {
						continue;
					}

					data.put(name, value);
				} else {
					if (serializable.nil()) {
						data.put(name, null);
					}

				}
			}
		}
		// Drops the false flags so that "static" and "ignore" appear in the output only when set.
		if (!this.isStatic()) {
			data.remove("static");
		}
		if (!this.isIgnore()) {
			data.remove("ignore");
		}
		if (this._attributes != null) {
			data.putAll(this._attributes);
		}
		// Pending Locatable entries are encoded first so the exported "src" map is complete; the
		// node's own map object is placed into the data.
		if (options.includeSrc) {
			this.flushAttributeLoc();
			if (this._attributeSrcMap != null) {
				data.put("src", this._attributeSrcMap);
			}
		}
		return data;
	}

	/**
	 * The "items" list is created only when there is at least one child; each child is exported
	 * recursively with the same options, and null results are skipped.
	 */
	public Map<String, Object> exportChildren(Map<String, Object> data, Export options) {
		options = Objects.first(options, DefaultExport);
		if (data == null) {
			data = createMap();
		}
		int size = this._childNodes != null ? this._childNodes.size() : 0;
		if (size > 0) {
			List items = new ArrayList();
			data.put("items", items);
			for (Node child : this._childNodes) {
				Object childData = child.export(options);
				if (childData != null) {
					items.add(childData);
				}
			}
		}
		return data;
	}
	public Container getContainerForQualifier(String qualifier) {
		return null;
	}
	public abstract Factory getFactory();

	/**
	 * Joins the node's own name, the scope separator and the given name, e.g. "Ext" and "button"
	 * give "Ext.button".
	 */
	public String getInnerScopeName(String name) {
		String s = this.getName();
		s += this.getScopeNameSeparator();
		s += name;
		return s;
	}
	public String getMemberNameSeparator() {
		return ".";
	}
	public String getScopeNameSeparator() {
		return ".";
	}
	public abstract String getTagName();
	public <C extends Node> C resolve(Resolution resolution) {
		return null;
	}
	/**
	 * Borrows a pooled Resolution, resets it to the reference, and delegates to
	 * resolve(Resolution), which returns null here unless a subclass overrides it; the Resolution
	 * is checked back in afterwards.
	 */
	public <C extends Node> C resolve(Reference reference) {
		Resolution resolution = Resolution.checkout();
		C ret = this.resolve(resolution.reset(reference));
		resolution.checkin();
		return ret;
	}
	public String toJson(Export options, boolean pretty) {
		return Json.stringify(this.export(options), pretty);
	}
	public String toJson(boolean pretty) {
		return this.toJson(DefaultExport, pretty);
	}
	public String toJson(Export options) {
		return this.toJson(options, true);
	}
	public String toJson() {
		return this.toJson(DefaultExport, true);
	}
	/**
	 * Keeps walking to the root and returns the outermost ancestor of the type, whereas up stops
	 * at the nearest one; neither method considers this node itself.
	 */
	public <T extends Node> T top(Class<T> type) {
		T ret = null;
		for (Node p = this.getParentNode(); p != null; p = p.getParentNode()) {
			if (type.isAssignableFrom(p.getClass())) {
				ret = (T) p;
			}
		}
		return ret;
	}
	public <T extends Node> T up(Class<T> type) {
		for (Node p = this.getParentNode(); p != null; p = p.getParentNode()) {
			if (type.isAssignableFrom(p.getClass())) {
				return (T) p;
			}
		}
		return null;
	}
	@Serializable(empty = false)
	public String getAccess() {
		return this._access;
	}
	public void setAccess(String access) {
		this._access = access;
	}
	/**
	 * Scope nodes return only their own name; any other node is prefixed with the full name of its
	 * nearest Scope ancestor and that scope's member separator, e.g. "foo" under "Ext.Panel" gives
	 * "Ext.Panel.foo".
	 */
	public String getFullName() {
		String name = this.getName();
		if (!(this instanceof Scope)) {
			Node scope = this.getParentScope();
			if (scope != null) {
				name = scope.getFullName() + scope.getMemberNameSeparator() + name;
			}
		}
		return name;
	}
	public Integer getId() {
		return this._id;
	}
	public void setId(Integer value) {
		// A null value draws the next number from the process-wide counter, so generated ids start
		// at 1.
		this._id = value == null ? nextId() : value;
	}
	@Serializable(empty = false)
	public String getName() {
		return this._name;
	}
	/**
	 * The parent is told the old name through onRenameChild so a subclass that indexes children by
	 * name can update itself; the base hook does nothing.
	 */
	public void setName(String s) {
		String oldName = this._name;
		this._name = s;
		Node parent = this.getParentNode();
		if (parent != null) {
			parent.onRenameChild(this, oldName);
		}
	}
	/**
	 * Case-insensitive, unlike getElementsByTagName and getFirstElementByTagName, which compare
	 * tag names exactly.
	 */
	public boolean is(String tagName) {
		return this.getTagName().equalsIgnoreCase(tagName);
	}
	@Serializable
	public boolean isIgnore() {
		return this._ignore;
	}
	public void setIgnore(boolean value) {
		this._ignore = value;
	}
	/**
	 * Substring tests, so any access string containing "private" or "protected" matches; isPublic
	 * holds only for an empty value or exactly "public".
	 */
	public boolean isPrivate() {
		return this._access.contains("private");
	}
	public boolean isProtected() {
		return this._access.contains("protected");
	}
	public boolean isPublic() {
		return Strings.empty(this._access) || this._access.equals("public");
	}
	/**
	 * Ancestors are visited first and each level writes memberName, so this node's name is the
	 * last one assigned.
	 */
	public Reference getReference(Reference ref) {
		Node parent = this.getParentNode();
		if (parent != null) {
			parent.getReference(ref);
		}
		ref.memberName = this.getName();
		return ref;
	}
	public Reference getReference() {
		return this.getReference(new Reference(null));
	}
	@Serializable
	public boolean isStatic() {
		return this._static;
	}
	@Serializable(empty = false)
	public String getSrc() {
		return this._src;
	}
	public void setSrc(String src) {
		this._src = src;
	}
	public void setStatic(boolean st) {
		this._static = st;
	}
	@Serializable(empty = false)
	public final String getText() {
		return this._text;
	}
	public final void setText(String text) {
		this._text = text;
	}
	/**
	 * A bean property with this name takes precedence over the extra map; empty names and "items"
	 * are rejected by checkAttributeName.
	 */
	public Object getAttribute(String name) {
		this.checkAttributeName(name);
		Beans.Property prop = Beans.getInstance().getProperty(this.getClass(), name);
		if (prop != null) {
			return prop.readValue(this);
		}
		return this._attributes == null ? null : this._attributes.get(name);
	}
	public <T> T getAttributeAs(Class<T> type, String name) {
		Object value = this.getAttribute(name);
		return Converter.convert(value, type);
	}
	/**
	 * Decodes the stored src string through the owner document, so the node must already belong to
	 * a document.
	 */
	public Location getAttributeLocation(String name) {
		return this.getOwnerDocument().getSrcLocation(this.getAttributeSrc(name));
	}
	public String getAttributeSrc(String name) {
		this.flushAttributeLoc();
		return this._attributeSrcMap == null ? null : this._attributeSrcMap.get(name);
	}
	/**
	 * Returns null when no source was recorded; otherwise pairs the attribute's string value with
	 * its src in the owner document.
	 */
	public SourceMap getAttributeSourceMap(String name) {
		String src = this.getAttributeSrc(name);
		if (src == null) {
			return null;
		}
		String value = this.getAttributeAs(String.class, name);
		return new SourceMap(this.getOwnerDocument(), value, src);
	}
	/**
	 * A primitive bean property cannot hold null, so its value is left as it is; the pending
	 * location and src entries are removed in every case.
	 */
	public void removeAttribute(String name) {
		checkAttributeName(name);
		Beans.Property prop = Beans.getInstance().getProperty(this.getClass(), name);
		if (prop != null) {
			if (!prop.getType().isPrimitive()) {
				prop.writeValue(this, null);
			}
		} else {
			if (this._attributes != null) {
				this._attributes.remove(name);
			}
		}
		if (this._attributeLocMap != null) {
			this._attributeLocMap.remove(name);
		}
		if (this._attributeSrcMap != null) {
			this._attributeSrcMap.remove(name);
		}
	}
	/**
	 * Returns null and changes nothing when oldName is neither a bean property nor an extra
	 * attribute. Otherwise the value moves to newName through setAttribute, and any pending
	 * location or src entry moves with it. A primitive property keeps its old value, because null
	 * cannot be written to it.
	 */
	public Object renameAttribute(String oldName, String newName) {
		checkAttributeName(oldName);
		checkAttributeName(newName);
		Class cls = this.getClass();
		Beans beans = Beans.getInstance();
		Beans.Property prop = beans.getProperty(cls, oldName);
		Object value;
		if (prop != null) {
			value = prop.readValue(this);
			if (!prop.getType().isPrimitive()) {
				prop.writeValue(this, null);
			}
		} else {
			if (this._attributes == null || !this._attributes.containsKey(oldName)) {
				return null;
			}
			value = this._attributes.remove(oldName);
		}
		this.setAttribute(newName, value);
		if (this._attributeLocMap != null && this._attributeLocMap.containsKey(oldName)) {
			this._attributeLocMap.put(newName, this._attributeLocMap.remove(oldName));
		}
		if (this._attributeSrcMap != null && this._attributeSrcMap.containsKey(oldName)) {
			this._attributeSrcMap.put(newName, this._attributeSrcMap.remove(oldName));
		}
		return value;
	}
	public void setAttribute(String name, Object value) {
		this.setAttributeAt(name, value, null);
	}
	/**
	 * Stores the value as setAttribute would, then records the location only when one is given.
	 */
	public void setAttributeAt(String name, Object value, Locatable location) {
		this.checkAttributeName(name);
		Beans.Property prop = Beans.getInstance().getProperty(this.getClass(), name);
		if (prop != null) {
			prop.writeValue(this, value);
		} else {
			this.getAttributes().put(name, value);
		}
		if (location != null) {
			this.setAttributeLocation(name, location);
		}
	}
	/**
	 * Without an owner document the Locatable is parked in the pending map, and flushAttributeLoc
	 * encodes it once a document is present.
	 */
	public void setAttributeLocation(String name, Locatable location) {
		Document document = this.getOwnerDocument();
		if (document != null) {
			this.setAttributeSrc(name, document.encodeLocation(location));
		} else {
			this.getAttributesLocMap().put(name, location);
		}
	}
	public void setAttributeSrc(String name, String src) {
		if (isNullSrc(src)) {
			this.getAttributeSrcMap().remove(name);
		} else {
			this.getAttributeSrcMap().put(name, src);
		}
	}
	public void appendChild(Node child) {
		this.insertBefore(child, null);
	}
	/**
	 * Copies Node's own fields directly, then copies only those serializable bean properties that
	 * Node itself does not declare, so base properties are not written twice. Attribute, location
	 * and src maps are new maps holding the same values. The clone keeps the same id and has no
	 * parent.
	 */
	public Node cloneNode(boolean deep) {

		Factory factory = this.getFactory();
		Node clone = factory.create();
		clone._ownerDocument = this._ownerDocument;
		clone._name = this._name;
		clone._access = this._access;
		clone._id = this._id;
		clone._ignore = this._ignore;
		clone._src = this._src;
		clone._static = this._static;
		clone._text = this._text;

		Beans.Entry base = Beans.getInstance().getEntry(Node.class);
		Beans.Entry bean = Beans.getInstance().getEntry(this);

		for (Beans.Property prop : bean.getProperties()) {
			if (base.getProperty(prop.getName()) == null) {
				Serializable serializable = prop.getMeta(Serializable.class);
				if (serializable != null && serializable.value()) {
					Object value = prop.readValue(this);
					prop.writeValue(clone, value);
				}
			}
		}

		if (this._attributes != null) {
			clone.getAttributes().putAll(this._attributes);
		}
		if (this._attributeLocMap != null) {
			clone.getAttributesLocMap().putAll(this._attributeLocMap);
		}
		if (this._attributeSrcMap != null) {
			clone.getAttributeSrcMap().putAll(this._attributeSrcMap);
		}
		// Each child is cloned recursively and appended; since the copies already carry this
		// node's document, setOwnerDocument in insertBefore finds no change and re-encodes
		// nothing.
		if (deep) {
			for (Node c = this.getFirstChild(); c != null; c = c.getNextSibling()) {
				clone.appendChild(c.cloneNode(true));
			}
		}
		return clone;
	}
	/**
	 * Returns a snapshot array, so changing the array does not change the tree.
	 */
	public Node[] getChildNodes() {
		int size = this._childNodes == null ? 0 : this._childNodes.size();
		Node[] childNodes = new Node[size];
		if (size > 0) {
			this._childNodes.toArray(childNodes);
		}
		return childNodes;
	}
	public Node getFirstChild() {
		int size = this._childNodes == null ? 0 : this._childNodes.size();
		return size == 0 ? null : this._childNodes.get(0);
	}
	public Node getLastChild() {
		int size = this._childNodes == null ? 0 : this._childNodes.size();
		return size == 0 ? null : this._childNodes.get(size - 1);
	}
	public Node getNextSibling() {
		return this._nextSibling;
	}
	/**
	 * The same-tag ring is circular, so a successor equal to the first node of this tag means this
	 * node is the last one and null is returned, e.g. for children a1, b, a2 the successor of a2
	 * is a1, so the result is null.
	 */
	public Node getNextSiblingSameTagName() {
		if (this._nextSiblingSameTagName != null) {
			Node first = this.getParentNode().getFirstChildByTagName(this.getTagName());
			if (this._nextSiblingSameTagName == first) {
				return null;
			}

		}
		return this._nextSiblingSameTagName;
	}
	public Document getOwnerDocument() {
		return this._ownerDocument;
	}
	/**
	 * Does nothing when the document is unchanged. Otherwise each stored src is decoded with the
	 * old document, re-encoded with the new one, and the same change is applied down the subtree.
	 */
	public void setOwnerDocument(Document document) {
		if (this._ownerDocument != document) {
			Document oldDoc = this._ownerDocument;
			this._ownerDocument = document;
			if (oldDoc != null && this._attributeSrcMap != null) {
				for (String name : _attributeSrcMap.keySet()) {
					String src = _attributeSrcMap.get(name);
					if (Strings.empty(src)) {
						continue;
					}
					// A src without ':' is a single location: the text up to the third comma is
					// replaced and the rest kept, e.g. "x,y,z,w" has its third comma at index 5,
					// so the result is the new encoding followed by ",w"; without commas the whole
					// src is replaced.
					if (src.indexOf(':') < 0) {
						Location location = oldDoc.getSrcLocation(src);
						String s = document.encodeLocation(location);
						int n = src.indexOf(',', src.indexOf(',', src.indexOf(',') + 1) + 1);
						if (n < 0) {
							src = s;
						} else {
							src = s + src.substring(n);
						}
					} else {
						// Each ':'-separated part is re-encoded separately, keeping the text from
						// its last comma on; the part "null" is written as NULLSRC.
						String[] parts = src.split(":");
						StringBuilder builder = new StringBuilder();
						for (String part : parts) {
							if (builder.length() > 0) {
								builder.append(':');
							}
							if (Node.NULLSRC.equals(part)) {
								builder.append(Node.NULLSRC);
							} else {
								if ("null".equals(part)) {
									builder.append(Node.NULLSRC);
								} else {
									Location location = oldDoc.getSrcLocation(part);
									String newSrc = document.encodeLocation(location);
									builder.append(newSrc);
									builder.append(part.substring(part.lastIndexOf(',')));
								}
							}
						}

						src = builder.toString();
					}
					this.setAttributeSrc(name, src);
				}
			}
			for (Node c = this.getFirstChild(); c != null; c = c.getNextSibling()) {
				c.setOwnerDocument(document);
			}
		}
	}
	public Node getParentNode() {
		return this._parent;
	}
	/**
	 * Nearest Scope ancestor, not counting this node; null at the root.
	 */
	public Node getParentScope() {
		for (Node p = this.getParentNode(); p != null; p = p.getParentNode()) {
			if (p instanceof Scope) {
				return p;
			}
		}
		return null;
	}
	public Node getPreviousSibling() {
		return this._previousSibling;
	}
	/**
	 * The ring's predecessor of the first node is the last one, so the first node of a tag answers
	 * null instead of wrapping around.
	 */
	public Node getPreviousSiblingSameTagName() {
		if (this._previousSiblingSameTagName != null) {
			Node first = this.getParentNode().getFirstChildByTagName(this.getTagName());
			if (this == first) {
				return null;
			}

		}
		return this._previousSiblingSameTagName;
	}
	/**
	 * Walks the ring once, from the first node of the tag until it comes back to it.
	 */
	public Node[] getChildrenByTagName(String tagName) {
		Node first = this.getFirstChildByTagName(tagName);
		if (first == null) {
			return new Node[0];
		}
		List<Node> nodes = new ArrayList();
		Node node = first;
		do {
			nodes.add(node);
			node = node._nextSiblingSameTagName;
		} while (node != first);

		return nodes.toArray(new Node[nodes.size()]);
	}
	/**
	 * Tag names are compared exactly; calling super.process keeps DeepEach's own traversal
	 * behaviour.
	 */
	public Node[] getElementsByTagName(final String tagName) {
		final List<Node> nodes = new ArrayList();
		this.each(new DeepEach() {
			@Override
			public boolean process(Node node) {
				if (node.getTagName().equals(tagName)) {
					nodes.add(node);
				}
				return super.process(node);
			}
		});
		return nodes.toArray(new Node[nodes.size()]);
	}
	public Node getFirstChildByTagAndName(String tagName, String name) {
		// name.equals is called on the argument, so name must not be null.
		for (Node node = this.getFirstChildByTagName(tagName); node != null; node = node.getNextSiblingSameTagName()) {
			if (name.equals(node.getName())) {
				return node;
			}
		}
		return null;
	}
	public Node getFirstChildByTagName(String tagName) {
		return this._firstChildByTagName == null ? null : this._firstChildByTagName.get(tagName);
	}
	/**
	 * Returning false at the first match ends the traversal early, and the one-element array
	 * carries the match out of the callback.
	 */
	public Node getFirstElementByTagName(final String tagName) {
		final Node[] ret = new Node[1];
		this.each(new DeepEach() {
			@Override
			public boolean process(Node node) {
				if (node.getTagName().equals(tagName)) {
					ret[0] = node;
					return false;
				}
				return true;
			}
		});
		return ret[0];
	}
	public int indexOf(Node child) {
		if (this._childNodes == null) {
			return -1;
		}
		return this._childNodes.indexOf(child);
	}
	/**
	 * The child is removed from its current parent first, even when that parent is this node, so
	 * the index is computed on the list without it. A null reference, or one that is not a child,
	 * appends the child at the end.
	 */
	public Node insertBefore(Node child, Node reference) {
		if (child == this) {
			throw new ExArg("Cannot add a node to itself");
		}
		Node parent = child.getParentNode();
		if (parent != null) {
			parent.removeChild(child);
		}
		
		this.initChildNodes();
		int size = this._childNodes.size();
		int index;
		if (reference == null) {
			index = size;
		} else {
			index = this.indexOf(reference);
			if (index < 0) {
				index = size;
			}
		}
		this._childNodes.add(index, child);
		child._parent = this;
		if (index > 0) {
			child._previousSibling = this._childNodes.get(index - 1);
			child._previousSibling._nextSibling = child;
		}
		if (index < size) {
			// After the add, the node at index + 1 is the one that used to occupy index.
			child._nextSibling = this._childNodes.get(index + 1);
			child._nextSibling._previousSibling = child;
		}
		// Splices the child into the circular same-tag ring so that ring order follows child
		// order, registering the child as first when it is the first of its tag.
		String tagName = child.getTagName();
		Node first = this._firstChildByTagName.get(tagName);
		if (first == null) {
			this._firstChildByTagName.put(tagName, child);
			child._previousSiblingSameTagName = child;
			child._nextSiblingSameTagName = child;
		} else {
			Node next = null;
			Node last = first._previousSiblingSameTagName;
			do {
				// Appending places the child just before first in the ring, which is its end.
				if (index == size) {
					next = first;
					break;
				}
				// In the front half, scan backward for the nearest earlier node with the same tag
				// and insert after it; when none exists the child becomes the new first of its
				// tag.
				if (index < size / 2) {
					for (int i = index; i-- > 0;) {
						Node at = this._childNodes.get(i);
						if (at == first) {
							next = first._nextSiblingSameTagName;
							break;
						}
						if (at == last) {
							next = first;
							break;
						}
						if (tagName.equals(at.getTagName())) {
							next = at._nextSiblingSameTagName;
							break;
						}
					}
					if (next == null) {
						next = first;
						this._firstChildByTagName.put(tagName, child);
					}
				} else {
					// In the back half, scan forward for the nearest later node with the same tag
					// and insert before it; reaching the current first makes the child the new
					// first.
					next = first;
					for (int i = index; i++ < size;) {
						Node at = this._childNodes.get(i);
						if (at == first) {
							this._firstChildByTagName.put(tagName, child);
							break;
						}
						if (at == last) {
							next = last;
							break;
						}
						if (tagName.equals(at.getTagName())) {
							next = at;
							break;
						}
					}
				}
			} while (false);
			// Links the child in between next's old predecessor and next.
			child._nextSiblingSameTagName = next;
			child._previousSiblingSameTagName = next._previousSiblingSameTagName;
			next._previousSiblingSameTagName = child;
			child._previousSiblingSameTagName._nextSiblingSameTagName = child;
		}
		// The document is set before onAdded so that onAdded's flush of pending locations can
		// encode them.
		child.setOwnerDocument(this.getOwnerDocument());
		this.onAdd(child);
		child.onAdded();
		return child;
	}
	/**
	 * Returns false when there is no parent to remove from.
	 */
	public boolean remove() {
		Node parent = this.getParentNode();
		if (parent == null) {
			return false;
		}
		parent.removeChild(this);
		return true;
	}
	/**
	 * The list and the tag index are cleared before the children are detached, so the hooks see an
	 * empty parent; the old list, or null, is returned.
	 */
	public List<Node> removeAll() {
		List<Node> childNodes = _childNodes;
		if (childNodes != null) {
			this._childNodes = null;
			this._firstChildByTagName = null;
			for (Node child : childNodes) {
				child.detach();
			}
		}
		return childNodes;
	}
	/**
	 * Returns null when the child belongs to another parent, and the child itself once it is
	 * removed.
	 */
	public Node removeChild(Node child) {
		if (child != null) {
			Node parent = child.getParentNode();
			if (parent != this) {
				return null;
			}
			this._childNodes.remove(child);
			// keep the remaining siblings linked to each other
			Node prevSibling = child._previousSibling;
			Node nextSibling = child._nextSibling;
			if (prevSibling != null) {
				prevSibling._nextSibling = nextSibling;
			}
			if (nextSibling != null) {
				nextSibling._previousSibling = prevSibling;
			}
			// Closes the same-tag ring over the gap; when the child was first of its tag, the next
			// node takes over, or the tag entry is dropped when the child was alone in its ring.
			Node next = child._nextSiblingSameTagName;
			Node prev = child._previousSiblingSameTagName;
			next._previousSiblingSameTagName = prev;
			prev._nextSiblingSameTagName = next;
			String tagName = child.getTagName();
			if (this._firstChildByTagName.get(tagName) == child) {
				if (next == child) {
					this._firstChildByTagName.remove(tagName);
				} else {
					this._firstChildByTagName.put(tagName, next);
				}
			}
			child.detach();
		}
		return child;
	}
	/**
	 * Inserting first lets oldChild act as the position reference; when oldChild is not a child,
	 * newChild is appended and oldChild is still returned.
	 */
	public Node replaceChild(Node newChild, Node oldChild) {
		this.insertBefore(newChild, oldChild);
		this.removeChild(oldChild);
		return oldChild;
	}
	/**
	 * A comma-separated "disable" attribute that names this message turns it off here; otherwise
	 * the question goes up the ancestors, and the root defers to the document's MessageManager, so
	 * the node needs an owner document.
	 */
	public boolean isEnabled(Message value) {
		String disabled = this.getAttributeAs(String.class, "disable");
		String[] parts = Strings.split(disabled, ",");
		Document doc = this.getOwnerDocument();
		MessageManager manager = doc.getManager();
		for (String part : parts) {
			MessageInfo m = manager.getMessage(part.trim());
			if (m.getValue() == value) {
				return false;
			}
		}
		if (_parent != null) {
			return _parent.isEnabled(value);
		}
		return manager.isEnabled(value);
	}
	protected Node(String name) {
		this._name = name;
	}
	protected Node() {
		
	}
	/**
	 * TreeMap whose comparator puts "items" and "src" after every other key, e.g. "$type", "name",
	 * "items", "src".
	 */
	protected static Map<String, Object> createMap() {
		return new TreeMap<String, Object>(_mapComparator);
	}
	protected void onAdd(Node child) {
		
	}
	/**
	 * By now the owner document is set, so pending locations can be encoded into src strings.
	 */
	protected void onAdded() {
		this.flushAttributeLoc();
	}
	protected void onRemove(Node child) {
		
	}
	protected void onRemoved(Node parent) {
		
	}
	protected void onRenameChild(Node child, String oldName) {
		
	}
	/**
	 * "items" is reserved for the exported children list, so it is rejected along with empty
	 * names.
	 */
	private void checkAttributeName(String name) {
		if (!Strings.empty(name) && !"items".equals(name)) {
			return;
		}
		throw new ExArg("Invalid attribute name \"{0}\"", name);
	}
	/**
	 * The parent is captured before the links are cleared so that both hooks still receive it.
	 */
	private void detach() {
		Node parent = this._parent;
		this._previousSibling = null;
		this._nextSibling = null;
		this._parent = null;
		this._previousSiblingSameTagName = null;
		this._nextSiblingSameTagName = null;
		if (parent != null) {
			parent.onRemove(this);
			this.onRemoved(parent);
		}
	}
	/**
	 * Runs only once an owner document exists; every pending location is encoded into the src map
	 * and the pending map is emptied.
	 */
	private void flushAttributeLoc() {
		if (this._attributeLocMap != null) {
			Document document = this.getOwnerDocument();
			if (document != null) {
				for (String key : _attributeLocMap.keySet()) {
					this.setAttributeSrc(key, document.encodeLocation(_attributeLocMap.get(key)));
				}
				this._attributeLocMap.clear();
			}
		}
	}
	private Map<String, Object> getAttributes() {
		if (this._attributes == null) {
			this._attributes = new TreeMap();
		}
		return this._attributes;
	}
	private Map<String, Locatable> getAttributesLocMap() {
		if (this._attributeLocMap == null) {
			this._attributeLocMap = new HashMap();
		}
		return this._attributeLocMap;
	}
	private Map<String, String> getAttributeSrcMap() {
		if (this._attributeSrcMap == null) {
			this._attributeSrcMap = new TreeMap();
		}
		return this._attributeSrcMap;
	}
	/**
	 * The child list and the tag index are created and cleared together, so both are null or both
	 * are present.
	 */
	private void initChildNodes() {
		if (this._childNodes == null) {
			this._childNodes = new ArrayList<Node>();
			this._firstChildByTagName = new HashMap<String, Node>();
		}
	}
	private Integer nextId() {
		return _identifier.incrementAndGet();
	}
	/**
	 * Counter shared by all nodes; its atomic increment keeps generated ids distinct across
	 * threads.
	 */
	private static AtomicInteger _identifier = new AtomicInteger(0);

	private static final Set<String> _tailAttrs = new HashSet<String>() {
		{
			this.add("items");
			this.add("src");
		}
	};
	private static final Comparator<String> _mapComparator = new Comparator<String>() {

		public int compare(String s1, String s2) {
			if (Node._tailAttrs.contains(s1)) {
				if (!Node._tailAttrs.contains(s2)) {
					return 1;
				}

			} else if (Node._tailAttrs.contains(s2)) {
				return -1;
			}
			return s1.compareTo(s2);
		}
	};
	private static final Pattern _ignoreRe = Pattern.compile("^(extend|extends)$", Pattern.CASE_INSENSITIVE);
	/**
	 * Attributes that match no bean property; kept sorted by name.
	 */
	private Map<String, Object> _attributes;
	/**
	 * Locations recorded before the node had an owner document, waiting to be encoded.
	 */
	private Map<String, Locatable> _attributeLocMap;
	/**
	 * Encoded source strings per attribute name, exported as "src".
	 */
	private Map<String, String> _attributeSrcMap;
	private List<Node> _childNodes;
	/**
	 * First child of each tag name; together with the ring pointers below it indexes the children
	 * by tag.
	 */
	private Map<String, Node> _firstChildByTagName;
	private Locatable _location;
	private Document _ownerDocument;
	private String _name;
	private Node _parent;
	private Node _nextSibling;
	/**
	 * Circular same-tag ring links; a node alone in its ring points to itself in both directions.
	 */
	private Node _nextSiblingSameTagName;
	private Node _previousSibling;
	private Node _previousSiblingSameTagName;
	private String _access;
	private Integer _id;
	private boolean _ignore;

	private String _src;

	private boolean _static;

	private String _text;
}
