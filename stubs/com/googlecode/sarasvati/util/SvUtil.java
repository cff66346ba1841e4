package com.googlecode.sarasvati.util;

/**
 * Stand-in for the workflow engine library's string helpers.
 */
public final class SvUtil {

    private SvUtil() {
    }

    /** Returns null for null or blank input, otherwise the input unchanged. */
    public static String nullIfBlank(String s) {
        return s == null || s.trim().isEmpty() ? null : s;
    }
}
