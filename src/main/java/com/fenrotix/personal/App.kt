package com.fenrotix.personal

import android.app.Application
import android.content.Intent
import com.chibatching.kotpref.Kotpref
import com.elvishew.xlog.LogLevel
import com.elvishew.xlog.XLog
import com.fenrotix.personal.imageloader.GlideImageLoader
import com.fenrotix.personal.login.LoginActivity
import com.fenrotix.personal.net.evnet.LoginStateEvent
import com.fenrotix.personal.servise.BluetoothService
import com.fenrotix.personal.sp.AppSpInfo
import com.lzy.imagepicker.ImagePicker
import com.walnutin.hardsdk.ProductList.sdk.HardSdk
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class App : Application() {

    companion object {
        lateinit var app: App
    }

    override fun onCreate() {
        super.onCreate()
        app = this
        Kotpref.init(this)
        XLog.init(LogLevel.ALL)
        ImagePicker.getInstance().setImageLoader(GlideImageLoader())
        HardSdk.getInstance().init(this)
        startService(Intent(this, BluetoothService::class.java))
        EventBus.getDefault().register(this)
    }

    /**
     * 登录状态变化：type 为 "1" 时重新打开主页，其他情况清除登录信息回到登录页
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginStateEvent(event: LoginStateEvent) {
        val intent = if (event.type == "1") {
            Intent(this, MainActivity::class.java)
        } else {
            AppSpInfo.isLogin = false
            AppSpInfo.authorization = ""
            Intent(this, LoginActivity::class.java)
        }
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }
}
