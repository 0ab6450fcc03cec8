/*
 * Runs a timed Bluetooth scan for temperature devices. Tapping start asks for location permission.
 * Once permission is granted, temperature thresholds are fetched from the server, or fixed
 * defaults are used if the request fails or returns a non-success HTTP status. The thresholds
 * build the list adapter, and then the scan starts. Found devices arrive as main-thread EventBus
 * events and go to the top of the list. A 120-second countdown shows the seconds left, and when it
 * ends or the screen is destroyed, destoryTimer stops the scan, re-enables start and resets the
 * label.
 */
package com.fenrotix.personal.device.activity

import android.Manifest
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.douban.kt.api.RetrofitCallBack
import com.fenrotix.personal.R
import com.fenrotix.personal.api.device.DeviceRetrofit
import com.fenrotix.personal.base.BaseActivity
import com.fenrotix.personal.device.adapter.ScanListRvAdapter
import com.fenrotix.personal.device.model.BluetoothDeviceInfoEvent
import com.fenrotix.personal.device.model.TempLineModel
import com.fenrotix.personal.utiles.BluetoohDataUtiles

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.toast

import retrofit2.Response

class ScanDeviceActivity: BaseActivity(), PermissionCallBack ,RetrofitCallBack<TempLineModel> {
    // Null once the screen is destroyed (destoryTimer also runs from onDestroy).
    private val rr_start_scan: View? get() = if (isDestroyed) null else findViewById(R.id.rr_start_scan)
    private val tv_count_down_time: TextView? get() = if (isDestroyed) null else findViewById(R.id.tv_count_down_time)
    private val rv_scan_list: RecyclerView get() = findViewById(R.id.rv_scan_list)
    private val tv_title: TextView get() = findViewById(R.id.tv_title)
    private val iv_scan_gif: ImageView get() = findViewById(R.id.iv_scan_gif)
    private val tv_not_device: TextView get() = findViewById(R.id.tv_not_device)

    /**
     * Stays null until thresholds arrive, so device events received before that are dropped by the
     * safe call in onMainEventBus.
     */
    var serchListAdapter : ScanListRvAdapter?=null
    private var timer: CountDownTimer? = null
    /**
     * The start value -10 matches no RecyclerView scroll state, so new devices scroll the list to
     * the top until the user first drags it.
     */
    var scrollState = -10
    /**
     * This is the adapter's backing list, and it is emptied each time a new adapter is built for a
     * scan.
     */
    var bluetoothDeviceList = ArrayList<BluetoothDeviceInfoEvent>()

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_scan_device)
        super.onCreate(savedInstanceState)
    }

    override fun initListener() {
        // The permission result comes back through rePermissionSucces or rePermissionFailure,
        // since this activity is passed as the callback.
        rr_start_scan?.setOnClickListener {
            requestPermission(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION
                    , Manifest.permission.ACCESS_FINE_LOCATION), this)
        }
        rv_scan_list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                scrollState = newState
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }
        })
    }

    override fun initLogic() {
        tv_title.text = getString(R.string.temperatureInspection)
        Glide.with(this).load(R.drawable.index_not_scan_bg).into(iv_scan_gif)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMainEventBus(bluetoothDeviceInfoEvent : BluetoothDeviceInfoEvent?) {
        // A null event returns at once, so nothing below sees a null device.
        when(bluetoothDeviceInfoEvent){
            null -> { return}
        }
        // The first device swaps the empty-state text for the list, and later events skip this
        // because the text is already gone.
        if (tv_not_device.visibility == View.VISIBLE && rv_scan_list.visibility == View.INVISIBLE){
            tv_not_device.visibility = View.GONE
            rv_scan_list.visibility = View.VISIBLE
        }
        serchListAdapter?.addData(0,bluetoothDeviceInfoEvent)
        // keep the newest device in view unless the user is dragging the list
        if (scrollState != RecyclerView.SCROLL_STATE_DRAGGING){ rv_scan_list.scrollToPosition(0) }
    }


    fun startTimer() {
        Glide.with(this).load(R.drawable.index_scan).into(iv_scan_gif)
        rr_start_scan?.isEnabled = false
        // Counts down from 120000 ms in 1000 ms ticks, so the first tick shows roughly "119 s" or
        // "120 s" depending on timing.
        timer = object : CountDownTimer(120000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so for example 4999 ms left shows "4 s".
                val second = (millisUntilFinished / 1000).toInt()
                tv_count_down_time?.text = "$second s"
            }

            override fun onFinish() {
                Glide.with(this@ScanDeviceActivity).load(R.drawable.index_not_scan_bg).into(iv_scan_gif)
                destoryTimer()
            }
        }
        timer!!.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        destoryTimer()
    }

    /**
     * Runs both from onFinish and from onDestroy, and the null check on timer keeps a repeat call
     * from cancelling an already cleared timer.
     */
    private fun destoryTimer() {
        BluetoohDataUtiles.stopScanBluetooth()
        if (rr_start_scan != null) {
            rr_start_scan?.isEnabled = true
        }
        if (tv_count_down_time != null) {
            tv_count_down_time?.text = getString(R.string.startScan)
        }
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
    }

    override fun rePermissionSucces() {
        showDiaglog()
        DeviceRetrofit().getTempLineData(this)
    }

    override fun rePermissionFailure() {

    }

    override fun succes(response: Response<TempLineModel>) {
        closeDiaglog()
        // Only an HTTP success with code "1" starts a scan. Any other code just shows the server
        // message, and a null body does nothing.
        if (response.isSuccessful){
            val body = response.body()
            when(body?.code){
                "1"->{
                    initScanListAdapter(body)
                }
                else->{
                    if (body != null){
                        toast(body.msg)
                    }
                }
            }
        }else{
            // fall back to default temperature thresholds
            val tempLineModel = TempLineModel()
            tempLineModel.data = TempLineModel.DataBean()
            tempLineModel.data.lowest = 35
            tempLineModel.data.highest = 41
            tempLineModel.data.lowest = 35
            tempLineModel.data.normal = 37.3
            tempLineModel.data.high = 38.5
            initScanListAdapter(tempLineModel)
        }
    }

    private fun initScanListAdapter(body: TempLineModel?) {
        bluetoothDeviceList.clear()
        // Both callers pass a non-null model, and its data becomes the adapter's thresholds.
        serchListAdapter = ScanListRvAdapter(bluetoothDeviceList,body!!.data,this)
        rv_scan_list.adapter  = serchListAdapter
        // The countdown starts only if the scan actually started. Otherwise the button stays
        // enabled and no timer runs.
        if (BluetoohDataUtiles.startScanBluetooth()){ startTimer() }
    }

    override fun faile() {
        // A network failure uses the same default thresholds as a non-success HTTP status, so
        // scanning still begins.
        closeDiaglog()
        // fall back to default temperature thresholds
        val tempLineModel = TempLineModel()
        tempLineModel.data = TempLineModel.DataBean()
        tempLineModel.data.lowest = 35
        tempLineModel.data.highest = 41
        tempLineModel.data.lowest = 35
        tempLineModel.data.normal = 37.3
        tempLineModel.data.high = 38.5
        initScanListAdapter(tempLineModel)
    }

}
