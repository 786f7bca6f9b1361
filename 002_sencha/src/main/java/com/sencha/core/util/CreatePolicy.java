/*
 * Chooses between two wordings for file and directory errors: MUST_EXIST reports a missing path
 * and CREATE one that cannot be created, each supplying a MessageFormat pattern that getMessage
 * fills with the kind of path and its name.
 */
package com.sencha.core.util;

import java.text.MessageFormat;

public enum CreatePolicy
{
    /**
     * The directory or file must already exist.
     */
    MUST_EXIST
    {
        @Override
        public String getMessageFormat()
        {
            return "No such {0}: {1}";
        }
    },
    /**
     * The directory or file is to be created.
     */
    CREATE
    {
        @Override
        public String getMessageFormat()
        {
            return "Cannot create {0}: {1}";
        }
    },;

    public static CreatePolicy get(CreatePolicy defaultValue)
    {
        return defaultValue == null ? CREATE : defaultValue;
    }

    public String getDirMessage(String pathname)
    {
        return getMessage("directory", pathname);
    }

    public String getFileMessage(String pathname)
    {
        return getMessage("file", pathname);
    }

    public String getMessage(String type, String pathname)
    {
        // MUST_EXIST.getFileMessage("a.txt") gives "No such file: a.txt".
        return MessageFormat.format(getMessageFormat(), type, pathname);
    }

    public abstract String getMessageFormat();
}
