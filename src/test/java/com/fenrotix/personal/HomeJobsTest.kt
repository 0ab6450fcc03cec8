package com.fenrotix.personal

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.fenrotix.personal.device.EmptyDeviceActivity
import com.fenrotix.personal.device.activity.MyDeviceListActivity
import com.fenrotix.personal.device.model.BluetoothStateEvent
import com.fenrotix.personal.index.IndexDataFragment
import com.fenrotix.personal.index.activity.AllTemperaturesActivity
import com.fenrotix.personal.index.activity.NewInfoWebActivity
import com.fenrotix.personal.index.adapter.IndexRvAdapter
import com.fenrotix.personal.my.activity.MessageListWebActivity
import com.fenrotix.personal.servise.BluetoothService
import com.fenrotix.personal.sp.AppSpInfo
import com.fenrotix.personal.utiles.TimeUtils
import com.github.mikephil.charting.charts.LineChart
import com.walnutin.hardsdk.ProductList.sdk.HardSdk
import com.walnutin.hardsdk.ProductNeed.entity.HeartRateModel
import com.walnutin.hardsdk.ProductNeed.entity.TempModel
import com.walnutin.hardsdk.ProductNeed.entity.TempStatus
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubserver.ApiServer
import java.io.File
import java.nio.file.Files
import java.time.Duration

/** Home: news, notices, wristband readings, detail pages; reserved2 and empty-news rules. */
class HomeJobsTest : AppTest() {
    private val addr = "AA:BB:CC:DD:EE:14"
    private lateinit var home: IndexDataFragment

    private fun home() {
        home = start<MainActivity>().supportFragmentManager.fragments.first { it is IndexDataFragment } as IndexDataFragment
    }
    private fun <T : View> v(id: Int): T = home.requireView().findViewById(id)
    private fun text(id: Int) = v<TextView>(id).text.toString()
    private fun opened(id: Int): Intent = v<View>(id).performClick().let { nextStarted()!! }
    private fun refresh() = (SwipeRefreshLayout::class.java.getDeclaredField("mListener")
        .apply { isAccessible = true }.get(v(R.id.sw)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    private fun newsIds() = (v<RecyclerView>(R.id.rv_outbreak_list).adapter as IndexRvAdapter?)
        ?.let { a -> (0 until a.itemCount).map { a.getItem(it).id } } ?: emptyList()
    private fun newsRequests() = server.requests().count { "outbreak-information" in it }
    private fun bind(user: ApiServer.User) = user.devices.add(mapOf<String, Any>("deviceId" to addr, "deviceName" to "ITP_W"))

    @Test
    fun newsPagesRefreshAndTap() {
        loggedIn()
        home()
        val all = (1..7).map { "$it" }
        waitFor { newsIds() == all && newsRequests() == 4 }
        refresh()
        waitFor { newsRequests() == 8 && newsIds() == all && !v<SwipeRefreshLayout>(R.id.sw).isRefreshing }
        v<RecyclerView>(R.id.rv_outbreak_list).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val news = nextStarted()!!
        assertEquals(NewInfoWebActivity::class.java.name, news.component!!.className)
        assertEquals("2", news.getStringExtra("id"))
    }

    @Test
    fun noticesCloseRefreshRotateOnceEvery3sAndTap() {
        loggedIn()
        home()
        waitFor { v<View>(R.id.rl_notice).visibility == View.VISIBLE }
        v<View>(R.id.tv_close).performClick()
        assertEquals(View.GONE, v<View>(R.id.rl_notice).visibility)
        refresh()
        waitFor { v<View>(R.id.rl_notice).visibility == View.VISIBLE }
        val titles = JSONArray(File("stubs/server/messages.json").readText()).let { a -> (0..2).map { a.getJSONObject(it).getString("title") } }
        val shown = listOf(2L, 3L, 3L).map { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(it)); text(R.id.tv_notfication_tex) }
        assertEquals(listOf(titles[1], titles[2], titles[0]), shown)
        assertEquals(MessageListWebActivity::class.java.name, opened(R.id.tv_notfication_tex).component!!.className)
    }

    @Test
    fun leavingTheMainScreenDropsLateAnswersAndEndsTheNoticeRotation() {
        loggedIn()
        // left before the server answers (it waits for the lock): the answers find no screen
        synchronized(server) { Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop().destroy() }
        waitFor { listOf("patient/info ", "outbreak", "bracelet-msg", "device_list").all { k -> server.requests().any { k in it } } }
        Thread.sleep(300)
        waitFor { true }
        // left after the notices show: their rotation ends
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        home = main.get().supportFragmentManager.fragments.first { it is IndexDataFragment } as IndexDataFragment
        waitFor { v<View>(R.id.rl_notice).visibility == View.VISIBLE }
        main.pause().stop().destroy()
        assertFalse(home.handler.hasMessages(0))
    }

    @Test
    fun boundWristbandFillsChartLabelsUploadsAndLiveTemperature() {
        val user = loggedIn()
        bind(user)
        val today = TimeUtils.getTime(System.currentTimeMillis(), TimeUtils.DATE_FORMAT_DATE)
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(addr).also { shadowOf(it).setName("ITP_W") }
        HardSdk.getInstance().addDeviceInRange(device, "ODM", ByteArray(0), -50).apply {
            temps += listOf(TempModel(36.5f, "$today 00:00:01"), TempModel(37.1f, "$today 00:00:02"))
            heartRates += HeartRateModel("$today 00:00:01", 72)
            steps = 1234
            bodyTemperature = 36.8f
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        Robolectric.setupService(BluetoothService::class.java)
        home()
        val saved = { kind: String -> server.saved(kind, user.personId) }
        waitFor { saved("temperatures").size == 2 && saved("heartRates").size == 1 && saved("stepNumbers").size == 1 }
        assertEquals(listOf(0f to 36.5f, 1f to 37.1f), v<LineChart>(R.id.chart).data.getDataSetByIndex(0).values.map { it.x to it.y })
        assertEquals("1234 steps" to "72 bpm", text(R.id.tv_total_steps) to text(R.id.tv_total_rate))
        assertEquals(listOf("36.5", "37.1"), saved("temperatures").map { it["temperatureNum"] })
        assertEquals(listOf(72L, 1234L), listOf(saved("heartRates")[0]["heartRate"], saved("stepNumbers")[0]["stepNumber"]))
        assertEquals(setOf(addr), listOf("temperatures", "heartRates", "stepNumbers").flatMap(saved).map { it["equipmentId"] }.toSet())
        waitFor { text(R.id.tv_temperature_count) == "36.80℃" }
        assertTrue(text(R.id.tv_now_time).matches(Regex("\\d\\d:\\d\\d:\\d\\d")))
    }

    @Test
    fun detailPagesAndAddButton() {
        val user = loggedIn()
        bind(user)
        home()
        val pages = listOf(R.id.tv_all_temperature, R.id.ll_step, R.id.ll_heart).map { opened(it) }
        assertEquals(setOf(AllTemperaturesActivity::class.java.name), pages.map { it.component!!.className }.toSet())
        assertEquals(listOf("tempTotalData", "stepTotalData", "heartTotalData"), pages.map { it.getStringExtra("uri")!!.substringAfterLast('/') })
        val wv = start<AllTemperaturesActivity>(pages[1]).findViewById<WebView>(R.id.wv)
        assertEquals(pages[1].getStringExtra("uri"), shadowOf(wv).lastLoadedUrl)
        waitFor { AppSpInfo.isBindDevice }
        assertEquals(MyDeviceListActivity::class.java.name, opened(R.id.iv_add).component!!.className)
        user.devices.clear()
        refresh()
        waitFor { !AppSpInfo.isBindDevice }
        assertEquals(EmptyDeviceActivity::class.java.name, opened(R.id.iv_add).component!!.className)
    }

    @Test
    fun liveTemperatureShowsTwoDecimalsAndSkipsNonPositive() {
        loggedIn()
        home()
        val shown = listOf(36.5f, 37.456f, 38f, 0f, -1f).map { t ->
            EventBus.getDefault().post(BluetoothStateEvent().apply { state = 318; obj = TempStatus(t) })
            text(R.id.tv_temperature_count)
        }
        assertEquals(listOf("36.50℃", "37.46℃", "38.00℃", "38.00℃", "38.00℃"), shown)
    }

    @Test
    fun emptyNewsPageHidesTitleAndEndsLoadMore() {
        val dir = Files.createTempDirectory("news").toFile()
        File("stubs/server").copyRecursively(dir)
        val news = File(dir, "news.json")
        val full = news.readText()
        news.writeText("[]")
        server.stop()
        server = ApiServer(dir.toPath())
        Constan.SERVER_URL = "http://127.0.0.1:${server.start(0)}/"
        loggedIn()
        home()
        waitFor { v<RecyclerView>(R.id.rv_outbreak_list).adapter != null }
        assertEquals(View.GONE to 1, v<View>(R.id.tv_news_title).visibility to newsRequests())
        news.writeText(full)
        refresh()
        waitFor { newsIds().size == 7 && newsRequests() == 5 }
        v<RecyclerView>(R.id.rv_outbreak_list).adapter!!.notifyDataSetChanged()
        waitFor { true }
        assertEquals(5, newsRequests())
    }
}
