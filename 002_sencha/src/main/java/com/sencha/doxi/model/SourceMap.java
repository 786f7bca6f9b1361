/*
 * Maps offsets in an attribute's text back to source locations. The attribute's src is a
 * ':'-joined list of "file,line,column,length" entries, one per piece of text in order (see
 * TextSourceBuilder); a single "file,line,column" entry covers the whole text. Each entry becomes a
 * Chunk that knows where its piece begins in the text. A piece may span several lines.
 */
package com.sencha.doxi.model;

import java.util.ArrayList;
import java.util.List;

public class SourceMap {
    public SourceMap(Document document, String text, String src) {
        _document = document;
        _text = text == null ? "" : text;
        int begin = 0;
        int length = text == null ? 0 : text.length();
        if (!Node.isNullSrc(src)) {
            for (String part : src.split(":")) {
                String[] fields = part.split(",");
                int size = fields.length > 3 ? Integer.parseInt(fields[3]) : length - begin;
                _chunks.add(new Chunk(part, begin));
                begin += size;
            }
        }
    }

    /**
     * Reads one numeric field of the first entry of an encoded src: 0 is the file index, 1 the
     * line, 2 the column and 3 the length. A missing src or field gives 0.
     */
    public static int fieldOf(String encoded, int index) {
        if (Node.isNullSrc(encoded)) {
            return 0;
        }
        String[] fields = encoded.split(":", 2)[0].split(",");
        return index < fields.length ? Integer.parseInt(fields[index]) : 0;
    }

    public Chunk chunk(int index) {
        return _chunks.get(index);
    }

    public List<Chunk> getChunks() {
        return _chunks;
    }

    /**
     * The index of the first chunk that comes from a line after the given line, which is where
     * text written at that line belongs; -1 when every chunk comes before it.
     */
    public int findInsertIndex(int lineNum) {
        for (int i = 0; i < _chunks.size(); i++) {
            if (fieldOf(_chunks.get(i)._src, 1) > lineNum) {
                return i;
            }
        }
        return -1;
    }

    public void setOffset(int offset) {
        _offset = offset;
    }

    /**
     * The location of the text at the current offset: the location of the chunk holding it, moved
     * down by the newlines and right by the distance from the chunk's or line's start. Null without
     * chunks.
     */
    public Location getLocation() {
        Chunk found = null;
        for (Chunk chunk : _chunks) {
            if (chunk._begin <= _offset && !Node.NULLSRC.equals(chunk._src)) {
                found = chunk;
            }
        }
        if (found == null) {
            return null;
        }
        Location location = _document.getSrcLocation(found._src);
        // Later lines of a piece start at the piece's column, as the comment's margin is cut.
        int lineStart = Math.max(found._begin, _text.lastIndexOf('\n', _offset - 1) + 1);
        long lines = _text.substring(found._begin, lineStart).chars().filter(c -> c == '\n').count();
        location.setSourceLine(location.getSourceLine() + (int) lines);
        location.setSourceColumn(location.getSourceColumn() + _offset - lineStart);
        return location;
    }

    public static class Chunk {
        Chunk(String src, int begin) {
            _src = src;
            _begin = begin;
        }

        public int getBegin() {
            return _begin;
        }

        public void append(StringBuilder builder) {
            builder.append(_src);
        }

        private final String _src;
        private final int _begin;
    }

    private final Document _document;
    private final String _text;
    private final List<Chunk> _chunks = new ArrayList<Chunk>();
    private int _offset;
}
