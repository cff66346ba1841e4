/*
 * Names three process kinds: AUTOMATIC, MANUAL and SEMI_AUTOMATIC.
 */
package com.inet.workflow.web.data;

public enum ProcessType {
    AUTOMATIC,
    MANUAL,
    SEMI_AUTOMATIC;
}
