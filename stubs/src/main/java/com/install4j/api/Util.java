/*
 * Stand-in for the install4j runtime, the host program that runs installer scripts and is not
 * part of this project: only the members that the project's scripts call.
 */
package com.install4j.api;

public class Util {
    public static boolean isWindows() {
        return System.getProperty("os.name").toLowerCase().startsWith("windows");
    }
}
