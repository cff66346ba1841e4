package com.inet.xportal.web.interfaces;

/**
 * Stand-in for the portal host's single object result.
 */
public class ObjectWebDataservice<T> implements WebDataService {
    private final T data;

    public ObjectWebDataservice(T data) {
        this.data = data;
    }

    @Override
    public T getData() {
        return data;
    }
}
