/*
 * Gives fragments a shared base: a loading dialog, paging and refresh state, a Gson instance and
 * lifecycle hooks. onActivityCreated runs the subclass's initListener and initLogic, marks the
 * fragment ready and subscribes it to EventBus. After that, setUserVisibleHint triggers
 * fragmentIsVisible and Bluetooth state events trigger bluetoothConnectSucces. The subscription is
 * dropped in onDestroy.
 */
package com.fenrotix.personal.base

import android.graphics.Color
import android.os.Bundle
import androidx.fragment.app.Fragment
import cn.pedant.SweetAlert.SweetAlertDialog
import com.elvishew.xlog.XLog
import com.google.gson.Gson
import com.fenrotix.personal.R
import com.fenrotix.personal.device.model.BluetoothStateEvent
import com.walnutin.hardsdk.ProductList.sdk.HardSdk
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseFragment:Fragment() {

    //是否已初始化
    var isVisibleFragment = false
    //每页条数
    var pageSize = 3
    //页数
    var pageIndex = 1
    //是否是刷新状态
    var isRefresh:Boolean = true
    /**
     * Set only by showDiaglog; calling closeDiaglog first throws because the lateinit property is
     * still unassigned.
     */
    private lateinit var pDialog: SweetAlertDialog

    var isFirstLoad:Boolean = true

    fun showDiaglog() {
        pDialog = SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE)
        pDialog.progressHelper.barColor = Color.parseColor("#A5DC86")
        pDialog.setTitleText(getString(R.string.loading))
        pDialog.setCancelable(false)
        pDialog.show()
    }
    fun closeDiaglog() {
        pDialog.dismissWithAnimation()
    }

    var gs = Gson()

    override fun onActivityCreated(savedInstanceState: Bundle?) {

        initListener()
        initLogic()
        super.onActivityCreated(savedInstanceState)
        isVisibleFragment = true
        // The view may be recreated while this fragment instance is kept
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }


    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser){

            // fragmentIsVisible runs only when the flag is already true, set by onActivityCreated
            // or by an earlier visible hint; hidden hints leave the flag untouched.
            if(isVisibleFragment){
                fragmentIsVisible()
            }
            isVisibleFragment = isVisibleToUser
        }
    }
    abstract fun initListener()
    abstract fun initLogic()
    open fun fragmentIsVisible(){}

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMainEventBus(bluetoothStateEvent: BluetoothStateEvent?){
        val event = bluetoothStateEvent?.state
        // Only state 20 is acted on, and only if the SDK also reports a connected device.
        if (event !=null && event == 20) {
            if (HardSdk.getInstance().isDevConnected) {
                 bluetoothConnectSucces()
                XLog.e( "监听已经连接蓝牙开始获取")
            }
        }
    }

    open fun bluetoothConnectSucces(){}

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the guarded register in onActivityCreated, so the instance stops receiving
        // events once destroyed.
        EventBus.getDefault().unregister(this)
    }

}
