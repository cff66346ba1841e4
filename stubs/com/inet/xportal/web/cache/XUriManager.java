package com.inet.xportal.web.cache;

/**
 * Stand-in for the portal host's page URI settings: the suffix of page URIs (none here).
 */
public enum XUriManager {
    INSTANCE;

    private final UriCache cache = new UriCache();

    public UriCache cache() {
        return cache;
    }

    /**
     * The page URI settings.
     */
    public static class UriCache {
        public String getExtension() {
            return "";
        }
    }
}
