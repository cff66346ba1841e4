package com.inet.base.util;

/**
 * Stand-in for the portal host's file name helper.
 */
public final class FileUtils {
    private FileUtils() {
    }

    /**
     * The extension of the file name without the dot ("" when none).
     */
    public static String getExtension(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        return dot < 0 || dot < fileName.lastIndexOf('/') ? "" : fileName.substring(dot + 1);
    }
}
