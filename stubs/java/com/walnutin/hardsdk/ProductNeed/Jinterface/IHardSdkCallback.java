// Stand-in for the wristband SDK's callback (a device): results and state changes, by flag number.
package com.walnutin.hardsdk.ProductNeed.Jinterface;

public interface IHardSdkCallback {
    void onCallbackResult(int flag, boolean state, Object obj);

    void onBloodPressureChanged(int systolic, int diastolic, int state);

    void onHeartRateChanged(int rate, int status);

    void onSleepChanged(int state, int deep, int light, int[] deepData, int[] lightData, int[] timeData);

    void onStepChanged(int steps, float distance, int calories, boolean finished);
}
