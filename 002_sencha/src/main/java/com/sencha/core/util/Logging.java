/*
 * Thin wrappers that get SLF4J loggers by name or class, plus a no-argument form that names the
 * logger after the calling class.
 */
package com.sencha.core.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Logging {
    public static Logger getLogger(String name) {
        return LoggerFactory.getLogger(name);
    }
    
    public static Logger getLogger(Class cls) {
        return LoggerFactory.getLogger(cls);
    }
    
    public static Logger getLogger() {
        // Frame 0 is getStackTrace and frame 1 is this method, which is why the frame below the
        // caller's own is not used.
        StackTraceElement[] st = Thread.currentThread().getStackTrace();
        return getLogger(st[2].getClassName()); // 2 == caller's stack frame
    }
}
