package com.inet.workflow.web.data;

/**
 * A plain commission holder. formDate and toDate are long values that stay 0 until set, and
 * nothing here checks that formDate comes before toDate.
 */
public class CommissionData {

    private String commisionBy;
    private String note;
    private long formDate;
    private long toDate;

    /**
     * @return the commisionBy
     */
    public String getCommisionBy() {
        return commisionBy;
    }

    /**
     * @param commisionBy the commisionBy to set
     */
    public void setCommisionBy(String commisionBy) {
        this.commisionBy = commisionBy;
    }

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
     * @return the formDate
     */
    public long getFormDate() {
        return formDate;
    }

    /**
     * @param formDate the formDate to set
     */
    public void setFormDate(long formDate) {
        this.formDate = formDate;
    }

    /**
     * @return the toDate
     */
    public long getToDate() {
        return toDate;
    }

    /**
     * @param toDate the toDate to set
     */
    public void setToDate(long toDate) {
        this.toDate = toDate;
    }
}
