package com.inet.workflow.web.data;

/**
 * A holder for task counters that all default to 0. The late counters are separate fields, and
 * nothing here keeps them at or below the open and completed totals.
 */
public class TaskStatusReportDTO {

    private long openTask;
    private long lateOpenTask;
    private long completedTask;
    private long lateCompletedTask;

    /**
     * @return the openTask
     */
    public long getOpenTask() {
        return openTask;
    }

    /**
     * @param openTask the openTask to set
     */
    public void setOpenTask(long openTask) {
        this.openTask = openTask;
    }

    /**
     * @return the lateOpenTask
     */
    public long getLateOpenTask() {
        return lateOpenTask;
    }

    /**
     * @param lateOpenTask the lateOpenTask to set
     */
    public void setLateOpenTask(long lateOpenTask) {
        this.lateOpenTask = lateOpenTask;
    }

    /**
     * @return the completedTask
     */
    public long getCompletedTask() {
        return completedTask;
    }

    /**
     * @param completedTask the completedTask to set
     */
    public void setCompletedTask(long completedTask) {
        this.completedTask = completedTask;
    }

    /**
     * @return the lateCompletedTask
     */
    public long getLateCompletedTask() {
        return lateCompletedTask;
    }

    /**
     * @param lateCompletedTask the lateCompletedTask to set
     */
    public void setLateCompletedTask(long lateCompletedTask) {
        this.lateCompletedTask = lateCompletedTask;
    }
}
