/*
 * Runs the account screens against AppTest's server: changing the phone, choosing a language, the
 * settings page, the app version check, and what requests send and log. Tests start screens
 * through AppTest and follow them by the intents they start, and results between activities are
 * passed back by hand with receiveResult. checkVersion is the shared step: it clicks the version
 * row and waits until a new request reaches the server, so later checks can read that request or
 * the dialog it opened.
 */
package com.fenrotix.personal.login

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.widget.ImageView
import cn.pedant.SweetAlert.SweetAlertDialog
import com.douban.kt.api.RetrofitCallBack
import com.fenrotix.personal.AppTest
import com.fenrotix.personal.MainActivity
import com.fenrotix.personal.R
import com.fenrotix.personal.api.login.LoginRetrofit
import com.fenrotix.personal.login.activity.ForgetActivity
import com.fenrotix.personal.login.model.LoginModel
import com.fenrotix.personal.my.SettingActivity
import com.fenrotix.personal.my.activity.ChangeLangeActivity
import com.fenrotix.personal.my.activity.ChangePhoneActivity
import com.fenrotix.personal.my.activity.ConfimBindPhoneActivity
import com.fenrotix.personal.sp.AppSpInfo
import com.walnutin.hardsdk.ProductList.sdk.HardSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import retrofit2.Response

/** Change phone, language, settings; request headers and log masking; the version check. */
class AccountJobsTest : AppTest() {
    /**
     * The cast fails if the latest dialog is not a SweetAlertDialog; otherwise its confirm button
     * is pressed.
     */
    private fun confirm() = (ShadowDialog.getLatestDialog() as SweetAlertDialog).findViewById<android.view.View>(cn.pedant.SweetAlert.R.id.confirm_button).performClick()

    private fun checkVersion(settings: Activity) {
        // The request count is read before the click, so the wait can tell the new request apart
        // from earlier ones.
        val before = server.requests().size
        settings.root.click(R.id.rl_check_cersion)
        waitFor { server.requests().size > before }
        waitFor { true }
    }

    @Test
    fun changePhoneStoresTheNewPhone() {
        val user = loggedIn("13800000000")
        AppSpInfo.phone = user.phone
        val change = start<ChangePhoneActivity>().root
        // The new number is typed into et_phone_code on this screen, and the same field id takes
        // the verification code on the confirm screen.
        change.type(R.id.et_phone_code, "13900000000")
        change.click(R.id.round_nex)
        val bind = start<ConfimBindPhoneActivity>(opened(ConfimBindPhoneActivity::class)).root
        // The confirm screen opens with the code-sent toast already shown.
        assertEquals(str(R.string.captchaHasBeenSent), ShadowToast.getTextOfLatestToast())
        bind.click(R.id.tv_again_get_code)
        waitFor { bind.countingDown() }
        // The code is the one the server last sent to the new number, after the resend started the
        // countdown.
        bind.type(R.id.et_phone_code, server.lastCode("13900000000"))
        bind.click(R.id.round_nex)
        opened(MainActivity::class)
        assertEquals("13900000000", AppSpInfo.phone)
        // The change keeps the user's personId and moves it to the new number.
        assertEquals(user.personId, server.user("13900000000").personId)
    }

    @Test
    fun languageChoiceIsShownSentAndPicksTheLogo() {
        val settings = start<SettingActivity>()
        settings.root.click(R.id.rl_language_setting)
        val pick = opened(ChangeLangeActivity::class)
        // Starts a fresh language screen for the pick intent, clicks the given option, checks that
        // the screen finishes and passes its result back to settings.
        val answer = { click: Int -> start<ChangeLangeActivity>(pick).apply { root.click(click); assertTrue(isFinishing) }
            .let { shadowOf(settings).receiveResult(pick, shadowOf(it).resultCode, shadowOf(it).resultIntent) } }
        answer(R.id.tv_cancle)
        // Cancelling starts nothing.
        assertNull(nextStarted())
        answer(R.id.tv_china)
        assertEquals("zh", AppSpInfo.language)
        assertEquals("中文简体", settings.root.text(R.id.tv_select_language))
        opened(MainActivity::class)
        checkVersion(settings)
        // Requests made after the switch end with language=zh.
        assertTrue(server.requests().last().endsWith("language=zh"))
        AppSpInfo.language = "en"
        // With en stored, the login screen's logo uses the _en drawable.
        val logo = start<LoginActivity>().findViewById<ImageView>(R.id.iv_wecome_log)
        assertEquals(R.drawable.wecome_logo_en, shadowOf(logo.background).createdFromResId)
    }

    @Test
    fun settingsShowPhoneVersionAndLogOut() {
        AppSpInfo.phone = loggedIn("13800000000").phone
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:01")
        HardSdk.getInstance().addDeviceInRange(device, "u", ByteArray(0), -50)
        HardSdk.getInstance().refreshBleServiceUUID("u", "ITP_1", device.address, app, false)
        val settings = start<SettingActivity>()
        // The stored phone 13800000000 is shown as 8613800000000 with its 4th to 7th characters
        // replaced by stars.
        assertEquals("861****000000", settings.root.text(R.id.tv_phone))
        assertEquals("1.2.2", settings.root.text(R.id.tv_version))
        assertEquals(str(R.string.noCache), toastOf { settings.root.click(R.id.tv_edit_data) })
        settings.root.click(R.id.tv_edit_ps)
        // The password row opens ForgetActivity with type 1.
        assertEquals(1, opened(ForgetActivity::class).getIntExtra("type", 0))
        settings.root.click(R.id.tv_edit_phone)
        opened(ChangePhoneActivity::class)
        settings.root.click(R.id.round_exit_login)
        // Logging out needs the dialog's confirm; it clears isLogin, drops the device connected
        // above and opens login.
        confirm()
        opened(LoginActivity::class)
        assertFalse(AppSpInfo.isLogin)
        assertFalse(HardSdk.getInstance().isDevConnected)
    }

    @Test
    fun versionAbove1010424OpensUpdateDialogWhoseConfirmDownloads() {
        val settings = start<SettingActivity>()
        checkVersion(settings)
        // The server's default version opens no dialog.
        assertNull(ShadowDialog.getLatestDialog())
        // Version 1010425 with an apk path opens the update dialog, and confirming it starts the
        // updater library's DownloadService.
        server.setVersion("1010425", "/app.apk")
        checkVersion(settings)
        confirm()
        val services = generateSequence { shadowOf(app).nextStartedService }.map { it.component!!.className }
        assertTrue(services.contains("com.king.app.updater.service.DownloadService"))
    }

    @Test
    fun requestsCarryHeadersAndLogMaskCredentials() {
        loggedIn("13800000000")
        // The log is cleared after login, so only the two requests below are checked.
        ShadowLog.clear()
        var done = 0
        // Success and failure both count, so the wait ends whatever the server answers.
        val count = object : RetrofitCallBack<LoginModel> {
            override fun succes(response: Response<LoginModel>) { done++ }
            override fun faile() { done++ }
        }
        LoginRetrofit().getPhoneLoginDate("1", "13800000000", "123456", count)
        LoginRetrofit().sendStartChangePas("13800000000", "secret1", "654321", count)
        waitFor { done == 2 }
        val log = ShadowLog.getLogs().joinToString("\n") { it.msg }
        // In logged bodies the phone gets 86 in front and codes and passwords appear as ***; none
        // of the clear values or the stored authorization may appear anywhere in the log.
        assertTrue(log, log.contains("username=8613800000000&verifyCode=***"))
        assertTrue(log, log.contains("phoneNum=8613800000000&password=***&randomNum=***"))
        listOf("123456", "secret1", "654321", AppSpInfo.authorization).forEach { assertFalse(it, log.contains(it)) }
        // The headers show osType 1 and language en, and authorization is logged only in its
        // masked form.
        assertTrue(log, log.contains("osType: 1") && log.contains("language: en") && log.contains("authorization: ██"))
        // Every request the server received ends with language=en.
        assertTrue(server.requests().all { it.endsWith("language=en") })
    }
}
