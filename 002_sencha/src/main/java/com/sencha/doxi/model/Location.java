/*
 * Mutable source position made of path, line and column. The change methods reset it, advance and
 * advanceColumn move it, and format renders "path:line:column", leaving out any line or column
 * that is not positive.
 */
package com.sencha.doxi.model;

import com.sencha.core.util.Paths;

import java.io.File;

public class Location implements Locatable
{
    public Location(File file, int line, int column)
    {
        change(file, line, column);
    }

    public Location(String path, int line, int column)
    {
        change(path, line, column);
    }

    /**
     * Copies the values now, so later changes to src have no effect; a null src gives a null path
     * with line and column -1, which format leaves out.
     */
    public Location(Locatable src)
    {
        this        (src == null ? null : src.getSourcePath(),
                        src == null ? -1 : src.getSourceLine(),
                        src == null ? -1 : src.getSourceColumn());
    }

    public Location change(File file, int line, int column)
    {
        // A File is stored by its canonical path.
        return change((file == null) ? null : Paths.getCanonicalPath (file), line, column);
    }

    public Location change(String path, int line, int column)
    {
        _path = path;
        _line = line;
        _column = column;
        return this;
    }

    /**
     * Keeps the current path.
     */
    public Location change (int line, int column)
    {
        _line = line;
        _column = column;
        return this;
    }

    /**
     * Parts that are zero or below are dropped: ("a.js", 12, 0) gives "a.js:12". With a null path
     * and positive numbers the text starts with "null"; with neither it returns null.
     */
    public static String format (String path, int line, int column)
    {
        String ret = path;
        if (line > 0) {
            ret += ':';
            ret += line;
        }
        if (column > 0) {
            ret += ':';
            ret += column;
        }
        return ret;
    }

    public static String format(Locatable src)
    {
        return format (src.getSourcePath(), src.getSourceLine(), src.getSourceColumn());
    }

    /**
     * Moves only the line; the column is unchanged.
     */
    public void advance (int n)
    {
        _line += n;
    }

    public void advance()
    {
        _line += 1;
    }

    public void advanceColumn(int n)
    {
        _column += n;
    }

    public void advanceColumn()
    {
        _column += 1;
    }

    public void copy (Locatable src)
    {
        _path = src.getSourcePath();
        _column = src.getSourceColumn();
        _line = src.getSourceLine();
    }

    public String getSourcePath()
    {
        return _path;
    }

    public void setSourcePath(String path)
    {
        _path = path;
    }

    public int getSourceLine()
    {
        return _line;
    }

    public void setSourceLine(int line)
    {
        _line = line;
    }

    public int getSourceColumn()
    {
        return _column;
    }

    public void setSourceColumn(int column)
    {
        _column = column;
    }


    public String getSourceLocation() {
        return format(this);
    }

    @Override
    public String toString() {
        return getSourceLocation();
    }

    public int lineCount(int startLine) {
        int r = getSourceLine() - startLine;
        if (r < 0) {
            r = -r;
        }
        return r;
    }

    public int lineCount(Locatable fromLoc) {
        return lineCount(fromLoc.getSourceLine());
    }

    private String _path;
    private int _line, _column;
}
