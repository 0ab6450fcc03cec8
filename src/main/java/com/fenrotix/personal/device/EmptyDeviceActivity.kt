/*
 * Shows a screen for when no device is bound, whose only button opens AddDeviceActivity and closes
 * this screen. Back simply finishes it.
 */
package com.fenrotix.personal.device

import android.os.Bundle
import android.view.View
import com.fenrotix.personal.R
import com.fenrotix.personal.base.BaseActivity
import com.fenrotix.personal.device.activity.AddDeviceActivity
import org.jetbrains.anko.startActivity

/**
 *  说明： 无佩戴设备添加界面
 */
class EmptyDeviceActivity : BaseActivity() {
    /**
     * This is a getter, so every access repeats the findViewById lookup rather than caching the
     * view.
     */
    private val round_add_device: View get() = findViewById(R.id.round_add_device)

    override fun initLogic() {
    }

    override fun initListener() {
        round_add_device.setOnClickListener {
            startActivity<AddDeviceActivity>()
            // Finishing here keeps this screen off the back stack; AddDeviceActivity opens it
            // again when back is pressed there.
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_empty_device)
        super.onCreate(savedInstanceState)
    }

    override fun onBackPressed() {
    finish()
    }
}
