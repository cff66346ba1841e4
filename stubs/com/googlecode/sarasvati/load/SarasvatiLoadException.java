package com.googlecode.sarasvati.load;

/**
 * Stand-in for the workflow engine library's load failure (unchecked): unreadable XML, unknown node
 * types, duplicate names, unresolved arcs or externals.
 */
public class SarasvatiLoadException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SarasvatiLoadException(String message) {
        super(message);
    }

    public SarasvatiLoadException(String message, Throwable cause) {
        super(message, cause);
    }
}
