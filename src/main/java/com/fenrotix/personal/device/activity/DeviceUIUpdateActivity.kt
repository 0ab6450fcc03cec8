/*
 * Shows a blocking progress screen while the device's UI update runs, and closes itself when the
 * update reports completion. initLogic opens the dialog, hides the back button and sets the title.
 * State 210 events carry a progress value in obj, and the screen finishes once that value reads
 * "100". The back key is consumed for the whole time.
 */
package com.fenrotix.personal.device.activity

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView

import com.elvishew.xlog.XLog
import com.fenrotix.personal.R
import com.fenrotix.personal.base.BaseActivity
import com.fenrotix.personal.device.model.BluetoothStateEvent

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DeviceUIUpdateActivity : BaseActivity() {
    private val btn_back: View get() = findViewById(R.id.btn_back)
    private val tv_title: TextView get() = findViewById(R.id.tv_title)

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_device_u_i_update)
        super.onCreate(savedInstanceState)
    }

    override fun initLogic() {
        showDiaglog()
        btn_back.visibility = View.GONE
        tv_title.text = resources.getString(R.string.equipmentUpgrade)

    }

    override fun initListener() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMainEventBus(bluetoothStateEvent: BluetoothStateEvent?) {
        when (bluetoothStateEvent?.state) {
            210 -> {
                // Progress is compared as text: an obj of 57 only logs, while 100 closes the
                // dialog and the screen.
                if ("100" == bluetoothStateEvent.obj.toString()) {
                    closeDiaglog()
                    finish()
                }
                XLog.e("进度: ${bluetoothStateEvent.obj}% \n")
            }
        }
    }

    // The back key is ignored while the update is running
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
