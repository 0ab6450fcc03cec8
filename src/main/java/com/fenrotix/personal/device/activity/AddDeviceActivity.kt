/*
 * Runs the pairing screen, which shows an auto-scrolling three-page guide and asks for both
 * location permissions when the start button is tapped. When the permissions are granted, it
 * starts a Bluetooth scan. If the scan starts, it opens BottomDeviceListActivity with request code
 * 100. The result code, not the request code, decides whether this screen closes when that child
 * returns. Back leads to EmptyDeviceActivity, so this screen and that one replace each other
 * rather than stacking.
 */
package com.fenrotix.personal.device.activity

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.autoscroll.AutoScrollViewPager
import com.fenrotix.personal.R
import com.fenrotix.personal.base.BaseActivity
import com.fenrotix.personal.device.EmptyDeviceActivity
import com.fenrotix.personal.index.adapter.ImageTitlePagerAdapter
import com.fenrotix.personal.utiles.AppUtiles
import com.fenrotix.personal.utiles.BluetoohDataUtiles
import me.relex.circleindicator.CircleIndicator
import org.jetbrains.anko.startActivity

/**
 *  说明：手表配对界面
 */
class AddDeviceActivity : BaseActivity(), PermissionCallBack {
    private val round_start_pairing: View get() = findViewById(R.id.round_start_pairing)
    private val tv_title: TextView get() = findViewById(R.id.tv_title)
    private val vp: AutoScrollViewPager get() = findViewById(R.id.vp)
    private val indicator: CircleIndicator get() = findViewById(R.id.indicator)

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_add_device)
        super.onCreate(savedInstanceState)
    }

    override fun initListener() {
        round_start_pairing.setOnClickListener {
            // Both location permissions are requested together. This activity is the callback, so
            // the answer arrives in rePermissionSucces or rePermissionFailure.
            requestPermission(arrayOf(android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION), this)
        }
    }

    override fun initLogic() {
        with(tv_title) {
            text = getString(R.string.connectDevice)
        }
        initData()
    }

    private fun initData() {
        val mTitle = arrayOf(getString(R.string.firstCheckIfThePhoneBiuetoothIsOn), getString(R.string.waitPatientlyForDeviceSearch), getString(R.string.didYouLearnIt))
        val mImage = arrayListOf(R.drawable.wristband_one, R.drawable.wristband_two, R.drawable.wristband_three)
        val mList = arrayListOf<View>()
        // One page view is inflated per image, so the three images give three pages, matched by
        // index to the three titles.
        for (i in mImage) {
            val view = LayoutInflater.from(this).inflate(R.layout.item_device_viewpager, null)
            mList.add(view)
        }
        val adapter = ImageTitlePagerAdapter(mList,  mImage,  mTitle)
        vp.adapter = adapter
        // The indicator is bound after the adapter is set, so it can read the page count.
        indicator.setViewPager(vp)
        vp.startAutoScroll()
    }

    override fun rePermissionSucces() {
        // The device list opens only when startScanBluetooth returns true; otherwise the tap has
        // no visible effect.
        if (BluetoohDataUtiles.startScanBluetooth()) AppUtiles.startCodeActivity(this, BottomDeviceListActivity::class.java, 100)
    }

    override fun rePermissionFailure() {

    }

    override fun onDestroy() {
        super.onDestroy()
        vp.stopAutoScroll()
    }

    override fun onBackPressed() {
        // This mirrors EmptyDeviceActivity, which finished itself when it opened this screen.
        startActivity<EmptyDeviceActivity>()
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a result code of 100 closes this screen. The request code is not checked, so any
        // returning child that sets 100 has the same effect.
        if (resultCode == 100) finish()
    }
}
