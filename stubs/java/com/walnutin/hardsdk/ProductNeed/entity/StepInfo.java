// Stand-in for the wristband SDK's day of steps (a device's reading).
package com.walnutin.hardsdk.ProductNeed.entity;

public class StepInfo {

    private final int step;

    public StepInfo(int step) {
        this.step = step;
    }

    public int getStep() {
        return step;
    }
}
