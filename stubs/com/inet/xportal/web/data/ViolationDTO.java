package com.inet.xportal.web.data;

/**
 * Stand-in for the portal host's violation: field, label, level and message key of a bad request.
 */
public class ViolationDTO {
    private final String field;
    private final String label;
    private final int level;
    private final String message;

    public ViolationDTO(String field, String label, int level, String message) {
        this.field = field;
        this.label = label;
        this.level = level;
        this.message = message;
    }

    public String getField() {
        return field;
    }

    public String getLabel() {
        return label;
    }

    public int getLevel() {
        return level;
    }

    public String getMessage() {
        return message;
    }
}
