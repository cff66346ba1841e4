package com.inet.xportal.web.cache;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the portal host's named local cache: an in-memory map kept in insertion order.
 */
public class LocalCacheManager<T> {
    private final String cacheName;
    private final Map<String, T> items = new LinkedHashMap<String, T>();

    protected LocalCacheManager(String cacheName) {
        this.cacheName = cacheName;
    }

    public synchronized void setItem(String key, T value) {
        items.put(key, value);
    }

    /**
     * The item under the key, or null.
     */
    public synchronized T getItem(String key) {
        return items.get(key);
    }

    public synchronized boolean contains(String key) {
        return items.containsKey(key);
    }

    public synchronized Set<String> getKeys() {
        return new LinkedHashSet<String>(items.keySet());
    }

    public synchronized int cacheSize() {
        return items.size();
    }
}
