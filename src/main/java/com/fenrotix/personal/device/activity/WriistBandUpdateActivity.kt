/*
 * Shows the installed and latest wristband versions passed in the intent, and offers two choices.
 * Refuse just closes the screen. Update opens DownloadActivity and then closes this one, so going
 * back does not return here.
 */
package com.fenrotix.personal.device.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.fenrotix.personal.Constan
import com.fenrotix.personal.R
import com.fenrotix.personal.base.BaseActivity

import org.jetbrains.anko.startActivity

class WriistBandUpdateActivity : BaseActivity() {
    private val round_refuse: View get() = findViewById(R.id.round_refuse)
    private val round_update: View get() = findViewById(R.id.round_update)
    private val tv_current_version: TextView get() = findViewById(R.id.tv_current_version)
    private val tv_new_version: TextView get() = findViewById(R.id.tv_new_version)

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_wriist_band_update)
        super.onCreate(savedInstanceState)
    }

    override fun initListener() {
        round_refuse.setOnClickListener {
            finish()
        }
        round_update.setOnClickListener {
            startActivity<DownloadActivity>()
            finish()
        }
    }

    override fun initLogic() {
        // A missing extra makes getStringExtra return null, which Kotlin string concatenation
        // prints as "null".
        tv_current_version.text = getString(R.string.currentVersion)+intent.getStringExtra(Constan.CURRENT_VERSION)
        tv_new_version.text = getString(R.string.latestVersion)+intent.getStringExtra("serviseion")
    }

}
