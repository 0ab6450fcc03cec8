/*
 * Runs the detail screen for a bound wristband, filling its fields from saved device info and
 * Constan values. Unbinding first asks for confirmation and shows a progress dialog. It then calls
 * DeviceRetrofit, whose reply comes to succes or faile on this activity. On a reply with code "1",
 * succes posts a LoginStateEvent, clears the saved name and opens EmptyDeviceActivity. Firmware
 * checks run through BluetoothStateEvent codes: 109 carries the watch version, stores it and asks
 * HardSdk to check for new firmware. Code 211 then either reports that the version is current or
 * opens WriistBandUpdateActivity with the stored version.
 */
package com.fenrotix.personal.device.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import cn.pedant.SweetAlert.SweetAlertDialog
import com.douban.kt.api.RetrofitCallBack
import com.elvishew.xlog.XLog
import com.fenrotix.personal.Constan
import com.fenrotix.personal.R
import com.fenrotix.personal.api.device.DeviceRetrofit
import com.fenrotix.personal.base.BaseActivity
import com.fenrotix.personal.device.EmptyDeviceActivity
import com.fenrotix.personal.device.model.BluetoothStateEvent
import com.fenrotix.personal.login.model.LoginModel
import com.fenrotix.personal.net.evnet.LoginStateEvent
import com.fenrotix.personal.sp.AppSpInfo
import com.fenrotix.personal.utiles.BluetoohDataUtiles
import com.walnutin.hardsdk.ProductList.sdk.HardSdk
import com.walnutin.hardsdk.ProductNeed.entity.Version
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.makeCall
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import retrofit2.Response

/**
 *  说明：已绑定手表详情界面
 */
class BindeDeviceDetailesActivity : BaseActivity(), RetrofitCallBack<LoginModel>, PermissionCallBack {
    private val round_delect_device: View get() = findViewById(R.id.round_delect_device)
    private val rl_number: View get() = findViewById(R.id.rl_number)
    private val rl_user_guide: View get() = findViewById(R.id.rl_user_guide)
    private val rl_back_stage: View get() = findViewById(R.id.rl_back_stage)
    private val rl_restore_factory_defaults: View get() = findViewById(R.id.rl_restore_factory_defaults)
    private val rl_version_update: View get() = findViewById(R.id.rl_version_update)
    private val tv_devcie_name: TextView get() = findViewById(R.id.tv_devcie_name)
    private val tv_blue_state: TextView get() = findViewById(R.id.tv_blue_state)
    private val tv_heart_rate: TextView get() = findViewById(R.id.tv_heart_rate)
    private val tv_stap: TextView get() = findViewById(R.id.tv_stap)
    private val tv_temperature: TextView get() = findViewById(R.id.tv_temperature)

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_binde_device_detailes)
        super.onCreate(savedInstanceState)
    }

    /**
     * This one instance makes the unbind call. The activity passes itself as the callback.
     */
    var deviceRf = DeviceRetrofit()


    override fun initListener() {
        round_delect_device.setOnClickListener {
            SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getString(R.string.prompt))
                    .setContentText(getString(R.string.areYouSureDeleceThisDevice))
                    .setConfirmText(getString(R.string.confirm))
                    .setConfirmClickListener { sDialog ->
                        sDialog.dismiss()
                        showDiaglog()
                        // The saved device address selects which binding to remove. The progress
                        // dialog shown just before is closed in both succes and faile.
                        deviceRf.startUnBindDevice(AppSpInfo.deviceAddr, this)
                    }
                    .setCancelButton(getString(R.string.cancle)) { sDialog ->
                        sDialog.dismissWithAnimation()
                    }
                    .show()
        }
        rl_number.setOnClickListener {
            // Dialing waits for CALL_PHONE; the call itself is placed in rePermissionSucces.
            requestPermission(arrayOf(android.Manifest.permission.CALL_PHONE), this)
        }
        rl_user_guide.setOnClickListener {
            Toast.makeText(this, getString(R.string.Developing), Toast.LENGTH_SHORT).show()
        }
        rl_back_stage.setOnClickListener {
            Toast.makeText(this, getString(R.string.Developing), Toast.LENGTH_SHORT).show()
        }

        rl_restore_factory_defaults.setOnClickListener {
            Toast.makeText(this, getString(R.string.Developing), Toast.LENGTH_SHORT).show()
        }
        rl_version_update.setOnClickListener {
            // The query is sent only while Bluetooth is connected and returns nothing here. The
            // version is handled in onMainEventBus under code 109.
            if (BluetoohDataUtiles.bluetoothIsConnect())
                HardSdk.getInstance().queryFirmVesion()
            else
                Toast.makeText(this, getString(R.string.bluetoohNotConnected), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Events are delivered on the main thread, so toasts and activity starts can run directly. A
     * null event gives a null code, which matches no branch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMainEventBus(bluetoothStateEvent: BluetoothStateEvent?) {
        val  code = bluetoothStateEvent?.state
        if (code == 109) {
            // The version is stored so the later code 211 event can pass it to the update screen.
            currentVersion = bluetoothStateEvent?.obj.toString()
            HardSdk.getInstance().checkNewFirmware(bluetoothStateEvent?.obj.toString())          //当前手表版本，判断是否需要更新
            XLog.e(" \u7248\u672c\u4fe1\u606f\uff1a " + bluetoothStateEvent?.obj.toString() + " \n");
        } else if (code == 109) {
            XLog.e(" \u7248\u672c\u4fe1\u606f\uff1a " + bluetoothStateEvent?.obj + " \n");
        } else if (code == 111) {
            XLog.e("\u56fe\u7247\u5347\u7ea7\u5b8c\u6210");
        } else if (code == 216) {
            XLog.e(" \u56fa\u4ef6\u7248\u672c\u8bbf\u95ee\u51fa\u9519\uff0c\u8bf7\u5148\u83b7\u53d6\u56fa\u4ef6\u7248\u672c\uff1a ");
        } else if (code == 214) {
            XLog.e(" \u4e0b\u8f7d\u6587\u4ef6\u4e2d\uff1a ");
        } else if (code == 210) {
            XLog.e("\u8fdb\u5ea6: " + bluetoothStateEvent?.obj + "% \n");
        } else if (code == 215) {
            XLog.e(" \u5f00\u59cb\u5347\u7ea7\uff1a ");
        } else if (code == 211) {
            // 服务器固件版本信息，为空表示已是最新版本
            if (bluetoothStateEvent?.obj == null) {
                Toast.makeText(this, getString(R.string.alreadyTheLatestVersion), Toast.LENGTH_SHORT).show()
            } else {
                // Here obj is smart-cast non-null, then cast to Version. The firmware name and the
                // stored currentVersion go to the update screen as extras.
                var mVersion = bluetoothStateEvent.obj as Version
                startActivity<WriistBandUpdateActivity>("serviseion" to mVersion.firmwareName, Constan.CURRENT_VERSION to currentVersion)
                XLog.e("\u670d\u52a1\u5668\uff1a" + gs.toJson(mVersion))
            }
        }
    }

    override fun initLogic() {
        // The saved device name is read on each run. The connected label is fixed text, not read
        // from the Bluetooth state.
        tv_devcie_name.text = "${getString(R.string.healthBracelet)}${AppSpInfo.deviceName}"
        tv_blue_state.text = getString(R.string.bluetoohConnected)
        // Each reading gets its unit appended. For example, a HEART of 72 shows "72bpm" and a STEP
        // of 3500 shows "3500stp".
        tv_heart_rate.text = "${Constan.HEART}bpm"
        tv_stap.text = "${Constan.STEP}stp"
        tv_temperature.text = Constan.TEM
    }

    override fun succes(response: Response<LoginModel>) {
        closeDiaglog()
        // The disconnect runs before the response is checked. It happens even when the server
        // rejects the unbind or returns an HTTP error.
        BluetoohDataUtiles.bluetoothDisConnect()
        if (response.isSuccessful) {
            val model = response.body()
            // Only code "1" counts as a successful unbind; any other code shows the server's msg.
            if ("1" == model?.code) {
                var loginStateEvent = LoginStateEvent()
                loginStateEvent.type = "1"
                EventBus.getDefault().post(loginStateEvent)
                // Clearing the saved name means later reads of AppSpInfo.deviceName see an empty
                // value.
                AppSpInfo.deviceName = ""
                startActivity<EmptyDeviceActivity>()
            } else toast(model!!.msg)
        } else toast(getString(R.string.internalServerError))
    }

    override fun faile() {
        // On a failed request the progress dialog closes too, and a generic failure toast follows.
        closeDiaglog()
        toast(getString(R.string.requestFailed))
    }

    override fun rePermissionSucces() {
        makeCall("0000-12345678")
    }

    /**
     * Stays "0" until a code 109 event supplies the watch version. A code 211 event that arrives
     * earlier passes "0" to the update screen.
     */
    var currentVersion = "0"
    override fun rePermissionFailure() {
    }
}
