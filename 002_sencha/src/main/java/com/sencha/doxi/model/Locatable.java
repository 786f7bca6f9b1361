/*
 * Location implements it, and Document encodes these three values into one index-based string.
 */
package com.sencha.doxi.model;

/// Tracks the file that contains the node and the line and column of it's declaration.
public interface Locatable
{
    String getSourcePath();
    int getSourceLine();
    int getSourceColumn();
    String getSourceLocation(); // source file, line and column as <file>:<line>:<column>
}
