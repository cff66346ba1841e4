package com.inet.workflow.web.data;

/**
 * The status of task.
 *
 */
public enum TaskState {
    /**
     * Name and ordinal follow these constants, so renaming or reordering them changes any stored
     * value.
     */
    Open,
    Completed,
    Rejected,
    Cancelled,
    /**
     * Back to the previous task
     */
    BackTrack;
}
