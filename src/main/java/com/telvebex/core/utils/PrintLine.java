package com.telvebex.core.utils;

/**
 * One printed line built by PrintFormater: its text and its width in print columns.
 */
public class PrintLine {
    private String orgString;
    private int currLength;

    public String getOrgString() {
        return orgString;
    }

    public void setOrgString(String orgString) {
        this.orgString = orgString;
    }

    public int getCurrLength() {
        return currLength;
    }

    public void setCurrLength(int currLength) {
        this.currLength = currLength;
    }
}
