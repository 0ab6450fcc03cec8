package com.fenrotix.personal

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.fenrotix.personal.device.model.BluetoohModel
import com.fenrotix.personal.login.model.LoginModel
import com.fenrotix.personal.sp.AppSpInfo
import com.walnutin.hardsdk.ProductList.sdk.HardSdk
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.ApiServer
import java.nio.file.Paths

/** Test base: the app on Robolectric, its server stand-in on a free loopback port. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: ApiServer
    val app: App get() = App.app

    @Before
    fun startServer() {
        AppSpInfo.clear()
        server = ApiServer(Paths.get("stubs/server"))
        Constan.SERVER_URL = "http://127.0.0.1:${server.start(0)}/"
    }

    @After
    fun stopServer() {
        server.stop()
        HardSdk.getInstance().reset()
        BluetoohModel.cleanDeviceInfoList()
        AppSpInfo.clear()
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    }

    /** Runs the main looper until [done] holds (server answers arrive from OkHttp's threads). */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    fun waitForToast(text: String) = waitFor { ShadowToast.getTextOfLatestToast() == text }

    fun str(id: Int): String = app.getString(id)

    /** Logs [phone] in on the server as the login screen does, and stores the session. */
    fun loggedIn(phone: String = "13800000000", password: String = "abc123"): ApiServer.User {
        val user = server.addUser(phone, password)
        var model: LoginModel? = null
        com.fenrotix.personal.api.login.LoginRetrofit().getLoginDate("0", phone, password,
            object : com.douban.kt.api.RetrofitCallBack<LoginModel> {
                override fun succes(response: retrofit2.Response<LoginModel>) { model = response.body() }
                override fun faile() {}
            })
        waitFor { model != null }
        AppSpInfo.isLogin = true
        AppSpInfo.authorization = model!!.data.authorization
        AppSpInfo.personId = model!!.data.personId
        return user
    }

    inline fun <reified T : Activity> start(intent: Intent? = null): T =
        Robolectric.buildActivity(T::class.java, intent).setup().get()

    /** The next activity that anything started, or null. */
    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity
}
