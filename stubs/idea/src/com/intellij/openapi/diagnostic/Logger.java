// Stand-in for the IntelliJ IDEA host (not the real platform): a logger over java.util.logging (debug shown with -Didea.debug=true).
package com.intellij.openapi.diagnostic;

import java.util.logging.Level;

/**
 * Wraps java.util.logging directly, whereas the platform's Logger is abstract and built by a
 * factory the host sets.
 */
public class Logger {

    private final java.util.logging.Logger delegate;
    private final String category;

    private Logger(String category) {
        this.category = category;
        delegate = java.util.logging.Logger.getLogger(category);
        if (Boolean.getBoolean("idea.debug")) {
            delegate.setLevel(Level.FINE);
        }
    }

    public static Logger getInstance(String category) {
        return new Logger(category);
    }

    /**
     * The category is the bare class name here, while the platform's version prefixes it with '#'.
     */
    public static Logger getInstance(Class<?> cl) {
        return new Logger(cl.getName());
    }

    public boolean isDebugEnabled() {
        return delegate.isLoggable(Level.FINE);
    }

    public void debug(String message) {
        delegate.logp(Level.FINE, category, null, message);
    }

    public void debug(Throwable t) {
        delegate.logp(Level.FINE, category, null, String.valueOf(t), t);
    }

    public void info(String message) {
        delegate.logp(Level.INFO, category, null, message);
    }

    public void info(String message, Throwable t) {
        delegate.logp(Level.INFO, category, null, message, t);
    }

    public void warn(String message) {
        delegate.logp(Level.WARNING, category, null, message);
    }

    public void warn(Throwable t) {
        delegate.logp(Level.WARNING, category, null, String.valueOf(t), t);
    }

    public void warn(String message, Throwable t) {
        delegate.logp(Level.WARNING, category, null, message, t);
    }

    public void error(Throwable t) {
        delegate.logp(Level.SEVERE, category, null, String.valueOf(t), t);
    }

    public void error(String message, Throwable t) {
        delegate.logp(Level.SEVERE, category, null, message, t);
    }

    /**
     * Logs an error (with the caller's stack) when the condition is false; returns the condition.
     */
    public boolean assertTrue(boolean condition) {
        return assertTrue(condition, "Assertion failed");
    }

    public boolean assertTrue(boolean condition, String message) {
        if (!condition) {
            error(message, new AssertionError(message));
        }
        return condition;
    }
}
