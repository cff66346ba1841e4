package com.inet.xportal.web.interfaces;

import java.util.List;

/**
 * Stand-in for the portal host's list result.
 */
public class ListWebDataservice implements WebDataService {
    private final List<?> data;

    public ListWebDataservice(List<?> data) {
        this.data = data;
    }

    @Override
    public List<?> getData() {
        return data;
    }
}
