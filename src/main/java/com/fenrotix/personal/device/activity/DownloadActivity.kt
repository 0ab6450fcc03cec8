/*
 * Starts the firmware download through HardSdk and hands over to DeviceUIUpdateActivity once the
 * SDK reports the next stage. initLogic hides the back button, sets the title, loads the
 * device_download drawable into the loading view with Glide and then calls startUpdateBLE. When a
 * state 215 event arrives, the update screen opens and this one finishes, so only the update
 * screen remains. The back key is consumed meanwhile.
 */
package com.fenrotix.personal.device.activity

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.elvishew.xlog.XLog
import com.fenrotix.personal.R
import com.fenrotix.personal.base.BaseActivity
import com.fenrotix.personal.device.model.BluetoothStateEvent
import com.walnutin.hardsdk.ProductList.sdk.HardSdk

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class DownloadActivity : BaseActivity() {
    private val btn_back: View get() = findViewById(R.id.btn_back)
    private val tv_title: TextView get() = findViewById(R.id.tv_title)
    private val iv_loading: ImageView get() = findViewById(R.id.iv_loading)

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_download)
        super.onCreate(savedInstanceState)
    }

    override fun initLogic() {
        btn_back.visibility = View.GONE

        tv_title.text = resources.getString(R.string.firmwareUpgrade)
        Glide.with(this).load(R.drawable.device_download).into(iv_loading)
        HardSdk.getInstance().startUpdateBLE()
    }

    override fun initListener() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMainEventBus(bluetoothStateEvent: BluetoothStateEvent?) {
        // Null events and every state other than 215 are ignored here.
        when (bluetoothStateEvent?.state) {
            215 -> {
                startActivity<DeviceUIUpdateActivity>()
                finish()

                XLog.e(" 开始升级： ")

            }


        }
    }

    // The back key is ignored while the firmware is being downloaded
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                true
            }
            else -> {
                super.onKeyUp(keyCode, event)
            }
        }
    }
}
