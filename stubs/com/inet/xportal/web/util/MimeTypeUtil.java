package com.inet.xportal.web.util;

import java.net.URLConnection;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the portal host's mime type table: the JDK's table plus the office formats.
 */
public final class MimeTypeUtil {
    private static final Map<String, String> OFFICE = Map.of(
            "docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "json", "application/json");

    private MimeTypeUtil() {
    }

    /**
     * The mime type of a file extension (without dot), or null when unknown.
     */
    public static String getMimeTypeByExtention(String ext) {
        if (ext == null || ext.isEmpty()) {
            return null;
        }
        String lower = ext.toLowerCase(Locale.ROOT);
        String mime = URLConnection.getFileNameMap().getContentTypeFor("file." + lower);
        return mime != null ? mime : OFFICE.get(lower);
    }
}
