/*
 * Acts as a window over a shared array of comment lines: the block keeps the array with a starting
 * index and a count instead of copying lines, so several blocks and the parent Comment share one
 * array. Line accessors are relative to the window, getText joins right-trimmed lines and caches
 * the full result, and skipFirstLine shrinks the window from the front and clears that cache.
 */
package com.sencha.doxi;

import com.sencha.core.util.SubString;
import com.sencha.doxi.model.Locatable;
import com.sencha.doxi.model.Location;

/**
 * Represents a block of text in a documentation comment.
 * The text is stored as one or more lines.
 */
public class Block extends Location
{
    public Block(Locatable location, Comment comment, String[] lines, int begin, int count)
    {
        super(location);
        _comment = comment;
        _lines = lines;
        _begin = begin;
        _count = count;
    }

    /**
     * Returns the associated parent comment
     *
     * @return Comment
     */
    public Comment getComment()
    {
        return _comment;
    }

    /**
     * Returns the numbered lines of text in the block
     *
     * @param line The specific line to be retrieved.
     *
     * @return String, or null if the line is past the end of the block.
     */
    public String getLine(int line)
    {
        if (line < _count)
            return _lines[_begin + line];
        return null;
    }

    /**
     * Returns the number of lines in the block.
     *
     * @return int
     */
    public int getLineCount()
    {
        return _count;
    }

    /**
     * Returns the block's text.
     *
     * @param skipLines The number of leading lines to skip when
     *                  building the returned string.
     *
     * @return the block's text
     */
    public String getText(int skipLines)
    {
        StringBuilder buf = new StringBuilder();
        // Example: with lines "a", "b", "c" and skipLines 1, the result is "b\nc\n"; newlines go
        // between lines, plus one at the end only when the buffer is non-empty.
        for (int i = skipLines; i < _count; i++)
        {
            if (i > skipLines)
                buf.append('\n');
            String line = getLine(i);
            buf.append(SubString.trimRight(line));
        }
        if (buf.length() > 0)
            buf.append('\n');
        return buf.toString();
    }

    /**
     * Returns the block's text
     *
     * @return A single string containing all of the block's lines, right-trimmed
     * and separated by newline characters.  The result is cached until the
     * text is invalidated.
     *
     * @see Comment
     */
    public String getText()
    {
        // Only the full text is cached; getText(int) with a nonzero skip rebuilds every time.
        if (_text == null)
            _text = getText(0);
        return _text;
    }

    /**
     * Returns true if this block has any text
     *
     * @return boolean
     */
    public boolean hasText()
    {
        return _count > 0;
    }

    /**
     * Remove the first line of text from the block and return it.
     *
     * @return String, or null if the block contains no lines of text.
     */
    public String skipFirstLine()
    {
        String ret = null;
        if (_count > 0)
        {
            // Moving _begin forward, rather than editing the array, leaves the shared lines intact
            // for every other holder.
            ret = _lines[_begin++];
            _count--;
            // Moves the block's location down one line to the first remaining line, then drops the
            // cached text, which would otherwise still include the removed line.
            advance();
            invalidateText();
        }
        return ret;
    }

    protected void invalidateText()
    {
        _text = null;
    }

    private final String[] _lines;
    private final Comment _comment;
    /**
     * Cache for getText(); null means it has not been built since the last change.
     */
    private String _text;
    private int _begin;
    private int _count;

    /**
     * Shared zero-length array, used as the empty result of BlockContainer.getBlocks.
     */
    public final static Block[] EMPTY = new Block[0];
}
