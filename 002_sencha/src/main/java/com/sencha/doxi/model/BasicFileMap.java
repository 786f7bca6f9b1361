/*
 * Maps between file names and their array positions. getFile indexes the array directly, while
 * getFileIndex scans backwards, so a repeated name gives its last position and an absent name
 * gives null.
 */
package com.sencha.doxi.model;

public class BasicFileMap implements FileMap {
    private final String[] _files;

    public BasicFileMap(String... files) {
        _files = files;
    }

    @Override
    public String getFile(int index) {
        return _files[index];
    }

    @Override
    public Integer getFileIndex(String fileName) {
        int i = _files.length;
        while (i-- > 0) {
            if (_files[i].equals(fileName)) {
                return i;
            }
        }
        return null;
    }
}
