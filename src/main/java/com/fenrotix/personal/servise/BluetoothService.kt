/*
 * A bound Android service that registers itself as HardSdk's scan and event callback and forwards
 * what the SDK reports to the default EventBus. Scan results from matching thermometers are
 * decoded from the advertisement's hex form into a temperature and a connection flag. They are
 * then posted as BluetoothDeviceInfoEvent. Every connection-state callback is posted as a
 * BluetoothStateEvent, and connected, timed-out and disconnected states also show a toast. Clients
 * reach the instance through MyBinder.getService, and onDestroy stops scanning and shuts the SDK
 * down.
 */
package com.fenrotix.personal.servise

import android.app.Service
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import com.elvishew.xlog.XLog
import com.fenrotix.personal.R
import com.fenrotix.personal.device.model.BluetoothDeviceInfoEvent
import com.fenrotix.personal.device.model.BluetoothStateEvent
import com.fenrotix.personal.utiles.HexUtiles
import com.walnutin.hardsdk.ProductList.sdk.HardSdk
import com.walnutin.hardsdk.ProductNeed.Jinterface.IHardScanCallback
import com.walnutin.hardsdk.ProductNeed.Jinterface.IHardSdkCallback
import org.greenrobot.eventbus.EventBus

class BluetoothService : Service(), IHardScanCallback, IHardSdkCallback {
    private var bluetoothFindDevice: OnBluetoothFindDevice? = null
    /**
     * One event object is reused for every state callback, and its obj and state fields are
     * overwritten before each post.
     */
    private var bluetoothStateEvent: BluetoothStateEvent = BluetoothStateEvent()
    override fun onCreate() {
        super.onCreate()
        // Registering here means scan results and SDK events arrive from service creation until
        // onDestroy.
        HardSdk.getInstance().setHardScanCallback(this)
        HardSdk.getInstance().setHardSdkCallback(this)
        XLog.e("onCreate")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        XLog.e("onStartCommand")
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Each bind returns a new local binder, and the caller casts it and calls getService to use
     * this instance directly.
     */
    override fun onBind(intent: Intent): IBinder {
        return MyBinder()
    }

    inner class MyBinder : Binder() {
        fun getService(): BluetoothService {
            return this@BluetoothService
        }
    }

    override fun onFindDevice(
        device: BluetoothDevice?,
        rssi: Int,
        factoryNameByUUID: String?,
        scanRecord: ByteArray?
    ) {
        // Only advertisements with a scan record from devices whose name contains "ITP_" are
        // decoded; all others are ignored.
        if (device?.name?.contains("ITP_") == true && scanRecord != null) {
            var hex: String = HexUtiles.byteArrHexToString(scanRecord)
            // The fields read below end at hex character 28, so shorter records return here before
            // substring could throw.
            if (hex.length < 28) {
                return
            }

            // Scan record hex: chars 22..26 hold the temperature (low byte first), 26..28 the connection flag
            var substring = hex.substring(22, 26)
            // The pair is reordered from low byte first so it can be read as a short in hundredths
            // of a degree; a raw 3630 becomes 36.3 after the division by 100.
            var hexHighTwoLow: String? = HexUtiles.reverseHexHighTwoLow(substring)
            var temp = HexUtiles.byteArrToShort(hexHighTwoLow?.let { HexUtiles.hex2byte(it) }).toFloat() / 100
            var connectA = hex.substring(26, 28)
            Log.e(
                "onFindDevice", "onFindDevice: device:" + device?.name + " " + factoryNameByUUID + " 体温: " + temp + "设备是否连接 " + connectA+"长度=="+hex.length
            )
            if (!TextUtils.isEmpty(device?.name)) {
                var deviceInfo: BluetoothDeviceInfoEvent = BluetoothDeviceInfoEvent()
                deviceInfo.name = device?.name
                deviceInfo.uuid = factoryNameByUUID
                deviceInfo.deviceAddr = device?.address
                // Only the exact flag "01" maps to connected ("1"); any other two characters map
                // to "0".
                deviceInfo.connectState = if (connectA.equals("01")) "1" else "0"
                // The scan time is recorded in epoch milliseconds so subscribers can tell how
                // recent the reading is.
                deviceInfo.scanTime=System.currentTimeMillis()
                // Only readings whose absolute value is below 45 are posted; for example, 36.3 is
                // posted and 65.5 is not.
                if (Math.abs(temp)<45){
                    deviceInfo?.temperature = temp.toString()
                    EventBus.getDefault().post(deviceInfo)
                }else{
                    deviceInfo?.temperature ="--"
                }
            }
        }

    }

    /**
     * Every callback flag is posted before the when, and toasts follow only for flags 19, 20 and
     * 21.
     */
    override fun onCallbackResult(flag: Int, state: Boolean, obj: Any?) {
        bluetoothStateEvent.obj = obj
        bluetoothStateEvent.state = flag
        EventBus.getDefault().post(bluetoothStateEvent)
        when (flag) {
            // connected
            20 -> {
                var toast = Toast.makeText(
                    this@BluetoothService,
                    getString(R.string.connectionSucceeded),
                    Toast.LENGTH_SHORT
                )
                toast.show()
                // Scanning stops once a connection succeeds.
                HardSdk.getInstance().stopScan()
            }
            // connection timed out
            21 -> {
                var toast = Toast.makeText(
                    this@BluetoothService,
                    getString(R.string.connectionTimedOut),
                    Toast.LENGTH_SHORT
                )
                toast.show()
            }
            // disconnected
            19 -> {
                var toast = Toast.makeText(
                    this@BluetoothService,
                    getString(R.string.disconnect),
                    Toast.LENGTH_SHORT
                )
                toast.show()
            }
        }

    }

    override fun onBloodPressureChanged(systolic: Int, diastolic: Int, state: Int) {
    }

    override fun onHeartRateChanged(rate: Int, status: Int) {
        // Only the status is logged, and status 1 marks the end of a heart-rate test.
        XLog.e("onHeartRateChanged", "实时心率值: status:" + status)
        if (status == 1) {
            XLog.e("onHeartRateChanged", "测试心率结束: status:" + status)
        }
    }

    override fun onSleepChanged(
        state: Int,
        deep: Int,
        light: Int,
        deepData: IntArray?,
        lightData: IntArray?,
        timeData: IntArray?
    ) {
    }

    override fun onStepChanged(steps: Int, distance: Float, calories: Int, finished: Boolean) {
    }


    /**
     * A listener contract whose parameters match the scan callback's device, signal strength,
     * UUID-derived name and raw record.
     */
    interface OnBluetoothFindDevice {
        fun bluetoothFindDevice(
            device: BluetoothDevice?,
            rssi: Int,
            factoryNameByUUID: String?,
            scanRecord: ByteArray?
        )
    }

    fun setOnBluetoothFindDevice(bluetoothFindDevice: OnBluetoothFindDevice) {
        this.bluetoothFindDevice = bluetoothFindDevice
    }

    /**
     * Stops any running scan, then calls the SDK's teardown on the instance whose callbacks were
     * set in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        HardSdk.getInstance().stopScan()
        HardSdk.getInstance().onDestory()

    }

}
