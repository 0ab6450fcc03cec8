// Stand-in for the wristband SDK's heart rate record (a device's reading).
package com.walnutin.hardsdk.ProductNeed.entity;

public class HeartRateModel {

    private final String testMomentTime;
    private final int currentRate;

    /** testMomentTime as "yyyy-MM-dd HH:mm:ss". */
    public HeartRateModel(String testMomentTime, int currentRate) {
        this.testMomentTime = testMomentTime;
        this.currentRate = currentRate;
    }

    public String getTestMomentTime() {
        return testMomentTime;
    }

    public int getCurrentRate() {
        return currentRate;
    }
}
