/*
 * Plain holder for a single step count, kept as a string.
 */
package com.fenrotix.personal.js.data;

public class StepModel {
    private String runNum;

    public String getRunNum() {
        return runNum;
    }

    public void setRunNum(String runNum) {
        this.runNum = runNum;
    }
}
