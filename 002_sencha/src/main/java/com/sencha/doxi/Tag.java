/*
 * Represents one documentation tag parsed from a comment: its descriptor, owning comment, optional
 * type, name and default value with their source locations, and the description text held as
 * blocks by the inherited container. The parsing constructor reads the text after the tag as an
 * optional {type} and a name or [name=default], in either order, and stores whatever is left as a
 * text block. A tag can later take a missing name, type or default from another tag through the
 * copyMissing methods. validate reports descriptor violations to a message manager, while isValid
 * checks the same kinds of rules silently.
 */
package com.sencha.doxi;

import com.sencha.core.util.Objects;
import com.sencha.core.util.Strings;
import com.sencha.core.util.SubString;
import com.sencha.doxi.message.Manager;
import com.sencha.doxi.message.Message;
import com.sencha.doxi.model.Locatable;
import com.sencha.doxi.model.Location;
import com.sencha.doxi.processor.TagDescriptor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An object used to hold documentation tags.
 */
@SuppressWarnings("LocalVariableHidesMemberVariable")
public class Tag extends BlockContainer {
    /**
     * Copies each field by reference, so the Location objects are shared with the source tag;
     * setComment is bypassed, so the detected flag comes from the source rather than from the
     * comment.
     */
    public Tag(Tag source) {
        super(source);

        _descriptor = source._descriptor;
        _comment = source._comment;
        _detected = source._detected;
        _name = source._name;
        _nameLocation = source._nameLocation;
        _type = source._type;
        _typeLocation = source._typeLocation;
        _defaultValue = source._defaultValue;
        _defaultValueLocation = source._defaultValueLocation;
        _optional = source._optional;
    }

    /**
     * Goes through setComment, which reads the detected flag from the comment, so comment must not
     * be null here.
     */
    public Tag(Locatable location, TagDescriptor descriptor, Comment comment) {
        super(location);

        _descriptor = descriptor;
        setComment(comment);
    }

    /**
     * Parses data, the text that follows the tag keyword; offset is its column relative to this
     * tag's source column, so each recorded location is the source column plus offset plus the
     * position of the match.
     */
    public Tag(Locatable location, TagDescriptor descriptor, Comment comment,
            String data, int offset) {
        this(location, descriptor, comment);

        CharSequence     rem = data;
        Matcher          m;
        // Each flag allows one more attempt; the loop stops once no attempt is left or the text
        // runs out.
        boolean          checkType = (descriptor.type.canProvide()), checkName = descriptor.name.canProvide();
        int              column = getSourceColumn() + offset;

        while (rem != null && rem.length() > 0 && (checkType || checkName)) {
            //
            // Look for the type.
            //
            if (checkType) {
                checkType = false;

                // lookingAt anchors at the start of rem, and the match also consumes leading
                // whitespace and one trailing whitespace char. Example: with column 8 and rem
                // "{String} name - desc", the type gets column 9 and column becomes 17.
                m = _typeRe.matcher(rem);
                if (m.lookingAt()) {
                    _type = m.group(1);
                    _typeLocation = new Location(location);
                    _typeLocation.setSourceColumn(column + m.start(1));
                    column += m.end();
                    rem = rem.subSequence(m.end(), rem.length());
                }
            }

            //
            // Look for the name.
            //
            if (checkName) {
                // The name is tried only once; a plain name wins, and bracket syntax is tried only
                // when the descriptor allows defaults.
                checkName = false;

                m = _nameRe.matcher(rem);
                if (m.lookingAt()) {
                    _name = m.group(1);
                } else if (descriptor.canDefault && (m = _nameDefRe.matcher(rem)).lookingAt()) {
                    // Handles [name] or [name=value]; group 2 is null when there is no '=', and
                    // any bracketed name marks the tag optional.
                    _name = m.group(1);
                    _defaultValue = m.group(2);
                    _optional = true;
                    // "[name]" has no default value, and so no location for one.
                    if (_defaultValue != null) {
                        _defaultValueLocation = new Location(location);
                        _defaultValueLocation.setSourceColumn(column + m.start(2));
                    }
                }

                // m still refers to whichever pattern matched, so its offsets fit the name.
                // Continuing the example, the name gets column 17 and column becomes 22.
                if (_name != null) {
                    _nameLocation = new Location(location);
                    _nameLocation.setSourceColumn(column + m.start(1));
                    column += m.end();
                    rem = rem.subSequence(m.end(), rem.length());
                    // Permits a type after the name, as in "name {String}", but only if no type
                    // came before it.
                    checkType = (_type == null && descriptor.type.canProvide());
                }
            }
        }

        //
        // Skip leading spaces
        //
        rem = SubString.trimLeft(rem);

        //
        // Skip a leading "- " separator after the name or type
        //
        if (!Strings.empty(_name) || !Strings.empty(_type)) {
            int length;

            // Example: "- desc" becomes "desc", while a dash with no space after it, as in "-1",
            // is kept as text.
            if (
                (length = Strings.length(rem)) > 1 &&
                rem.charAt(0) == '-' &&
                Character.isSpaceChar(rem.charAt(1))
            ) {
                rem = SubString.trimLeft(rem.subSequence(1, length));
            }
        }

        //
        // Add a text block if we have any text...
        //
        if (!Strings.empty(rem)) {
            // The block starts at the column reached after the type and name.
            addBlock(new Block(
                new Location(getSourcePath(), getSourceLine(), column), comment,
                Strings.array(rem.toString()), 0, 1));
        }
    }

    /**
     * Fills only empty fields, each one gated by what the descriptor allows; values that are
     * already present are never overwritten.
     */
    public void copyMissing(Tag source) {
        copyMissingName(source);
        copyMissingType(source);
        copyMissingValue(source);
    }

    public void copyMissingName(Tag src) {
        if (_descriptor.name.canProvide() && Strings.empty(_name)) {
            String srcName = src.getName();

            if (!Strings.empty(srcName)) {
                _name = srcName;
                _nameLocation = src.getNameLocation();
            }
        }
    }

    public void copyMissingType(Tag src) {
        if (_descriptor.type.canProvide() && Strings.empty(_type)) {
            String srcType = src.getType();

            if (!Strings.empty(srcType)) {
                _type = srcType;
                _typeLocation = src.getTypeLocation();
            }
        }
    }

    public void copyMissingValue(Tag src) {
        // Unlike name and type, a default counts as missing only when it is null, because it can
        // be any object rather than a string.
        if (_descriptor.canDefault && _defaultValue == null) {
            Object srcValue = src.getDefaultValue();

            if (srcValue != null) {
                _defaultValue = srcValue;
                _defaultValueLocation = src.getDefaultValueLocation();
            }
        }
    }

    public String getAllText() {
        TextBuilder builder = new TextBuilder();

        // The comment's blocks go first, so leading attributes are parsed from whichever block
        // supplies the first text, the comment's blocks having priority.
        getComment().eachBlock(builder);
        eachBlock(builder);

        return builder.getText();
    }

    public Comment getComment() {
        return _comment;
    }

    /**
     * On a change the old comment drops this tag. The detected flag is copied only on the first
     * assignment, when no comment was set yet, so moving a tag keeps its flag.
     */
    public void setComment(Comment comment) {
        if (_comment != comment) {
            if (_comment != null) {
                _comment.removeTag(this);
            } else {
                setDetected(comment.isDetected());
            }

            _comment = comment;
        }
    }

    public Object getDefaultValue() {
        return _defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        _defaultValue = defaultValue;
    }

    public Location getDefaultValueLocation() {
        return _defaultValueLocation;
    }

    public void setDefaultValueLocation(Location defaultValueLocation) {
        _defaultValueLocation = defaultValueLocation;
    }

    public TagDescriptor getDescriptor() {
        return _descriptor;
    }

    public boolean isDetected() {
        return _detected;
    }

    public void setDetected(boolean detected) {
        _detected = detected;
    }

    public String getTagName() {
        return _descriptor.tagName;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public Location getNameLocation() {
        return _nameLocation;
    }

    public void setNameLocation(Location nameLocation) {
        _nameLocation = nameLocation;
    }

    public boolean isOptional() {
        return _optional;
    }

    public void setOptional(boolean optional) {
        _optional = optional;
    }

    public TagDescriptor getTagDescriptor() {
        return _descriptor;
    }

    @Override
    public String getText() {
        String text = super.getText();

        // Single-line tags lose their trailing newlines, so "text\n\n" becomes "text"; multi-line
        // tags keep them.
        if (!_descriptor.isMultiLine() && !Strings.empty(text)) {
            while (text.endsWith("\n")) {
                text = Strings.left(text, -1);
            }
        }

        return text;
    }

    public Locatable getTextLocation() {
        // Uses the first block's location when there is one, and otherwise the tag itself.
        return Objects.first(getFirstBlockLocation(), (Locatable) this);
    }

    public String getType() {
        return _type;
    }

    public void setType(String type) {
        _type = type;
    }

    public Location getTypeLocation() {
        return _typeLocation;
    }

    public void setTypeLocation(Location typeLocation) {
        _typeLocation = typeLocation;
    }

    /**
     * Uses the descriptor's own name and type validators; unlike validate, it does not check text
     * that the descriptor forbids.
     */
    public boolean isValid() {
        if (!_descriptor.name.validate(_name)) {
            return false;
        }

        if (!_descriptor.type.validate(_type)) {
            return false;
        }

        if (_descriptor.text.isRequired() && !hasText()) {
            return false;
        }

        return true;
    }

    public boolean is(String name) {
        return getTagName().equals(name);
    }

    /**
     * Logs every violation instead of stopping at the first one, and it clears forbidden text, so
     * calling it changes the tag.
     */
    public boolean validate(Manager manager) {
        String tagName = _descriptor.tagName;
        boolean valid = true;

        if (Strings.empty(_name) && _descriptor.name.isRequired()) {
            manager.log(this, Message.TagMissingRequiredName, TAG_MSG, tagName);

            valid = false;
        }

        if (Strings.empty(_type) && _descriptor.type.isRequired()) {
            manager.log(this, Message.TagMissingRequiredType, TAG_MSG, tagName);

            valid = false;
        }

        if (!hasText()) {
            if (_descriptor.text.isRequired()) {
                manager.log(this, Message.TagMissingRequiredText, TAG_MSG, tagName);

                valid = false;
            }
        } else if (_descriptor.text.isForbidden()) {
            manager.log(this, Message.TagDoesNotAcceptText, TAG_MSG, tagName);

            valid = false;
            clearText();
        }

        return valid;
    }

    /**
     * Message argument pattern that wraps the tag name in double quotes.
     */
    private static final String TAG_MSG = "\"{0}\"";

    /**
     * One run of letters, digits, '_', '$', '.' or '-', ending at whitespace or at the end of the
     * text, ignoring case; for example "my.prop-1 rest" yields "my.prop-1".
     */
    private static final Pattern _nameRe = Pattern.compile(
        "^\\s*([a-z0-9_$\\.\\-]+)(?:$|\\s)", Pattern.CASE_INSENSITIVE
    );
    /**
     * Example: "[size=10] the size" gives the name "size" and the default "10"; "[size]" gives no
     * default.
     */
    private static final Pattern _nameDefRe = Pattern.compile(
        "^\\s*\\[([^\\]=]+)(?:\\s*=\\s*(.*))?\\](?:$|\\s)", Pattern.CASE_INSENSITIVE
    );
    /**
     * Braces cannot nest, because the type stops at the first '}'; "{Number/String} x" gives
     * "Number/String".
     */
    private static final Pattern _typeRe = Pattern.compile("^\\s*\\{([^}]+)\\}(?:$|\\s)");

    private final TagDescriptor   _descriptor;
    private Comment               _comment;
    private boolean               _detected;
    private String                _name;
    private Location              _nameLocation;
    private String                _type;
    private Location              _typeLocation;
    /**
     * Declared as Object because copyMissingValue can bring in any value from another tag; parsing
     * alone stores only strings.
     */
    private Object                _defaultValue;
    private Location              _defaultValueLocation;
    /**
     * Set only by the bracket syntax or by setOptional.
     */
    private boolean               _optional;
}
