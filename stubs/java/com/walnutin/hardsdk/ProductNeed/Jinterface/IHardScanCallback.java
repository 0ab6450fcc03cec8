// Stand-in for the wristband SDK's scan callback (a device): one call per device found in a scan.
package com.walnutin.hardsdk.ProductNeed.Jinterface;

import android.bluetooth.BluetoothDevice;

public interface IHardScanCallback {
    void onFindDevice(BluetoothDevice device, int rssi, String factoryNameByUUID, byte[] scanRecord);
}
