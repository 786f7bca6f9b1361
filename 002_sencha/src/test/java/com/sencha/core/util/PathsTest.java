/*
 * Checks that Paths.getCanonicalPath, for both File and String input, folds "." and ".." segments
 * and returns an absolute path.
 */
package com.sencha.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;

public class PathsTest {
    @Test
    public void canonicalPathResolvesDotsAndStaysAbsolute() {
        assertEquals(new File("/a/c").getAbsolutePath(), Paths.getCanonicalPath(new File("/a/./b/../c")));
        // The relative input resolves against the working directory, like File.getAbsolutePath.
        assertEquals(new File("x").getAbsolutePath(), Paths.getCanonicalPath("y/../x"));
    }
}
