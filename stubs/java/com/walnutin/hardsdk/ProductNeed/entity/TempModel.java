// Stand-in for the wristband SDK's body temperature record (a device's reading).
package com.walnutin.hardsdk.ProductNeed.entity;

import java.util.Objects;

public class TempModel {

    private final float temps;
    private final String testMomentTime;

    /** testMomentTime as "yyyy-MM-dd HH:mm:ss". */
    public TempModel(float temps, String testMomentTime) {
        this.temps = temps;
        this.testMomentTime = testMomentTime;
    }

    public float getTemps() {
        return temps;
    }

    public String getTestMomentTime() {
        return testMomentTime;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TempModel && ((TempModel) o).temps == temps
                && Objects.equals(((TempModel) o).testMomentTime, testMomentTime);
    }

    @Override
    public int hashCode() {
        return Objects.hash(temps, testMomentTime);
    }
}
