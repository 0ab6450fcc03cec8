/*
 * Lists nearby Bluetooth devices that arrive as EventBus events, lets the user pick one, and
 * registers the choice with the server. Each device event passes a filter and then feeds a
 * RecyclerView adapter, which is built on the first accepted event. Tapping a row stops scanning,
 * hands the device to HardSdk and saves its uuid, name and address in AppSpInfo.
 * BluetoothStateEvent values then close the progress dialog, and state 20 also sends the bind
 * request built from those saved values. Its result comes back through succes or faile, and a
 * server code of "1" sets the bind flag and finishes with result 100.
 */
package com.fenrotix.personal.device.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView

import com.douban.kt.api.RetrofitCallBack
import com.elvishew.xlog.XLog
import com.fenrotix.personal.App
import com.fenrotix.personal.R
import com.fenrotix.personal.api.device.DeviceRetrofit
import com.fenrotix.personal.base.BaseActivity
import com.fenrotix.personal.device.adapter.SerachListRvAdapter
import com.fenrotix.personal.device.model.BluetoohModel
import com.fenrotix.personal.device.model.BluetoothDeviceInfoEvent
import com.fenrotix.personal.device.model.BluetoothStateEvent
import com.fenrotix.personal.login.model.LoginModel
import com.fenrotix.personal.sp.AppSpInfo
import com.fenrotix.personal.utiles.BluetoohDataUtiles
import com.walnutin.hardsdk.ProductList.sdk.HardSdk

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

import retrofit2.Response

class BottomDeviceListActivity : BaseActivity(), RetrofitCallBack<LoginModel> {
    /**
     * These getters call findViewById on every access rather than caching the view.
     */
    private val tv_cancle: View get() = findViewById(R.id.tv_cancle)
    private val rv_search_list: RecyclerView get() = findViewById(R.id.rv_search_list)

    /**
     * Null until the first device passes the filter; this null check decides whether the adapter
     * is built or appended to.
     */
    var serchListAdapter: SerachListRvAdapter? = null
    var deviceRetrofit = DeviceRetrofit()
    /**
     * Backing list handed to the adapter when it is built; it holds only the first accepted device
     * at that point.
     */
    var bluetoothDeviceList = arrayListOf<BluetoothDeviceInfoEvent>()

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_bottom_device_list)
        super.onCreate(savedInstanceState)

    }

    override fun initLogic() {

    }

    override fun initListener() {
        tv_cancle.setOnClickListener {
            onBackPressed()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMainEventBus(bluetoothDeviceInfoEvent: BluetoothDeviceInfoEvent?) {

        // Null events are dropped, and only events that BluetoohModel.filtrationDevice accepts
        // reach the list.
        if (bluetoothDeviceInfoEvent != null) {

            if (BluetoohModel.filtrationDevice(bluetoothDeviceInfoEvent)) {
                if (serchListAdapter == null) {
                    bluetoothDeviceList.add(bluetoothDeviceInfoEvent)
                    serchListAdapter = SerachListRvAdapter(bluetoothDeviceList)
                    rv_search_list.adapter = serchListAdapter
                    // The listener is set once on the adapter built here, so it also covers rows
                    // added later through addData.
                    serchListAdapter!!.setOnItemClickListener { adapter, view, position ->
                        showDiaglog()
                        BluetoohDataUtiles.stopScanBluetooth()
                        val bluetoothDeviceInfo = adapter.getItem(position) as BluetoothDeviceInfoEvent
                        HardSdk.getInstance()
                                .refreshBleServiceUUID(
                                        bluetoothDeviceInfo.uuid,
                                        bluetoothDeviceInfo.name,
                                        bluetoothDeviceInfo.deviceAddr,
                                        App.app, true)
                        // The state 20 handler reads these saved values to build the bind request,
                        // so they must be written here before that event can bind the right
                        // device.
                        AppSpInfo.deviceUuid = bluetoothDeviceInfo.uuid
                        AppSpInfo.deviceName = bluetoothDeviceInfo.name
                        AppSpInfo.deviceAddr = bluetoothDeviceInfo.deviceAddr
                        XLog.e(bluetoothDeviceInfo.name)

                    }
                } else {
                    serchListAdapter?.addData(bluetoothDeviceInfoEvent)
                    // Keeps the newest row in view: with 5 items it scrolls to position 4.
                    rv_search_list.scrollToPosition(serchListAdapter?.itemCount!! - 1)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMainEventBus(bluetoothStateEvent: BluetoothStateEvent?) {
        // A null event gives a null state and matches no branch. States 19, 20 and 21 all close
        // the dialog opened on item click, but only 20 also sends the bind request.
        when (bluetoothStateEvent?.state) {
            2 -> {
                XLog.e("onCallbackResult: 同步计步完成")
            }
            14 -> {
                XLog.e("onCallbackResult: 同步心率完成")
            }
            19 -> {
                closeDiaglog()

            }
            20 -> {
                closeDiaglog()
                // Register the chosen device with the server
                deviceRetrofit.sendBindDeviceData(AppSpInfo.personId, AppSpInfo.deviceAddr, AppSpInfo.deviceName, "1", this)

            }
            21 -> {
                closeDiaglog()
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Leaving the screen clears the model's collected devices and stops scanning.
        BluetoohModel.cleanDeviceInfoList()
        BluetoohDataUtiles.stopScanBluetooth()
    }

    override fun succes(response: Response<LoginModel>) {
        // A non-2xx response shows the server error text. A 2xx body with any code other than "1"
        // shows its msg, if there is one.
        if (response.isSuccessful) {
            val loginModel = response.body()
            if ("1" == loginModel?.code) {
                AppSpInfo.isBindDevice = true
                startActivity<MyDeviceListActivity>()
                // Result code 100 goes back to whatever started this screen before it finishes.
                this.setResult(100, Intent(this, BottomDeviceListActivity::class.java))
                this.finish()
            } else {
                loginModel?.msg?.let {
                    this.toast(it)
                }

            }
        } else {
            this.toast(resources.getString(R.string.internalServerError))

        }
    }

    /**
     * Runs when the request itself fails, and shows a generic failure toast.
     */
    override fun faile() {
        this.toast(resources.getString(R.string.requestFailed))
    }

}
