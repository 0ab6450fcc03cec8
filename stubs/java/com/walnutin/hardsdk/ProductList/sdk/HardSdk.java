// Stand-in for the wristband and thermometer SDK (a device): the devices in range and their readings are set
// by a test's or try's own call (addDeviceInRange, reset); the SDK calls then answer as the app expects, and
// results reach the callbacks on the main looper, as a real SDK's would.
package com.walnutin.hardsdk.ProductList.sdk;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.walnutin.hardsdk.ProductNeed.Jinterface.IHardScanCallback;
import com.walnutin.hardsdk.ProductNeed.Jinterface.IHardSdkCallback;
import com.walnutin.hardsdk.ProductNeed.entity.HeartRateModel;
import com.walnutin.hardsdk.ProductNeed.entity.StepInfo;
import com.walnutin.hardsdk.ProductNeed.entity.TempModel;
import com.walnutin.hardsdk.ProductNeed.entity.TempStatus;
import com.walnutin.hardsdk.ProductNeed.entity.Version;

import java.util.ArrayList;
import java.util.List;

public class HardSdk {

    /** The device's side: one device in range, with its last advertisement and the readings it holds. */
    public static class Device {
        public final BluetoothDevice device;
        public final String uuid;
        public byte[] scanRecord;
        public int rssi;
        /** Readings, their times as "yyyy-MM-dd HH:mm:ss". */
        public final List<TempModel> temps = new ArrayList<>();
        public final List<HeartRateModel> heartRates = new ArrayList<>();
        /** Today's steps. */
        public int steps;
        /** The live temperature readTempValue reports (318). */
        public float bodyTemperature;
        public String firmware = "V1.0";
        /** Newer firmware on offer (211), or null when firmware is the latest. */
        public String newFirmware;

        Device(BluetoothDevice device, String uuid) {
            this.device = device;
            this.uuid = uuid;
        }
    }

    private static final HardSdk INSTANCE = new HardSdk();
    private final List<Device> inRange = new ArrayList<>();
    private Device connected;
    private boolean scanning;
    private Context context;
    private IHardScanCallback scanCallback;
    private IHardSdkCallback sdkCallback;

    public static HardSdk getInstance() {
        return INSTANCE;
    }

    /**
     * The device's side: one advertisement of a device, which is in range from then on (a scan running
     * reports it). Another advertisement of the same address updates that device and returns it.
     */
    public Device addDeviceInRange(BluetoothDevice device, String uuid, byte[] scanRecord, int rssi) {
        Device d = find(device.getAddress());
        if (d == null) {
            d = new Device(device, uuid);
            inRange.add(d);
        }
        d.scanRecord = scanRecord;
        d.rssi = rssi;
        if (scanning) report(d);
        return d;
    }

    /** The device's side: no device in range, none connected, no scan. */
    public void reset() {
        inRange.clear();
        connected = null;
        scanning = false;
    }

    public void init(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public boolean isSupportBle4_0() {
        return true;
    }

    public boolean isDevConnected() {
        return connected != null;
    }

    public void setHardScanCallback(IHardScanCallback callback) {
        scanCallback = callback;
    }

    public void setHardSdkCallback(IHardSdkCallback callback) {
        sdkCallback = callback;
    }

    public void startScan() {
        scanning = true;
        for (Device d : inRange) report(d);
    }

    public void stopScan() {
        scanning = false;
    }

    /** Connects to the device in range at addr (20), or times out (21). */
    public void refreshBleServiceUUID(String uuid, String name, String addr, Context context, boolean reconnect) {
        connected = find(addr);
        result(connected != null ? 20 : 21, connected != null, null);
    }

    public void disconnect() {
        if (connected == null) return;
        connected = null;
        result(19, false, null);
    }

    // The stand-in's readings are always in sync with the device, so these have nothing to do.
    public void setAutoHealthTest(boolean enabled) {
    }

    public void syncHeartRateData(int day) {
    }

    public void syncStepData(int day) {
    }

    public void syncLatestBodyTemperature(int day) {
    }

    /** The connected device's heart rates of that day ("yyyy-MM-dd"). */
    public List<HeartRateModel> queryOneDayHeartRate(String day) {
        List<HeartRateModel> found = new ArrayList<>();
        if (connected != null) {
            for (HeartRateModel m : connected.heartRates) if (m.getTestMomentTime().startsWith(day)) found.add(m);
        }
        return found;
    }

    public StepInfo queryOneDayStep(String day) {
        return new StepInfo(connected != null ? connected.steps : 0);
    }

    /** The connected device's temperatures from start ("yyyy-MM-dd") to end ("yyyy-MM-dd HH:mm:ss"). */
    public List<TempModel> getBodyTemperature(String start, String end) {
        List<TempModel> found = new ArrayList<>();
        if (connected != null) {
            for (TempModel m : connected.temps) {
                String time = m.getTestMomentTime();
                if (time.compareTo(start) >= 0 && time.compareTo(end) <= 0) found.add(m);
            }
        }
        return found;
    }

    public void readTempValue() {
        if (connected != null) result(318, true, new TempStatus(connected.bodyTemperature));
    }

    public void queryFirmVesion() {
        if (connected != null) result(109, true, connected.firmware);
    }

    /** 211 with the newer firmware on offer, or null when current is the latest. */
    public void checkNewFirmware(String current) {
        String offered = connected != null ? connected.newFirmware : null;
        result(211, true, offered != null && !offered.equals(current) ? new Version(offered) : null);
    }

    /** Updates the connected device to the firmware on offer: 215, then progress 210 up to 100, one step a second. */
    public void startUpdateBLE() {
        if (connected == null) return;
        result(215, true, null);
        result(210, true, 50, 1000);
        result(210, true, 100, 2000);
        if (connected.newFirmware != null) {
            connected.firmware = connected.newFirmware;
            connected.newFirmware = null;
        }
    }

    public void onDestory() {
        scanning = false;
        connected = null;
    }

    private Device find(String addr) {
        for (Device d : inRange) {
            if (d.device.getAddress().equalsIgnoreCase(addr)) return d;
        }
        return null;
    }

    private void report(Device d) {
        byte[] scanRecord = d.scanRecord;
        int rssi = d.rssi;
        post(() -> {
            if (scanning && scanCallback != null) scanCallback.onFindDevice(d.device, rssi, d.uuid, scanRecord);
        });
    }

    private void result(int flag, boolean state, Object obj) {
        result(flag, state, obj, 0);
    }

    private void result(int flag, boolean state, Object obj, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (sdkCallback != null) sdkCallback.onCallbackResult(flag, state, obj);
        }, delayMillis);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
