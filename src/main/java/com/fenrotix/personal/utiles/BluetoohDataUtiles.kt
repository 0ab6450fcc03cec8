/*
 * Wraps calls to the HardSdk singleton for scanning, connecting and reading health data from a
 * device. Scan start runs two guards first, and each one shows a Toast and returns false when it
 * fails. It then drops any live connection and restarts the scan. A connection is requested only
 * for a valid address, while nothing is connected and the adapter is enabled. The data getters ask
 * the SDK to sync first and then query stored records by date.
 */
package com.fenrotix.personal.utiles

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.widget.Toast
import com.elvishew.xlog.XLog
import com.fenrotix.personal.App
import com.fenrotix.personal.R
import com.walnutin.hardsdk.ProductList.sdk.HardSdk
import com.walnutin.hardsdk.ProductList.sdk.TimeUtil
import com.walnutin.hardsdk.ProductNeed.entity.HeartRateModel
import com.walnutin.hardsdk.ProductNeed.entity.TempModel

object BluetoohDataUtiles {

    fun supportble4(): Boolean {
        if (HardSdk.getInstance().isSupportBle4_0)
            return true
        Toast.makeText(
            App.app,
            App.app.getString(R.string.currentDeviceNotSupport4),
            Toast.LENGTH_SHORT
        ).also { it.show() }
        return false

    }


    /**
     * 判断蓝牙是否开启的方法
     */
    fun bluetoothIsOpen(): Boolean {
        // The adapter is read on every call, so turning Bluetooth on or off takes effect on the
        // next check.
        val mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (mBluetoothAdapter.isEnabled) {
            return true
        }
        Toast.makeText(
            App.app,
            App.app.getString(R.string.turnOnTheBluetooth),
            Toast.LENGTH_SHORT
        ).also { it.show() }
        return false
    }


    fun startScanBluetooth(): Boolean {
        if (!supportble4())
            return false

        if (!bluetoothIsOpen())
            return false
        val hardSdk = HardSdk.getInstance()
        //如果是已经连接状态则断开
        if (hardSdk.isDevConnected) {
            // A connected device is dropped before scanning, so a scan never runs alongside an
            // open link.
            HardSdk.getInstance().disconnect()
        }
        // Any scan that is already running is stopped before the new one starts.
        HardSdk.getInstance().stopScan()
        HardSdk.getInstance().startScan()
        return true
    }

    fun stopScanBluetooth() {
        val hardSdk = HardSdk.getInstance()
        //如果是已经连接状态则断开
        if (hardSdk.isDevConnected) {
            HardSdk.getInstance().disconnect()
        }
        HardSdk.getInstance().stopScan()
    }


    @JvmStatic
    fun connectBluetooh(cx: Context, uuid: String, deviceName: String, deviceAddr: String) {

        try {
            //验证绑定地址是否为本地地址
            if (!BluetoothAdapter.checkBluetoothAddress(deviceAddr)) {
                Toast.makeText(
                    App.app,
                    "该设备已经绑定Ios设备，请先解除绑定，重新连接",
                    Toast.LENGTH_SHORT
                ).also { it.show() }
                return
            }
            val instance = HardSdk.getInstance()
            // When a device is already connected or the adapter is off, the call does nothing and
            // gives no feedback.
            if (!instance.isDevConnected && BluetoothAdapter.getDefaultAdapter().isEnabled) {
                HardSdk.getInstance().refreshBleServiceUUID(uuid, deviceName, deviceAddr, cx, true)

            }
        } catch (e: Exception) {
            // Any exception from the address check or the SDK is only logged. The caller cannot
            // tell that the connection attempt failed.
            XLog.e(e.message)
        }
    }

    fun bluetoothIsConnect(): Boolean {
        HardSdk.getInstance().apply {
            // apply is inline, so this return leaves bluetoothIsConnect itself, not just the
            // lambda.
            return isDevConnected
        }
    }

    fun bluetoothDisConnect() {
        HardSdk.getInstance().apply {
            disconnect()
        }
    }

    //return bpm
    fun getHeart(): String {
        //      单独同步最新心率
        HardSdk.getInstance().setAutoHealthTest(true)

        //      同步历史心率
        HardSdk.getInstance().syncHeartRateData(0)

        //     查询当天心率
        var time = TimeUtil.getBeforeDay(TimeUtil.getCurrentDate(), 0)
        var datas: List<HeartRateModel>?
        datas = HardSdk.getInstance().queryOneDayHeartRate(time)
        if (datas != null && datas.size > 0) {
            // The last record in the list is taken as the latest. For example, with three entries
            // it returns the rate from datas[2].
            var model = datas[datas.size - 1]

            XLog.e(time + " 心率测试时间:" + model.testMomentTime + " 值： " + model.currentRate + "\n")
            return "${model.currentRate}"
        } else {
            XLog.e("没有" + time + " 心率历史记录" + "\n")
            // "-" is the placeholder the caller receives when no heart rate record exists for the
            // day.
            return "-"
        }
    }

    //     需要跑的步数
    fun needRunNum(): String {
        //同步步骤数据
        HardSdk.getInstance().syncStepData(0)
        //获取当天步骤数据
        var time = TimeUtil.getBeforeDay(TimeUtil.getCurrentDate(), 0)
        var model = HardSdk.getInstance().queryOneDayStep(time)
        var runStep = model.step.toString()

        XLog.e("获取到的步数", runStep)
        // "-" is returned only when the text form of the step count is empty.
        if (StringUtils.isNotEmpty(runStep))
            return runStep
        else return "-"
    }

    // 体温
    fun needTemperature(): List<TempModel> {
        //读取温度值
        HardSdk.getInstance().readTempValue()

        //同步最新温度
        HardSdk.getInstance().syncLatestBodyTemperature(0)
        //查询当天的温度数据
        var resposModels = HardSdk.getInstance()
            .getBodyTemperature(
                TimeUtils.getTime(
                    System.currentTimeMillis(),
                    TimeUtils.DATE_FORMAT_DATE
                ),
                TimeUtils.getTime(System.currentTimeMillis(), TimeUtils.DEFAULT_DATE_FORMAT)
            )
        XLog.e("needTemperature", resposModels.toString())

        // The list from the SDK is returned as received. Callers must handle the case where it
        // holds no readings.
        return resposModels
    }

}
