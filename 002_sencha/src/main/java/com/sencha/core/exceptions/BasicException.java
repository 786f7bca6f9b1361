/*
 * Unchecked base exception whose message can be prefixed after construction, with static helpers
 * that turn any Throwable into an unchecked one and render messages and stack traces as text.
 * getMessage fills _message lazily from the superclass, and augment edits that cached copy. Both
 * methods lock on the instance, so concurrent prefixes are applied one at a time.
 */
package com.sencha.core.exceptions;

import com.sencha.core.util.Strings;

import java.text.MessageFormat;

/**
 * Base exception for sencha libraries. Has convenience methods for appending messages and getting stack traces.
 */
@SuppressWarnings("serial")
public class BasicException extends RuntimeException {
    
    //---------------------------------------
    // Constructors
    
    public BasicException() {
    }

    public BasicException(String fmt, Object... args) {
        super(format(fmt, args));
    }
    
    public BasicException(Throwable ex) {
        super(ex);
    }
    
    public BasicException(Throwable ex, String fmt, Object... args) {
        super(format(fmt, args), ex);
    }
    
    /**
     * If ex is already a BasicException, the same object comes back and its message is prefixed in
     * place, so every holder of that exception sees the new text.
     */
    public static BasicException augment(Throwable ex, String fmt, Object... args) {
        BasicException ret = BasicException.wrap(ex);
        ret.augment(fmt, args);
        return ret;
    }
    
    /**
     * common pattern for throwing a remapped exception
     */
    public static RuntimeException raise(Throwable ex) {
        // Never returns normally; the RuntimeException return type lets a caller write throw
        // BasicException.raise(ex) so the compiler treats that branch as ending.
        throw BasicException.silent(ex);
    }
    
    /**
     * return a runtime exception, wrapping if necessary
     */
    public static RuntimeException silent(Throwable ex) {
        // Unchecked exceptions pass through untouched, while checked throwables and Errors go
        // through wrap.
        if (ex instanceof RuntimeException) {
            return (RuntimeException)ex;
        }
        else {
            return BasicException.wrap(ex);
        }
    }

    /** Wrap a typed throwable in the appropriate BasicException */
    public static BasicException wrap(Throwable ex) {
        if (ex instanceof BasicException) {
            return (BasicException)ex;
        }
        else if (ex instanceof InterruptedException) {
            return new ExInterrupted(ex);
        }
        else {
            // The cause's message is passed with no arguments, so it is kept verbatim; a null
            // message yields an exception whose getMessage returns an empty string.
            return new BasicException(ex, ex.getMessage());
        }
    }

    
    //---------------------------------------
    // Statics
    
    private static String format(String fmt, Object[] args) {
        // With no arguments, fmt is returned as is, null included, so quotes and braces survive;
        // with arguments, MessageFormat fills {0}, {1} and so on, e.g. ("file {0}", "a.js") gives
        // "file a.js".
        return (args.length < 1) ? fmt : MessageFormat.format(fmt, args);
    }

    /**
     * Format a stack trace to the given string builder
     */
    public static StringBuilder format(StringBuilder out, String indent, StackTraceElement[] stack) {
        for (StackTraceElement el : stack) {
            out.append(indent).append("  at ").append(el.toString()).append(Strings.NewLine);
        }
        return out;
    }

    /**
     * Format a stack trace to the given string builder
     */
    public static StringBuilder format(StringBuilder out, StackTraceElement[] stack) {
        return format(out, "   ", stack);
    }
    
    /**
     * Translate an embedded newline message to something more code friendly. This just splits on the newline,
     * and indents any embedded lines.
     */
    public static String prettifyMessage(String message) {
        String[] parts = Strings.split(message, "\n");
        
        String s = parts[0];
        String indent = "\n";
        for (int i = 1; i < parts.length; i++) {
            s += indent;
            s += "  --> ";
            s += parts[i];
            // The indent grows by four spaces per line, so each later line sits deeper: parts a,
            // b, c give "a\n  --> b\n      --> c".
            indent += "    ";
        }
        return s;
    }
    
    /**
     * Stringify an exception and its causes
     */
    public static String stringify(Exception ex, String indent) {
        StringBuilder buf = new StringBuilder();
        String        cr  = Strings.NewLine;
        String        msg = ex.getMessage();
        
        // top
        if (msg == null) msg = ex.getClass().getName();
        buf.append(msg).append(cr);
        format(buf, indent, ex.getStackTrace());

        // causes
        Throwable cause = ex;
        while ((cause = cause.getCause()) != null) {
            buf.append(indent).append("Caused by: ").append(cause.getMessage()).append(cr);
            format(buf, indent, cause.getStackTrace());
        }
        
        return buf.toString();
    }

    public static String stringify(Exception ex) {
        return stringify(ex, "   ");
    }

    
    //---------------------------------------
    // Augmentations
    
    /**
     * Prepend text at the beginning of the exception message
     */
    synchronized public BasicException augment(String fmt, Object... args) {
        String s = format(fmt, args);
        // Reading through getMessage first pulls in the constructor message while _message is
        // still null; without this the original text would be lost.
        String m = getMessage();
        if (Strings.empty(m)) {
            _message = s;
        } else {
            // New text goes in front: augmenting "b" with "a" gives "a\nb", which prettifyMessage
            // then shows as nested lines.
            _message = s + "\n" + m;
        }
        return this;
    }
    
    private String  _message;
    
    @Override
    synchronized public String getMessage() {
        if (_message == null) {
            // Since we allow the "_message" to be augmented, we need to make sure we're synced with the base class.
            _message = super.getMessage();

            // Insure we have a message, even if null was passed to constructor.
            if (_message == null) {
                _message = "";
            }
        }
        return _message;
    }
    
    public String getPrettyMessage() {
        return prettifyMessage(getMessage());
    }

    
    //---------------------------------------
    // Methods
    
    /**
     * Handy operation for swallowing an exception in an empty catch block
     */
    public void ignore() {
        // do nothing
    }
}
