package com.inet.xportal.web.data;

/**
 * Stand-in for the portal host's identity answer: one id.
 */
public class IdentityDTO {
    private final String id;

    public IdentityDTO(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
