/*
 * Two-way mapping between file paths and integer indexes; Document implements it.
 */
package com.sencha.doxi.model;

public interface FileMap
{
    String getFile(int key);
    Integer getFileIndex(String key);
}
