package com.inet.workflow.web.data;

/**
 * A note left by a user when a task is completed. noteTime is milliseconds since the epoch and
 * stays 0 until set.
 */
public class TaskNote {

    private String note;
    private long noteTime;
    private String userCode;
    private String userName;

    /**
     * @return the note
     */
    public String getNote() {
        return note;
    }

    /**
     * @param note the note to set
     */
    public void setNote(String note) {
        this.note = note;
    }

    /**
     * @return the noteTime
     */
    public long getNoteTime() {
        return noteTime;
    }

    /**
     * @param noteTime the noteTime to set
     */
    public void setNoteTime(long noteTime) {
        this.noteTime = noteTime;
    }

    /**
     * @return the userCode
     */
    public String getUserCode() {
        return userCode;
    }

    /**
     * @param userCode the userCode to set
     */
    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    /**
     * @return the userName
     */
    public String getUserName() {
        return userName;
    }

    /**
     * @param userName the userName to set
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }
}
