package com.fenrotix.personal

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.fenrotix.personal.device.EmptyDeviceActivity
import com.fenrotix.personal.index.fragment.IndexMyFragment
import com.fenrotix.personal.js.JsJavaBridge
import com.fenrotix.personal.my.SettingActivity
import com.fenrotix.personal.my.activity.AboutActivity
import com.fenrotix.personal.my.activity.AuthenticationActivity
import com.fenrotix.personal.my.activity.AuthorizedInstituionWebActivity
import com.fenrotix.personal.my.activity.CaseFileActivity
import com.fenrotix.personal.my.activity.EditUserWebActivity
import com.fenrotix.personal.my.activity.HealthWebActivity
import com.fenrotix.personal.my.activity.MessageListWebActivity
import com.fenrotix.personal.my.activity.MyDeviceActivity
import com.fenrotix.personal.my.activity.SuggestActivity
import com.fenrotix.personal.servise.BluetoothService
import com.fenrotix.personal.sp.AppSpInfo
import com.fenrotix.personal.utiles.TimeUtils
import com.google.gson.Gson
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.walnutin.hardsdk.ProductList.sdk.HardSdk
import com.walnutin.hardsdk.ProductNeed.entity.HeartRateModel
import com.walnutin.hardsdk.ProductNeed.entity.TempModel
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView
import java.io.File
import java.lang.reflect.Proxy

/** My page, web pages, avatar upload, device bridge; the username masking and load-error rules. */
class MyWebJobsTest : AppTest() {
    private fun myPage(): View {
        val f = start<MainActivity>().supportFragmentManager.fragments.first { it is IndexMyFragment }
        return f.requireView()
    }
    private fun web(a: Activity): Pair<WebView, ShadowWebView> = a.findViewById<WebView>(R.id.wv).let { it to shadowOf(it) }
    private fun bridge(sw: ShadowWebView) = sw.getJavascriptInterface("App") as JsJavaBridge
    private fun error(wv: WebView, sw: ShadowWebView, mainFrame: Boolean) = sw.webViewClient.onReceivedError(wv,
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, m, _ ->
            when (m.name) { "isForMainFrame" -> mainFrame; "getUrl" -> Uri.parse("http://h5.example/x.png"); else -> null }
        } as WebResourceRequest,
        object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        })

    @Test
    fun myPageShowsUserAndRowsOpenScreens() {
        val user = loggedIn()
        user.status = 3
        val page = myPage()
        waitFor { page.findViewById<TextView>(R.id.tv_user).text == "861****000000" }
        assertEquals(str(R.string.underReview), page.findViewById<TextView>(R.id.tv_auth_state).text)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.iv_message_state).visibility)
        assertEquals(user.phone, AppSpInfo.phone)
        val rows = mapOf(R.id.round_setting to SettingActivity::class, R.id.rl_user to EditUserWebActivity::class,
            R.id.ll_health to HealthWebActivity::class, R.id.ll_case_file to CaseFileActivity::class,
            R.id.round_my_device to EmptyDeviceActivity::class, R.id.round_authentication to AuthenticationActivity::class,
            R.id.round_question_suggestion to SuggestActivity::class, R.id.round_about to AboutActivity::class,
            R.id.fr_authorize to AuthorizedInstituionWebActivity::class, R.id.iv_message to MessageListWebActivity::class)
        for ((id, screen) in rows) {
            page.findViewById<View>(id).performClick()
            val opened = nextStarted()!!
            assertEquals(screen.java.name, opened.component!!.className)
            if (screen == AuthenticationActivity::class) assertEquals("3", opened.getStringExtra("state"))
        }
    }

    @Test
    fun webPageGetsUserInfoRetriesAndTakesTitlesAndBack() {
        loggedIn()
        AppSpInfo.language = "en"
        val a = start<EditUserWebActivity>()
        val (wv, sw) = web(a)
        val url = sw.lastLoadedUrl
        assertTrue(url.endsWith("/pages/myCenter/myInfo"))
        assertFalse(wv.settings.allowFileAccessFromFileURLs || wv.settings.allowUniversalAccessFromFileURLs)
        // a link on the page's own site stays in the view; one to another site goes to the browser
        val own = url.replaceAfterLast('/', "healthData")
        assertFalse(sw.webViewClient.shouldOverrideUrlLoading(wv, own))
        assertTrue(sw.webViewClient.shouldOverrideUrlLoading(wv, "https://elsewhere.example/page"))
        assertEquals(own, sw.lastLoadedUrl)
        assertEquals(Intent.ACTION_VIEW to Uri.parse("https://elsewhere.example/page"), nextStarted()!!.let { it.action to it.data })
        sw.webViewClient.onPageFinished(wv, url)
        val info = JSONObject(sw.lastLoadedUrl.removePrefix("javascript:userInfo('").removeSuffix("')"))
        assertEquals(listOf(AppSpInfo.authorization, AppSpInfo.personId, "en"), listOf("token", "personId", "language").map(info::getString))
        error(wv, sw, true)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.ll_net_errow).visibility)
        a.findViewById<View>(R.id.tv_retry).performClick()
        assertEquals(View.GONE to 1, a.findViewById<View>(R.id.ll_net_errow).visibility to sw.reloadInvocations)
        bridge(sw).setNaviTitle("{\"title\":\"My info\"}")
        bridge(sw).setNaviRightTitle("{\"title\":\"Save\"}")
        val right = a.findViewById<TextView>(R.id.tv_save)
        assertEquals(listOf("My info", "Save"), listOf(a.findViewById<TextView>(R.id.tv_title).text, right.text).map { it.toString() })
        assertEquals(View.VISIBLE, right.visibility)
        right.performClick()
        assertEquals("javascript:clickNaviRight()", sw.lastLoadedUrl)
        sw.setCanGoBack(true)
        a.onBackPressed()
        bridge(sw).naviBack()
        assertEquals(2 to false, sw.goBackInvocations to a.isFinishing)
        bridge(sw).naviExit()
        assertTrue(a.isFinishing)
    }

    @Test
    fun avatarPickedCompressedUploadedAndHandedToPage() {
        loggedIn()
        val screen = Robolectric.buildActivity(EditUserWebActivity::class.java).setup()
        val ip = Constan.SERVER_URL
        val ask = "{\"ip\":\"$ip\",\"num\":2}"
        bridge(web(screen.get()).second).requestUploadHead(ask)
        val pick = shadowOf(screen.get()).nextStartedActivityForResult
        assertEquals(ImageGridActivity::class.java.name to 2, pick.intent.component!!.className to ImagePicker.getInstance().selectLimit)
        // the screen is recreated while the picker is open
        val a = screen.recreate().get()
        val (_, sw) = web(a)
        val png = File(a.cacheDir, "pick.png").apply {
            outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val items = arrayListOf(ImageItem().apply { path = png.path })
        shadowOf(a).receiveResult(pick.intent, ImagePicker.RESULT_CODE_ITEMS, Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items))
        waitFor { sw.lastLoadedUrl.startsWith("javascript:callbackUploadHead") }
        val (name, bytes) = server.uploads().entries.single().toPair()
        assertTrue(name, name.matches(Regex("1-compress_\\d+_0\\.jpg")))
        assertTrue(bytes.contentEquals(File(a.cacheDir, name.removePrefix("1-")).readBytes()))
        val handed = "javascript:callbackUploadHead('${ip}ewap/downloadFile?fileName=$name')"
        assertEquals(handed, sw.lastLoadedUrl)
        // an upload answered with an error status hands the page nothing
        Constan.SERVER_URL = ip + "nope/"
        bridge(sw).requestUploadHead(ask)
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, ImagePicker.RESULT_CODE_ITEMS, Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items))
        waitForToast(str(R.string.requestFailed))
        assertEquals(1 to handed, server.uploads().size to sw.lastLoadedUrl)
    }

    @Test
    fun deviceBridgeListsLinksAndReadsWristband() {
        loggedIn()
        val addr = "AA:BB:CC:DD:EE:24"
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(addr).also { shadowOf(it).setName("ITP_B24") }
        val record = ByteArray(14).also { it[11] = 0x42; it[12] = 0x0E }
        val t = TimeUtils.getTime(System.currentTimeMillis(), TimeUtils.DATE_FORMAT_DATE) + " 00:00:01"
        HardSdk.getInstance().addDeviceInRange(device, "ODM", record, -40).apply {
            steps = 321
            heartRates += HeartRateModel(t, 70)
            temps += TempModel(36.6f, t)
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        Robolectric.setupService(BluetoothService::class.java)
        val a = start<MyDeviceActivity>()
        val (wv, sw) = web(a)
        val page = bridge(sw)
        val reads = listOf(page::needHeart, page::needRunNum, page::needTemperature)
        assertEquals(setOf("javascript:linkStatus('0')"), reads.map { it(); sw.lastLoadedUrl }.toSet())
        page.needBlueList()
        // The user allows all: the system grants what the manifest declares and denies the rest (the page would get -14)
        val asked = shadowOf(a).lastRequestedPermission
        val declared = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!.toList()
        assertEquals(emptyList<String>(), asked.requestedPermissions.filter { it !in declared })
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        waitFor { sw.lastEvaluatedJavascript?.startsWith("loadBlueList(") == true }
        assertEquals("javascript:openPopup()", sw.lastLoadedUrl)
        val found = Gson().fromJson(sw.lastEvaluatedJavascript.removePrefix("loadBlueList(").removeSuffix(")"), String::class.java)
        assertEquals(listOf(addr, "36.5"), JSONObject(found).let { listOf(it.getString("deviceAddr"), it.getString("temperature")) })
        wv.evaluateJavascript("seen", null)
        HardSdk.getInstance().addDeviceInRange(device, "ODM", record, -41)
        waitFor { true }
        assertEquals("seen", sw.lastEvaluatedJavascript)
        page.linkBlue(found)
        waitFor { sw.lastLoadedUrl == "javascript:blueStatus('1')" }
        assertTrue(AppSpInfo.isBindDevice)
        page.linkBlue(found)
        assertEquals("javascript:blueStatus('2')", sw.lastLoadedUrl)
        assertEquals(listOf("loadHeart({\"heart\":\"70\",\"testMomentTime\":\"$t\"})", "loadRunNum({\"runNum\":\"321\"})",
            "loadTemperature([{\"temperature\":\"36.6\",\"time\":\"$t\"}])"), reads.map { it(); sw.lastLoadedUrl.removePrefix("javascript:") })
    }

    @Test
    fun myPageNameOrMaskedUsername() {
        val shown = listOf("13800000000" to "", "13900000000" to "Li Lei", "1" to "").map { (phone, name) ->
            loggedIn(phone).patientName = name
            val user = myPage().findViewById<TextView>(R.id.tv_user)
            waitFor { user.text != str(R.string.dev_user) }
            user.text.toString()
        }
        assertEquals(listOf("861****000000", "Li Lei", "861****"), shown)
    }
}
