package com.inet.xportal.nosql.web.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the portal host's search result: the records found and their number.
 */
public class SearchDTO<T> {
    private final List<T> items;
    private final long total;

    public SearchDTO() {
        this(new ArrayList<T>(), 0);
    }

    public SearchDTO(List<T> items, long total) {
        this.items = items;
        this.total = total;
    }

    public List<T> getItems() {
        return items;
    }

    public long getTotal() {
        return total;
    }
}
