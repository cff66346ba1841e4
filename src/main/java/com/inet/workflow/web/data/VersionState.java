package com.inet.workflow.web.data;

/**
 * ordinal() follows this order, DESIGN being 0 and ARCHIVED being 3.
 */
public enum VersionState {
    DESIGN, TESTING, PRODUCTION, ARCHIVED;
}
