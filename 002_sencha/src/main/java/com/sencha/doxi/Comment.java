/*
 * Parses raw comment source into text blocks and tags. The main constructor tells block comments,
 * and doc comments opening with two stars, apart from line comments and dispatches to the matching
 * parser. The block parser strips the delimiters and star gutter, removes shared indentation,
 * skips leading blank lines, and splits the rest into blocks at tag lines and at changes of gutter
 * width; text after a multi-line tag goes into that tag's own blocks. Tag recognition relies on
 * getTagDescriptor, which returns null here, and unknown names are logged through the optional
 * Manager.
 */
package com.sencha.doxi;

import com.sencha.core.exceptions.ExArg;
import com.sencha.core.exceptions.ExParse;
import com.sencha.core.functional.Each;
import com.sencha.core.functional.Each2;
import com.sencha.core.functional.ForEach;
import com.sencha.core.functional.Match;
import com.sencha.core.util.LineEnding;
import com.sencha.core.util.Logging;
import com.sencha.core.util.Strings;
import com.sencha.doxi.message.Manager;
import com.sencha.doxi.message.Message;
import com.sencha.doxi.model.Locatable;
import com.sencha.doxi.model.Location;
import com.sencha.doxi.processor.TagDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;

/**
 * A comment parsed into blocks of text and tags.
 */
public class Comment extends BlockContainer
{
    public Comment(Locatable location, Manager manager, String text)
    {
        super(location);
        // Empty text is not parsed at all; such a comment is marked as a doc comment and has no
        // blocks or tags.
        if (Strings.empty(text))
        {
            _isDoc = true;
        }
        else
        {
            Matcher matcher = BLOCK_START.matcher(text);
            if (matcher.find())
            {
                _isDoc = text.charAt(matcher.end()) == '*';
                parseBlockComment(manager, LineEnding.CR.fixup(text));
            }
            else
            {
                _isDoc = false;
                // Text that is not a block comment is accepted only as a line comment; anything
                // else throws ExArg.
                matcher = LINE_START.matcher(text);
                if (matcher.find())
                {
                    parseLineComment(manager, text.substring(text.indexOf("//") + 2));
                }
                else
                {
                    throw new ExArg("Invalid comment");
                }
            }
        }
    }

    /**
     * Returns a new comment for the specified source
     *
     * @param location A location associated with the comment
     */
    public Comment(Locatable location)
    {
        this(location, null, null);
    }

    /**
     * Creates a deep copy of a comment.
     *
     * @param source Comment source
     */
    public Comment(Comment source)
    {
        super(source);
        _isDoc = source._isDoc;
        _detected = source._detected;
        _lineCount = source._lineCount;
        // Each tag is copied with new Tag(tag) and reparented to this comment through addTag.
        for (Tag tag : source._tags)
        {
            addTag(new Tag(tag));
        }
    }

    /**
     * Add a tag to this comment.
     *
     * @param tag A non-null tag to be added
     *
     * @return Comment
     */
    public Comment addTag(Tag tag)
    {
        _tags.add(tag);
        // Reparenting keeps the tag's comment pointing at its owner, even for tags taken from
        // another comment.
        tag.setComment(this);
        return this;
    }

    /**
     * Add a new tag to this comment with no name.
     *
     * @param descriptor The tagInfo for the tag
     * @param line       The line at which the tag should appear
     *
     * @return Comment
     */
    public Comment addTagNoName(TagDescriptor descriptor, int line)
    {
        return addTagNoName(descriptor, line, -1);
    }

    /**
     * Add a new tag to this comment with no name.
     *
     * @param descriptor The tagInfo for the tag
     * @param line       The line at which the tag should appear
     * @param column        The column at which the tag should appear
     *
     * @return Comment
     */
    public Comment addTagNoName(TagDescriptor descriptor, int line, int column)
    {
        Tag tag = new Tag(this, descriptor, this);
        tag.setSourceLine(line);
        tag.setSourceColumn(column);
        addTag(tag);
        return this;
    }

    /**
     * Add a new tag to this comment with the specified name.
     *
     * @param descriptor The tagInfo for the tag
     * @param line       The line at which the tag should appear
     * @param column        The column at which the tag should appear
     * @param name       The name of the tag.
     *
     * @return Comment
     */
    public Comment addTagWithName(TagDescriptor descriptor, int line, int column, String name, int nameLine, int nameCol)
    {
        // getLastTag works because addTagNoName appends, so it returns the tag just created.
        Tag tag = addTagNoName(descriptor, line, column).getLastTag();
        tag.setName(name);
        // The name location pairs this comment's source path with the given line and column.
        tag.setNameLocation(new Location(getSourcePath(), nameLine, nameCol));
        return this;
    }

    /**
     * Add a new tag to this comment with the specified type.
     *
     * @param descriptor The tagInfo for the tag
     * @param line       The line at which the tag should appear
     * @param column        The column at which the tag should appear
     * @param type       The type of the tag.
     *
     * @return Comment
     */
    public Comment addTagWithType(TagDescriptor descriptor, int line, int column, String type, int typeLine, int typeCol)
    {
        Tag tag = addTagNoName(descriptor, line, column).getLastTag();
        tag.setType(type);
        tag.setTypeLocation(new Location(getSourcePath(), typeLine, typeCol));
        return this;
    }

    /**
     * Adds all tags from the specified source for which the current comment
     * has no tag with an equivalent name.
     *
     * @param source
     */
    public void adoptMissingTags(Comment source)
    {
        adoptMissingTags(source, null);
    }

    /**
     * Adopts tags from the specified source comment.
     *
     * @param source  Any source comment
     * @param filter Decides whether a tag is adopted, given the incoming tag and the existing
     *               tag with an equivalent name (or null).  If the filter is null, a tag is
     *               adopted only when no tag with an equivalent name exists.
     */
    public void adoptMissingTags(Comment source, Each2<Tag, Tag> filter)
    {
        for (int count = source.getTagCount(), i = 0, n = count; i < n; i++)
        {
            Tag tag = source.getTag(i);
            // Names are compared case-insensitively after canonicalization; e.g. with the default
            // identity canonicalizer, "Param" in the source matches an existing "param".
            String canonicalName = getCanonicalTagName(tag.getTagName());
            Tag existing = null;
            for (Tag t : _tags)
            {
                String cname = getCanonicalTagName(t.getTagName());
                if (cname.equalsIgnoreCase(canonicalName))
                {
                    existing = t;
                    break;
                }
            }
            // Without a filter, only tags with no equivalent existing tag are adopted; a filter
            // sees the incoming tag and the match (or null) and decides alone, so it can also
            // adopt duplicates.
            boolean adopting = filter == null ? existing == null : filter.process(tag, existing);
            if (adopting)
            {
                addTag(tag);
                --i;
                --n;
            }
        }
    }

    /**
     * Cycles through all tags, calling each tag with the tag for each
     * iteration until all tags are visited or Each.process returns false.
     * <p>
     * The interface is not re-entrant.  That is, no tags can ever be added,
     * updated or removed during an iteration operation.
     *
     * @param each The non-null Each interface to receive each tag.
     *
     * @return false if Each.process returned false, otherwise true.
     */
    public boolean eachTag(Each<Tag> each)
    {
        for (Tag tag : _tags)
        {
            if (!each.process(tag))
                return false;
        }
        return true;
    }

    /**
     * Indicates whether the comment is flagged as detected.
     *
     * @return
     */
    public boolean isDetected()
    {
        return _detected;
    }

    /**
     * Sets whether the comment is detected, and applies the same flag to all of its tags.
     *
     * @param value Whether the comment and all tags are detected.
     */
    public void setDetected(boolean value)
    {
        _detected = value;
        // Only tags present now receive the flag; tags added after this call are not touched here.
        for (Tag tag : _tags)
        {
            tag.setDetected(value);
        }
    }

    /**
     * Returns the first tag in the tag collection that matches the specified name.
     *
     * @param tagName
     *
     * @return Tag, or null if no tag with a matching name can be found.
     */
    public Tag getFirstTagByName(String tagName)
    {
        for (Tag tag : _tags)
        {
            // Exact, case-sensitive comparison with no canonicalization, unlike adoptMissingTags.
            if (tag.getTagName().equals(tagName))
                return tag;
        }
        return null;
    }

    /**
     * Returns the first tag that matches the specified matcher
     *
     * @param matcher
     *
     * @return Tag, or null if none of the tags matches.
     */

    public Tag getFirstTagMatch(Match<Tag> matcher)
    {
        for (Tag tag : _tags)
        {
            if (matcher.matches(tag))
                return tag;
        }
        return null;
    }

    /**
     * @return Retrieves the last tag added to this comment.
     */
    public Tag getLastTag()
    {
        // Throws on an empty tag list, since the index becomes -1.
        return getTag(getTagCount() - 1);
    }

    /**
     * Returns the number of lines in the comment's definition
     *
     * @return int
     */
    public int getLineCount()
    {
        return _lineCount;
    }

    /**
     * Returns the number of tags in the comment.
     *
     * @return int
     */
    public int getTagCount()
    {
        return _tags.size();
    }

    /**
     * Retrieves the tag at the specified index.
     *
     * @param index The zero-based index of the tag to be retrieved.
     *
     * @return Tag
     */
    public Tag getTag(int index)
    {
        return _tags.get(index);
    }

    /**
     * Returns the list of tags contained in the receiver.
     *
     * @return List<Tag>
     */
    public List<Tag> getTags()
    {
        // Live list; edits made through it skip the reparenting that addTag does.
        return _tags;
    }

    /**
     * Cycles through all tags, calling each tag with the tag for each
     * iteration until all tags are visited or ForEach.process returns false.
     * <p>
     * The interface is not re-entrant.  That is, no tags can ever be added,
     * updated or removed during an iteration operation.
     *
     * @param each The non-null ForEach interface to receive each tag.
     *
     * @return false if ForEach.process returned false, otherwise true.
     */
    public <C> boolean forEachTag(C context, ForEach<C, Tag> each)
    {
        for (Tag tag : _tags)
        {
            if (!each.process(context, tag))
                return false;
        }
        return true;
    }

    /**
     * Indicates whether the comment is a doc comment rather than a plain block or line comment.
     *
     * @return
     */
    public boolean isDoc()
    {
        return _isDoc;
    }

    /**
     * Removes the specified tag from the receiver.
     *
     * @param tag Tag to remove.
     */
    public void removeTag(Tag tag)
    {
        // Removes only the first element equal to the tag; the tag's own comment reference is left
        // unchanged.
        _tags.remove(tag);
    }

    /**
     * Returns a tag name canonicalized for lookup within tag description table
     *
     * @param tagName Literal tag name
     *
     * @return Canonicalized tag name.
     */
    protected String getCanonicalTagName(String tagName)
    {
        // Identity here; an override changes how adoptMissingTags decides that two tag names are
        // equivalent.
        return tagName;
    }

    /**
     * Returns the tag descriptor for the tag having the specified name
     *
     * @param tagName The name of the tag for which the descriptor is desired.
     *
     * @return TagDescriptor to use to parse the tag.
     */
    protected TagDescriptor getTagDescriptor(String tagName)
    {
        // Returning null makes every tag name unknown in this class, so parsing logs UnknownTag
        // when a manager is given and creates no tag.
        return null;
    }

    /**
     * Creates a tag and adds it to the array of tags for the comment
     *
     * @param location Location of the start of the tag within the comment.
     * @param descriptor
     * @param line     Text following the tag name
     * @param offset   Column offset of the start of the tag contents
     *
     * @return Tag instance of the parsed tag, or null if it could not be parsed
     */
    protected Tag parseTag(Locatable location, TagDescriptor descriptor, String line, int offset)
    {
        Tag tag = createTag(location, descriptor, line, offset);
        if (tag != null)
        {
            // Appended directly instead of through addTag; the tag already received this comment
            // in its constructor.
            _tags.add(tag);
        }
        return tag;
    }

    private Tag createTag(Locatable location, TagDescriptor descriptor, String tail, int offset)
    {
        Tag tag = null;
        try
        {
            // A tag whose text fails to parse is dropped silently, and the caller gets null.
            tag = new Tag(location, descriptor, this, tail, offset);
        }
        catch (ExParse ex)
        {
            /* ignore */
        }
        return tag;
    }

    private void flushBlock(String[] lines, int column, int begin, int count, Location end, BlockContainer container)
    {
        // Empty runs produce no block, and neither does the text of a multi-line tag that failed
        // to parse (a null container).
        if (count > 0 && container != null)
        {
            end.setSourceColumn(column + 1);
            // The cursor sits on the line after the run; it is moved back count lines so the block
            // starts at its first line, then restored so the caller's line tracking is unchanged.
            end.advance(-count);
            Block block = new Block(end, this, lines, begin, count);
            container.addBlock(block);
            end.advance(count);
        }
    }

    private TagDescriptor getTagDescriptor(Manager manager, Locatable location, String tagName)
    {
        TagDescriptor descriptor = getTagDescriptor(tagName);
        if (manager != null && descriptor == null)
        {
            // Unknown names are reported only when a manager is present; either way the caller
            // receives null and parsing continues.
            manager.log(location, Message.UnknownTag, "\"{0}\"", tagName);
        }
        return descriptor;
    }

    private void parseBlockComment(Manager manager, String text)
    {
        Matcher match = _trimRegex.matcher(text);
        match.matches();
        text = match.group(1);
        int i;
        String[] lines = text.split("\n");
        int[] gutterSize = new int[lines.length];
        int leftEdge = -1;
        String line;
        for (i = 0, text = line = null; i < lines.length; text = line = null, i++)
        {
            line = lines[i];
            if (lines.length == 1)
            {
                // A one-line comment has no star gutter; its text is taken to start 3 columns past
                // the comment's own start column.
                gutterSize[i] = getSourceColumn() + 3;
            }
            else
            {
                match = _gutterRegex.matcher(line);
                // On gutter lines everything up to and including the first star is dropped, and
                // gutterSize records the column right after it, e.g. 2 for " * b"; lines without a
                // star keep gutter 0.
                if (match.matches())
                {
                    lines[i] = line = match.group(1);
                    gutterSize[i] = match.start(1);
                }
            }
            boolean empty = true;
            int firstChar;
            for (firstChar = 0; firstChar < line.length(); ++firstChar)
            {
                if (!Character.isSpaceChar(line.charAt(firstChar)))
                {
                    empty = false;
                    break;
                }
            }
            if (empty)
            {
                // Whitespace-only lines become "" and are ignored when finding the shared indent.
                lines[i] = "";
            }
            else
            {
                // leftEdge ends as the smallest indent of any non-blank line, or -1 if all are
                // blank; e.g. " a" and "   b" give 1.
                if (leftEdge < 0 || firstChar < leftEdge)
                    leftEdge = firstChar;
            }
        }
        int begin = 0;
        BlockContainer container = this;
        // The cursor follows the current source line as the loop advances and gives flushBlock and
        // tags their locations.
        Location cursor = new Location(this);
        boolean trimming = true;
        int count;
        boolean done;
        _lineCount = lines.length;
        for (i = 0; i < _lineCount; cursor.advance(), i++)
        {
            // Only a positive shared indent is removed; the result is stored back because blocks
            // read their text from the lines array.
            if (leftEdge > 0)
            {
                line = Strings.right(lines[i], -leftEdge);
                lines[i] = line;
            }
            else
            {
                line = lines[i];
            }
            match = _tagRegex.matcher(line);
            if (match.matches())
            {
                // A tag line ends the current run; the text gathered so far goes to the current
                // container before the tag starts.
                flushBlock(lines, gutterSize[begin] + leftEdge, begin, i - begin, cursor, container);
                begin = i + 1;
                // Column of the '@', adjusted by the gutter and the removed indent, so messages
                // and the tag point at the tag itself.
                cursor.setSourceColumn(gutterSize[i] + leftEdge + line.indexOf("@") + 1);
                TagDescriptor descriptor = getTagDescriptor(manager, cursor, match.group(1));
                if (descriptor != null)
                {
                    String tail = match.group(2);
                    // Offset of the tag text from the '@'; e.g. "@param x" gives 7 - 1 + 1 = 7,
                    // and a tag with no text gets 0.
                    int offset = tail == null ? 0 : match.start(2) - match.start(1) + 1;
                    Tag tag = parseTag(cursor, descriptor, tail, offset);
                    if (descriptor.isMultiLine())
                    {
                        // Later blocks belong to the multi-line tag rather than the comment, and
                        // trimming is turned off so blank lines inside the tag's text are kept.
                        container = tag;
                        trimming = false;
                    }
                }
            }
            else
                if (trimming && Strings.empty(line))
                {
                    // Blank lines before the first text are skipped by moving the block start past
                    // them.
                    begin = i + 1;
                }
                else
                {
                    trimming = false;
                    // A change in gutter width starts a new block; e.g. text on the opening line
                    // (gutter 0) is split from the following starred lines.
                    if (i > begin && gutterSize[begin] != gutterSize[i])
                    {
                        flushBlock(lines, gutterSize[begin] + leftEdge, begin, i - begin, cursor, container);
                        begin = i;
                    }
                }
        }
        // Lines after the last split: a single blank trailing line is dropped, but two or more
        // lines are flushed even if blank.
        count = lines.length - begin;
        done = count > 1 || count == 1 && !Strings.blank(lines[begin]);
        if (done)
        {
            flushBlock(lines, gutterSize[begin] + leftEdge, begin, count, cursor, container);
        }
    }

    private void parseLineComment(Manager manager, String text)
    {
        Matcher match = _tagRegex.matcher(text);
        if (match.matches())
        {
            Location location = new Location(this);
            // Column of the tag name within the shortened text, added to the comment's own column.
            location.setSourceColumn(location.getSourceColumn() + match.start(1));
            TagDescriptor descriptor = getTagDescriptor(manager, location, match.group(1));
            if (descriptor != null)
            {
                parseTag(location, descriptor, match.group(2), match.start(2));
            }
            // A line comment without a tag leaves no blocks and a line count of 0.
            _lineCount = 1;
        }
    }

    /**
     * BLOCK_START and DOC_START match at the start of any line because of MULTILINE; LINE_START
     * matches only at the start of the text.
     */
    public static final Pattern
      BLOCK_START = Pattern.compile("^\\s*/\\*", Pattern.MULTILINE),
      DOC_START = Pattern.compile("^\\s*/\\*\\*", Pattern.MULTILINE),
      LINE_START = Pattern.compile("^\\s*//*");

    private static final Logger _logger = Logging.getLogger();
    /**
     * Tag lines allow at most three leading whitespace characters and names of letters, digits,
     * '_', '$', '.' and '-' in any case; the text after the name is group 2, or null when the name
     * ends the line.
     */
    private static final Pattern
      _gutterRegex = Pattern.compile("^\\s*\\*(.*)$"),
      _tagRegex = Pattern.compile("^\\s{0,3}@([a-z0-9_$\\.\\-]+)(?:$|(?:\\s+(.*)))", Pattern.CASE_INSENSITIVE),
      _trimRegex = Pattern.compile("^\\s*/\\*+(.*)\\*+/$", Pattern.MULTILINE + Pattern.DOTALL);

    /**
     * Insertion order is tag order; getLastTag and the addTagWith methods depend on tags being
     * appended.
     */
    private final List<Tag> _tags = new ArrayList<Tag>();

    private final boolean _isDoc;
    private boolean _detected;
    /**
     * Set by the parsers; stays 0 for empty text and for line comments without a tag.
     */
    private int _lineCount;

}
