package com.inet.workflow.web.data;

/**
 * ordinal() follows this order, DESIGN being 0 and ARCHIVED being 3.
 */
public enum VersionState {
    DESIGN, TESTING, PRODUCTION, ARCHIVED;

    /**
     * Unlike valueOf, an unknown name gives null instead of an IllegalArgumentException.
     *
     * @return the state with exactly this name, or null when none has it.
     */
    public static VersionState byName(String name) {
        for (VersionState state : values()) {
            if (state.name().equals(name)) {
                return state;
            }
        }
        return null;
    }
}
