/*
 * Shows the user's bound wristband, its connection state and its latest heart rate, step count and
 * temperature. On start it asks the server for the bound device list. It stores the first device's
 * name, address and bound flag in AppSpInfo, then either starts a Bluetooth connection or, if
 * already connected, reads the values at once. Connection results arrive as EventBus events on the
 * main thread: success triggers the read, and a disconnect retries while a device is bound and
 * Bluetooth is on. The AppSpInfo bound flag gates every reconnect and the detail screen, and any
 * failed list fetch clears it.
 */
package com.fenrotix.personal.device.activity

import android.os.Bundle
import android.widget.TextView
import android.widget.Toast

import com.douban.kt.api.RetrofitCallBack
import com.elvishew.xlog.XLog
import com.fenrotix.personal.Constan
import com.fenrotix.personal.R
import com.fenrotix.personal.api.index.IndexRetrofit
import com.fenrotix.personal.base.BaseActivity
import com.fenrotix.personal.device.model.BluetoothStateEvent
import com.fenrotix.personal.index.model.BindDeviceListModel
import com.fenrotix.personal.sp.AppSpInfo
import com.fenrotix.personal.utiles.BluetoohDataUtiles
import com.fenrotix.personal.utiles.reserved2
import com.walnutin.hardsdk.ProductList.sdk.HardSdk
import com.walnutin.hardsdk.ProductNeed.entity.TempModel

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

import retrofit2.Response

class MyDeviceListActivity : BaseActivity() {
    /**
     * Each of these getters calls findViewById on every access and caches nothing, so they only
     * resolve once the layout below has been set.
     */
    private val tv_blue_state: TextView get() = findViewById(R.id.tv_blue_state)
    private val tv_device_item: TextView get() = findViewById(R.id.tv_device_item)
    private val tv_devcie_name: TextView get() = findViewById(R.id.tv_devcie_name)
    private val tv_heart_rate: TextView get() = findViewById(R.id.tv_heart_rate)
    private val tv_stap: TextView get() = findViewById(R.id.tv_stap)
    private val tv_temperature: TextView get() = findViewById(R.id.tv_temperature)

    /**
     * One request client per activity instance, used only for the bound device list.
     */
    var indexHttp = IndexRetrofit()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is set before super.onCreate, so every view getter can already find its view
        // during the base class setup.
        setContentView(R.layout.activity_my_device_list)
        super.onCreate(savedInstanceState)
    }

    override fun initListener() {
        // A tap retries the connection only when nothing is connected, a device is bound and
        // Bluetooth is on; in any other case it does nothing, and the status text is left
        // unchanged here.
        tv_blue_state.setOnClickListener {
            val isConnected = HardSdk.getInstance().isDevConnected
            if (!isConnected && AppSpInfo.isBindDevice && BluetoohDataUtiles.bluetoothIsOpen()) {

                showDiaglog()

                BluetoohDataUtiles.connectBluetooh(
                    this,
                    AppSpInfo.deviceUuid,
                    AppSpInfo.deviceName,
                    AppSpInfo.deviceAddr
                )

            }
        }
        // When no device is bound, the tap does nothing.
        tv_device_item.setOnClickListener {

            if(AppSpInfo.isBindDevice)
            startActivity<BindeDeviceDetailesActivity>()
        }
    }

    /**
     * Starts the chain list fetch, then checkedBluetoohStateAndConnect, then either an immediate
     * read or a connect whose outcome arrives in onMainEventBus.
     */
    override fun initLogic() {
        //获取绑定设备列表 如果有绑定设备且蓝牙处于打开状态则连接设备
        getBindDeviceList()


    }

    /**
     * 检测当前是否已经绑定了腕表 已绑定且未连接时连接绑定的腕表 已连接时读取腕表数据
     */
    private fun checkedBluetoohStateAndConnect() {
        // The success handler calls this after it has saved the bound flag, deviceAddr and
        // deviceName, so a reconnect from here uses the device the server returned.
        if (AppSpInfo.isBindDevice && BluetoohDataUtiles.bluetoothIsOpen()) {
            val isConnected = HardSdk.getInstance().isDevConnected
            if (!isConnected) {
                // The dialog opened here is closed by the event handler when a success, disconnect
                // or timeout event arrives.
                showDiaglog()
                //尝试根据保存的腕表mac地址重连腕表
                BluetoohDataUtiles.connectBluetooh(
                    this,
                    AppSpInfo.deviceUuid,
                    AppSpInfo.deviceName,
                    AppSpInfo.deviceAddr
                )

                tv_blue_state.text = getString(R.string.bluetoohNotConnected)
                // Returns before reading, because the read happens in onMainEventBus once the
                // success event arrives.
                return
            }
        }

        // Reached when no device is bound, Bluetooth is off or the device is already connected; it
        // reads only in the last case.
        if (HardSdk.getInstance().isDevConnected) {
            getBluetoohData()
        }
    }

    /**
     * 从蓝牙获取数据
     */
    private fun getBluetoohData() {

        val heart = BluetoohDataUtiles.getHeart() //心率
        val step = BluetoohDataUtiles.needRunNum()//步数

        tv_devcie_name.text = getString(R.string.healthBracelet) + AppSpInfo.deviceName //设备名称
        tv_blue_state.text = getString(R.string.bluetoohConnected)//蓝牙连接状态
        // Values are shown with a bare unit suffix, so a heart rate of 72 reads "72bpm".
        tv_heart_rate.text = "${heart}bpm" //实时心率
        tv_stap.text = "${step}stp"


        //获取最新的温度数据
        val newTemp = ArrayList<TempModel>()
        // Every valid reading is kept, in order, so the one shown is the latest valid one.
        for (tempModel in BluetoohDataUtiles.needTemperature().distinct()) {
            // NaN readings are dropped, so a list holding only NaN values shows "-℃".
            if (!tempModel.temps.isNaN()) {
                newTemp.add(tempModel)
            }
        }

        // reserved2 is called on the latest valid reading, with that same reading as its argument.
        val tem = if (!newTemp.isNullOrEmpty()) "${
            newTemp.last().temps.reserved2(newTemp.last().temps)
        }℃" else "-℃"
        tv_temperature.text = tem //体温

        // Copies the shown values into shared fields on Constan, which are overwritten on every
        // read.
        Constan.TEM = tem
        Constan.STEP = step
        Constan.HEART = heart
    }


    /**
     * 监听蓝牙状态
     * 20 蓝牙连接成功
     * 21 蓝牙连接失败 （超时）
     * 19 蓝牙连接断开
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onMainEventBus(bluetoothStateEvent: BluetoothStateEvent?) {

        // A null event or any other state value matches no branch and is ignored.
        when (bluetoothStateEvent?.state) {
            20 -> { //蓝牙连接成功
                closeDiaglog()
                getBluetoohData()
            }

            19 -> { //蓝牙断开
                closeDiaglog()
                tv_blue_state.text = getString(R.string.bluetoohNotConnected)
                /**
                 * 尝试手动连接以绑定腕表
                 */
                if (AppSpInfo.isBindDevice && BluetoohDataUtiles.bluetoothIsOpen()) {
                    val isConnected = HardSdk.getInstance().isDevConnected
                    // Here the reconnect runs without opening the dialog; its outcome comes back
                    // again as a success or timeout event.
                    if (!isConnected) {
                        //尝试根据保存的腕表mac地址重连腕表
                        BluetoohDataUtiles.connectBluetooh(
                            this,
                            AppSpInfo.deviceUuid,
                            AppSpInfo.deviceName,
                            AppSpInfo.deviceAddr
                        )
                    }
                }

            }
            21 -> { //连接超时
                closeDiaglog()
                tv_blue_state.text = getString(R.string.bluetoothConnectionTimeout)
            }

            // Step and heart rate sync events are only logged and do not refresh the shown values.
            2->{ //计步更新
                XLog.e("同步计步完成")
            }

            14->{ //心率更新
                XLog.e("同步心率完成")

            }

        }

    }


    /**
     * 获取当前用户绑定的腕表列表
     */
    private fun getBindDeviceList() {

        // Opened before the request; both callbacks close it.
        showDiaglog()

        indexHttp.getDeviceList(
            AppSpInfo.personId,
            object : RetrofitCallBack<BindDeviceListModel> {
                override fun succes(response: Response<BindDeviceListModel>) {

                    closeDiaglog()
                    // Only the first entry of the returned list is used. An empty list, a code
                    // other than "1", an HTTP error or a failed request all clear the stored bound
                    // state.
                    if (response.isSuccessful) {
                        // Writing the literal first compares safely against a null body; a null
                        // body takes the else branch, where no toast is shown because the let is
                        // skipped.
                        if ("1" == response.body()?.code) {
                            if (!response.body()!!.data.isNullOrEmpty()) {
                                val bindDeviceListModel = response.body()!!.data.first()

                                tv_devcie_name.text = getString(R.string.healthBracelet) + bindDeviceListModel.deviceName //设备名称
                                AppSpInfo.isBindDevice = true //存储腕表绑定状态
                                // The server's deviceId is stored as the address; deviceUuid is
                                // not touched, so reconnects use whatever UUID was stored before.
                                AppSpInfo.deviceAddr = bindDeviceListModel.deviceId
                                AppSpInfo.deviceName = bindDeviceListModel.deviceName

                                checkedBluetoohStateAndConnect()

                            } else {
                                //请求成功 但是绑定列表为空
                                AppSpInfo.isBindDevice = false //存储腕表绑定状态

                            }
                        }else{
                            AppSpInfo.isBindDevice = false//存储腕表绑定状态

                            response.body()?.let {
                                Toast.makeText(
                                    this@MyDeviceListActivity,
                                    it.msg, Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    }else{
                        //Http Error
                        AppSpInfo.isBindDevice = false//存储腕表绑定状态
                        Toast.makeText(
                            this@MyDeviceListActivity,
                            getString(R.string.internalServerError), Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                // Clearing the flag here makes later taps on both views do nothing until a later
                // fetch succeeds.
                override fun faile() {
                    AppSpInfo.isBindDevice = false//存储腕表绑定状态
                    closeDiaglog()
                    Toast.makeText(
                        this@MyDeviceListActivity,
                        getString(R.string.requestFailed), Toast.LENGTH_SHORT
                    ).show()


                    XLog.e("获取绑定设备列表失败")
                }

            })

    }

    /**
     * Adds nothing beyond the base class teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
    }
}
