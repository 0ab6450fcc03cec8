/*
 * Loads a fixed H5 device page with the same temp, step and heart values from Constan. Bluetooth
 * device and state events arrive on the main thread and are passed into the page as JavaScript
 * calls. The HardSdk scan is stopped when a device binds and again when the screen is destroyed.
 */
package com.fenrotix.personal.my.activity

import android.os.Bundle
import android.text.TextUtils
import com.elvishew.xlog.XLog
import com.fenrotix.personal.Constan
import com.fenrotix.personal.R
import com.fenrotix.personal.base.BaseWebActivity
import com.fenrotix.personal.device.model.BluetoohModel
import com.fenrotix.personal.device.model.BluetoothDeviceInfoEvent
import com.fenrotix.personal.device.model.BluetoothStateEvent
import com.fenrotix.personal.sp.AppSpInfo
import com.walnutin.hardsdk.ProductList.sdk.HardSdk
import android.webkit.WebView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyDeviceActivity : BaseWebActivity() {
    private val wv: WebView get() = findViewById(R.id.wv)

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_my_device)
        super.onCreate(savedInstanceState)
    }

    override fun initListener() {
        super.initListener()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMainEventBus(event: BluetoothDeviceInfoEvent?) {
        if (!TextUtils.isEmpty(event?.name)){
            // Only events with a non-empty name that also pass BluetoohModel.filtrationDevice
            // reach the page. The event goes through gs.toJson twice before it is spliced into the
            // loadBlueList call.
            if (BluetoohModel.filtrationDevice(event)){
                wv.evaluateJavascript("loadBlueList(" + gs.toJson(gs.toJson(event)) + ")", null)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMainEventBus(event: BluetoothStateEvent?) {
        // A null event gives a null status, which matches no branch, so nothing happens.
        var status = event?.state
        when {
            (status == 20) -> {
                // Status 20 marks the device as bound in AppSpInfo and stops scanning before the
                // page is told blueStatus('1').
                AppSpInfo.isBindDevice = true
                HardSdk.getInstance().stopScan()
                wv.loadUrl("javascript:blueStatus('1')")
            }
            (status == 19) -> {
                // Statuses 19 and 21 send the same linkStatus('0') call.
                wv.loadUrl("javascript:linkStatus('0')")
            }
            (status == 21) -> {
                wv.loadUrl("javascript:linkStatus('0')")
            }
            (status == 2) -> {
                // Statuses 2 and 14 are only logged and never reach the page.
                XLog.e("onCallbackResult: 同步计步完成")
            }
            (status == 14) -> {
                XLog.e("onCallbackResult: 同步心率完成")
            }
        }
    }

    override fun initLogic() {
        super.initLogic()
        wv.loadUrl("http://h5.portal.example:7001/app/h5/personal/#/pages/myCenter/equipment/myEquipment?temp="+Constan.TEM+"&step="+Constan.STEP+"&heart="+Constan.HEART)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any scan that may still be running when the screen closes.
        HardSdk.getInstance().stopScan()
    }
}
