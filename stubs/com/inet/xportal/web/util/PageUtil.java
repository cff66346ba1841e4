package com.inet.xportal.web.util;

/**
 * Stand-in for the portal host's page URI helpers.
 */
public final class PageUtil {
    private PageUtil() {
    }

    /**
     * The non-empty parts joined into one absolute path, e.g. ("/ctx", "", "a/b") → "/ctx/a/b".
     */
    public static String uriBuilder(String... parts) {
        StringBuilder uri = new StringBuilder();
        for (String part : parts) {
            String p = part == null ? "" : part.replaceAll("^/+|/+$", "");
            if (!p.isEmpty()) {
                uri.append('/').append(p);
            }
        }
        return uri.length() == 0 ? "/" : uri.toString();
    }

    /**
     * The uri with the "key=value" pair appended to its query string.
     */
    public static String uriParam(String uri, String param) {
        return uri + (uri.contains("?") ? "&" : "?") + param;
    }
}
