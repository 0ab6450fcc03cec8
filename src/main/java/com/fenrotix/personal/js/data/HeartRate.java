/*
 * Plain holder for one heart rate reading and the time it was measured, both kept as unparsed
 * strings with public getters and setters.
 */
package com.fenrotix.personal.js.data;

public class HeartRate {
    private String heart ;
    private String testMomentTime;

    public String getHeart() {
        return heart;
    }

    public void setHeart(String heart) {
        this.heart = heart;
    }

    public String getTestMomentTime() {
        return testMomentTime;
    }

    public void setTestMomentTime(String testMomentTime) {
        this.testMomentTime = testMomentTime;
    }
}
