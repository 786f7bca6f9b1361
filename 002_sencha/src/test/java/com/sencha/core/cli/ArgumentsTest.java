/*
 * Checks that Arguments turns a doubled leading at sign into one literal at sign, even after
 * copy(), and that a lone at sign fails at construction.
 */
package com.sencha.core.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sencha.core.exceptions.ExArg;

import org.junit.jupiter.api.Test;

public class ArgumentsTest {
    @Test
    public void escapedAtSurvivesACopyAndALoneAtIsAnArgumentError() {
        Arguments copy = new Arguments("@@x", "y").copy();
        assertEquals("@x", copy.pull());
        assertEquals("y", copy.pull());

        // The constructor throws on its own, before any pull.
        assertThrows(ExArg.class, () -> new Arguments("@"));
    }
}
