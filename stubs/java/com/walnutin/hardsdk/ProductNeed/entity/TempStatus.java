// Stand-in for the wristband SDK's live temperature (a device's reading, sent with flag 318).
package com.walnutin.hardsdk.ProductNeed.entity;

public class TempStatus {

    private final float bodyTemperature;

    public TempStatus(float bodyTemperature) {
        this.bodyTemperature = bodyTemperature;
    }

    public float getBodyTemperature() {
        return bodyTemperature;
    }
}
