/*
 * Base for tag processors that supplies no-op lifecycle hooks, forwards scope, context and logging
 * calls to the Builder, and tracks auto-detected names in a cookie map. Auto detection runs in
 * order: beginAutoDetection clears the cookies, autoBegin records each name declared in a
 * comma-list attribute with its source location, autoAdd removes names as they are found, and
 * autoFinish reports whatever remains. appendAttribute builds those lists so names and
 * colon-separated locations stay paired one to one.
 */
package com.sencha.doxi.processor;

import com.sencha.core.util.Converter;
import com.sencha.core.util.Objects;
import com.sencha.core.util.Strings;
import com.sencha.doxi.Builder;
import com.sencha.doxi.Tag;
import com.sencha.doxi.message.Message;
import com.sencha.doxi.model.Document;
import com.sencha.doxi.model.Locatable;
import com.sencha.doxi.model.Location;
import com.sencha.doxi.model.Node;

import java.util.HashMap;
import java.util.Map;

/**
 * The default implementation of the {@link Processor} interface.
 */
public abstract class DefaultProcessor<ContextData, ScopeData> extends AbstractPlugin implements Processor<ContextData, ScopeData> {
    //-------------------------------------------------------------------------

    public void exitContext(ContextData contextData) {
    }

    /**
     * Empty hook for subclasses to override.
     */
    public void exitScope(ScopeData scopeData) {
    }

    public void init(Builder builder) {
        // The cookie map is created only once, so a second init, or one after setCookies, keeps
        // the existing map.
        super.init(builder);

        if (_cookies == null) {
            _cookies = new HashMap<String, Object>();
        }
    }

    public boolean isA(String tag) {
        // Matches tag names ignoring case against each descriptor from getTags.
        for (TagDescriptor descriptor : getTags()) {
            if (descriptor.tagName.equalsIgnoreCase(tag)) {
                return true;
            }
        }

        return false;
    }

    public AutoDetector queryAutoDetector() {
        // Returns this processor itself when its subclass implements AutoDetector, otherwise null,
        // so callers test before use.
        return (this instanceof AutoDetector) ? (AutoDetector) this : null;
    }

    public PostProcessor queryPostProcessor() {
        return (this instanceof PostProcessor) ? (PostProcessor) this : null;
    }

    //-------------------------------------------------------------------------

    public void beginAutoDetection() {
        // Starts each session with no recorded names; requires init or setCookies first, as the
        // map is otherwise null.
        _cookies.clear();
    }

    public void processAutoDetection(Tag tag) {
    }

    public void validateAutoDetection() {
    }

    //-------------------------------------------------------------------------

    public Map<String, Object> getCookies() {
        return _cookies;
    }

    public Object getCookie(String key) {
        return _cookies.get(key);
    }

    public <T> T getCookie(Class<T> clazz, String key) {
        // The cast is unchecked, so a stored value of another type only fails, with
        // ClassCastException, where the caller uses the result.
        return (T) getCookie(key);
    }

    public Object removeCookie(String key) {
        return _cookies.remove(key);
    }

    public Object setCookie(String key, Object value) {
        // Returns the value the key held before, or null if none.
        return _cookies.put(key, value);
    }

    public void setCookies(Map<String, Object> cookies) {
        // Stores the given map itself, so later cookie changes are visible to whoever passed it.
        _cookies = cookies;
    }

    //-------------------------------------------------------------------------

    /**
     * Add a #Message to the log.
     * 
     * @param location
     *            the location for the message.
     * @param message
     *            the #Message to add to the log.
     */
    public void log(Locatable location, Message message) {
        getBuilder().logMessage(location, message);
    }

    /**
     * Add a #Message to the log.
     * 
     * @param location
     *            the location for the message.
     * @param message
     *            the #Message to add to the log.
     * 
     */
    public void log(Locatable location, Message message, String details, Object... params) {
        getBuilder().logMessage(location, message, details, params);
    }

    //-------------------------------------------------------------------------

    /**
     * Enter and process a new scope.
     * 
     * @param scopeNode
     *            the new scope item
     * @param scopeData
     *            the data to save for this scope
     * @return the builder.
     */
    protected Builder enterScope(Node scopeNode, ScopeData scopeData) {
        // Forwards to the builder and returns it so calls can be chained; the one-argument form
        // passes null scope data.
        return getBuilder().enterScope(scopeNode, scopeData);
    }

    /**
     * Enter and process a new scope.
     * 
     * @param scopeNode
     *            the new scope item
     * @return the builder.
     */
    protected Builder enterScope(Node scopeNode) {
        return enterScope(scopeNode, null);
    }

    /**
     * Add a new context and process.
     * 
     * @param contextName
     * @return the builder.
     */
    protected Builder pushContext(String contextName, ContextData contextData) {
        // Forwards to the builder and returns it; the one-argument form passes null context data.
        return getBuilder().pushContext(contextName, contextData);
    }

    /**
     * Add a new context and process.
     * 
     * @param contextName
     * @return the builder.
     */
    protected Builder pushContext(String contextName) {
        return pushContext(contextName, null);
    }

    protected void appendAttribute(Node node, String attrName, String value, Locatable location) {
        Document document = getDocument();
        // The first entry locates the start of the whole value; one entry is added below for each
        // further comma-separated item.
        String attrSrc = document.encodeLocation(location);
        String attrValue = Converter.convert(node.getAttribute(attrName), String.class);
        Location srcLoc = null;
        String segment;
        int index;
        int limit;

        // Walks the commas, skipping spaces after each to find where the next item starts.
        // Example: value "a,b," at column 10 finds the comma at 1, places item b at column 12 and
        // adds its location, then finds the trailing comma at 3 with nothing after it and cuts
        // value back to "a,b".
        for (index = value.indexOf(','), limit = value.length(); index >= 0; index = (index < limit) ? value.indexOf(',', index)
                : -1) {
            int ix = index++;

            while (index < limit && Character.isSpaceChar(value.charAt(index))) {
                ++index;
            }

            if (index >= limit) {
                // A trailing comma, with or without spaces after it, is dropped so it does not
                // create an empty item.
                value = value.substring(0, ix);
                break;
            }

            // One Location copy is made on demand and reused, only its column changing per item.
            if (srcLoc == null) {
                srcLoc = new Location(location);
            }

            srcLoc.setSourceColumn(location.getSourceColumn() + index);

            attrSrc += ':';
            attrSrc += document.encodeLocation(srcLoc);
        }

        // When the attribute already holds a list, the new items follow a comma and the new
        // locations follow the old source string, or "??" if there was none, keeping the i-th name
        // paired with the i-th location.
        if (attrValue == null) {
            attrValue = value;
        } else {
            attrValue += ',';
            attrValue += value;

            segment = node.getAttributeSrc(attrName);

            attrSrc = Strings.first(segment, "??") + ':' + attrSrc;
        }

        node.setAttribute(attrName, attrValue);
        node.setAttributeSrc(attrName, attrSrc);
    }

    /**
     * Mark an auto-detected name as found, reporting it if it was not among
     * the names recorded by {@link #autoBegin(Node, String) autoBegin}.
     * 
     * @param location
     *            the location of the auto-detected name.
     * @param autoName
     *            the auto-detected name.
     * @param node
     *            the owner node.
     * @param attrName
     *            the attribute name holding auto-names.
     * @param undocumented
     *            the error to report.
     */
    protected void autoAdd(Locatable location, String autoName, Node node, String attrName, Message undocumented) {
        // A name without a cookie was not declared in the attribute.
        if (removeCookie(autoName) == null) {
            // Removing the cookie also marks the name as found, so autoFinish skips it; a second
            // autoAdd of the same name is reported because its cookie is gone.
            log(location, undocumented, "\"{0}\"", autoName);
        }
    }

    /**
     * Mark the name of an auto-detected tag as found.
     * 
     * @param auto
     *            the auto-detected tag.
     * @param node
     *            the owner node.
     * @param attrName
     *            the attribute name holding auto-names.
     * @param undocumented
     *            the error to report.
     */
    protected void autoAdd(Tag auto, Node node, String attrName, Message undocumented) {
        // Reports at the location of the tag's name rather than of the whole tag.
        autoAdd(auto.getNameLocation(), auto.getName(), node, attrName, undocumented);
    }

    /**
     * Start a new auto detection operation. Calls to one of the "autoFinish"
     * methods should follow providing the necessary details.
     * 
     * @param node
     *            the node to which the attrName belongs.
     * @param attrName
     *            the attribute name for the auto detection list.
     */
    protected void autoBegin(Node node, String attrName) {
        // Names are split on ',' and trimmed, since appendAttribute keeps any spaces after the
        // commas, and locations are split on ':', then paired by index, so an encoded
        // location must contain no ':'. Fewer locations than names throws
        // ArrayIndexOutOfBoundsException, and duplicate names keep the last location. Earlier
        // cookies are not cleared here; beginAutoDetection does that.
        String[] names = node.getAttributeAs(String.class, attrName).split(",");
        String[] details = node.getAttributeSrc(attrName).split(":");

        for (int i = 0; i < names.length; i++) {
            setCookie(names[i].trim(), details[i]);
        }
    }

    /**
     * Report every declared name that was not found by auto detection.
     * 
     * @param node
     *            the owner node.
     * @param message
     *            the error to report.
     */
    protected void autoFinish(Node node, Message message) {
        Map<String, Object> cookies = getCookies();

        if (!cookies.isEmpty()) {
            Document document = getDocument();
            // A single Location, seeded with the document's first file, is refilled by
            // updateSrcLocation from each name's stored encoded location before logging.
            Location location = new Location(document.getFile(0), 0, 0);

            // Every cookie left at this point is a declared name that autoAdd never saw; the
            // cookies are not removed, so a second call reports them again.
            for (String name : cookies.keySet()) {
                String details = getCookie(String.class, name);

                document.updateSrcLocation(details, location);

                log(location, message, "\"{0}\"", name);
            }
        }
    }

    /**
     * Checks that a #Node's name matches with the actual name of the encountered
     * #Tag
     * 
     * @param tag
     *            the tag found
     * @param node
     *            the node describing the encountered tag
     * @param message
     *            the error to report.
     */
    protected void checkAutoName(Tag tag, Node node, Message message) {
        String namedName = node.getName();
        String tagName = tag.getName();

        // The node must have a name, since equals is called on it; a mismatch is reported at the
        // source of the node's name attribute.
        if (!namedName.equals(tagName)) {
            Document document = getDocument();
            Location location = document.getSrcLocation(node.getAttributeSrc("name"));

            log(location, message, "Found \"{0}\" expected \"{1}\"", namedName, tagName);
        }
    }

    /**
     * Checks that a tag's value matches the named attribute of the node.
     * 
     * @param tag
     *            the tag found.
     * @param node
     *            the node describing the encountered tag.
     * @param message
     *            the #Message to report.
     */
    protected void checkAutoTrue(Tag tag, Node node, String attrName, Message message) {
        Object value = node.getAttribute(attrName);
        // Only an attribute holding a Boolean is checked; any other value, or none, skips the
        // check.
        Boolean named = (value instanceof Boolean) ? ((Boolean) value) : null;

        if (named != null) {
            String tagName = tag.getName();
            // A tag with no name counts as true, as does the name "true"; example: attribute false
            // with a bare tag gives tagged true, so the mismatch is logged.
            boolean tagged = tagName == null || "true".equals(tagName);

            if (named != tagged) {
                Document document = getDocument();
                Location location = document.getSrcLocation(node.getAttributeSrc(attrName));

                // The detail is whichever of the tag's name location and source location
                // Objects.first picks, with the name location listed first.
                log(location, message, "{0}", Objects.first(new Object[]{tag.getNameLocation(), tag.getSourceLocation()}));
            }
        }
    }

    public void setActiveElement(Node node) {
        // Forwards to the builder, which holds the element that getActiveElement returns.
        getBuilder().setActiveElement(node);

    }

    //-------------------------------------------------------------------------
    // Variables

    private Map<String, Object> _cookies;

    //-------------------------------------------------------------------------

}
