/*
 * Builds the same text as TextBuilder while recording where each appended piece came from, as
 * "file,line,column,length" entries joined by ':', for example "0,12,4,20:0,14,0,35", where file
 * is the FileMap index of the source path.
 */
package com.sencha.doxi;

import com.sencha.doxi.model.FileMap;
import com.sencha.doxi.model.Locatable;

public class TextSourceBuilder extends TextBuilder {
    private final FileMap _fileMap;
    private final StringBuilder _src = new StringBuilder();

    public TextSourceBuilder(FileMap fileMap) {
        _fileMap = fileMap;
    }

    public String getSource() {
        return _src.toString();
    }

    @Override
    protected void append(String text, Locatable src) {
        super.append(text, src);

        // The separator is written only between entries, never before the first one.
        if (_src.length() > 0) {
            _src.append(":");
        }

        _src.append(
            _fileMap.getFileIndex(src.getSourcePath()) + "," + // 0
                src.getSourceLine() + "," +        // 1
                src.getSourceColumn() + "," +      // 2
                text.length()                      // 3
        );
    }
}
