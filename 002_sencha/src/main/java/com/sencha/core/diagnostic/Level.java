/*
 * The level of a message. A message's level is also its handler: it writes the message's text to
 * the logger at the matching SLF4J level.
 */
package com.sencha.core.diagnostic;

import com.sencha.core.exceptions.ExArg;

import org.slf4j.Logger;

public enum Level {
    ERROR, WARNING, INFO, DEBUG, TRACE;

    public String getName() {
        return name();
    }

    /**
     * Parses a level name in any case, singular or plural, so "error", "Errors" and "ERROR" all
     * give ERROR.
     */
    public static Level parse(String name) {
        String upper = name.trim().toUpperCase();
        for (Level level : values()) {
            if (upper.equals(level.name()) || upper.equals(level.name() + "S")) {
                return level;
            }
        }
        throw new ExArg("Unknown message level \"{0}\"", name);
    }

    void log(Logger logger, String text) {
        switch (this) {
            case ERROR:   logger.error(text); break;
            case WARNING: logger.warn(text);  break;
            case INFO:    logger.info(text);  break;
            case DEBUG:   logger.debug(text); break;
            default:      logger.trace(text); break;
        }
    }
}
