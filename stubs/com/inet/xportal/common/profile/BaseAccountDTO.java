package com.inet.xportal.common.profile;

/**
 * Stand-in for the portal host's account profile: first, middle and last name.
 */
public class BaseAccountDTO {
    private String fname;
    private String mname;
    private String lname;

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getMname() {
        return mname;
    }

    public void setMname(String mname) {
        this.mname = mname;
    }

    public String getLname() {
        return lname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }
}
