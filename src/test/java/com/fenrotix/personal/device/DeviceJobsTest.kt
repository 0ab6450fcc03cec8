/*
 * Runs the device screens end to end over Robolectric Bluetooth: devices are put in range through
 * HardSdk, BluetoothService is set up to receive them, and AppTest's server provides thresholds,
 * bindings and login. The top-level helpers build scan records, named remote devices and laid-out
 * list rows, and DeviceRulesTest uses them too. boundAndConnected prepares the state shared by the
 * later tests: a logged-in user with W1 bound on the server and in AppSpInfo, the service running,
 * and W1 connected through refreshBleServiceUUID. Tests click through screens and follow
 * navigation by draining the intents they start.
 */
package com.fenrotix.personal.device

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.CALL_PHONE
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.os.Vibrator
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.fenrotix.personal.AppTest
import com.fenrotix.personal.Constan
import com.fenrotix.personal.R
import com.fenrotix.personal.device.activity.AddDeviceActivity
import com.fenrotix.personal.device.activity.BindeDeviceDetailesActivity
import com.fenrotix.personal.device.activity.BottomDeviceListActivity
import com.fenrotix.personal.device.activity.DeviceUIUpdateActivity
import com.fenrotix.personal.device.activity.DownloadActivity
import com.fenrotix.personal.device.activity.MyDeviceListActivity
import com.fenrotix.personal.device.activity.ScanDeviceActivity
import com.fenrotix.personal.device.activity.WriistBandUpdateActivity
import com.fenrotix.personal.login.idleFor
import com.fenrotix.personal.servise.BluetoothService
import com.fenrotix.personal.sp.AppSpInfo
import com.walnutin.hardsdk.ProductList.sdk.HardSdk
import com.walnutin.hardsdk.ProductNeed.entity.HeartRateModel
import com.walnutin.hardsdk.ProductNeed.entity.TempModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date

/**
 * Two fixed addresses used across tests; boundAndConnected binds and connects W1.
 */
const val W1 = "AA:BB:CC:DD:EE:01"
const val W2 = "AA:BB:CC:DD:EE:02"

/** A scan record: temperature in hundredths at bytes 11-12 (low byte first), connection flag at 13. */
fun record(hundredths: Int, flag: Int = 0, size: Int = 14) = ByteArray(size).also {
    // Only bytes 11 to 13 are written and all other bytes stay zero. For example, record(3650)
    // stores 3650 = 0x0E42 as 0x42 at index 11 and 0x0E at index 12. A size below 14 leaves the
    // whole array zero; scanRecordDecoding expects such a short record to produce no event.
    if (size >= 14) { it[11] = hundredths.toByte(); it[12] = (hundredths shr 8).toByte(); it[13] = flag.toByte() }
}

/**
 * getRemoteDevice gives the device for the address, and its shadow sets the name the app reads
 * from it.
 */
fun bt(addr: String, name: String) =
    BluetoothAdapter.getDefaultAdapter().getRemoteDevice(addr).also { shadowOf(it).setName(name) }

/**
 * The temperature goes in as hundredths, so the default 3650 is later shown as 36.5; the last two
 * arguments are fixed to "ODM" and -60.
 */
fun inRange(addr: String, name: String, hundredths: Int = 3650): HardSdk.Device =
    HardSdk.getInstance().addDeviceInRange(bt(addr, name), "ODM", record(hundredths), -60)

/**
 * Reads a TextView's current text as a plain String for comparisons.
 */
fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
fun Activity.click(id: Int) = findViewById<View>(id).performClick()

/** Row [i] of the list, laid out. */
fun RecyclerView.row(i: Int): View {
    // Measures and lays out the list at a fixed 1080x1920 so that rows are bound before the holder
    // is looked up; without this pass findViewHolderForAdapterPosition returns null and the !!
    // throws. Only rows that fit in that area can be fetched.
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 1920)
    return findViewHolderForAdapterPosition(i)!!.itemView
}

/**
 * Sends BACK as a down event and then an up event, so the activity sees a complete key press.
 */
fun pressBack(a: Activity) = listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { a.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) }

/** Thermometer scan, pairing, my devices, device details, firmware update. */
class DeviceJobsTest : AppTest() {
    /**
     * Every test starts with the shadow adapter enabled, so the screens find Bluetooth switched
     * on.
     */
    @Before
    fun bluetoothOn() = shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)

    /**
     * Calls nextStarted until it returns null and keeps everything it returned, in order.
     */
    private fun started(): List<Intent> = generateSequence { nextStarted() }.toList()
    /**
     * List.last throws NoSuchElementException when no drained intent names cls, which makes this
     * call the navigation assertion.
     */
    private fun opened(cls: Class<*>) = started().last { it.component?.className == cls.name }

    /**
     * Returns the W1 device so tests can set its steps, readings or firmware before a screen reads
     * them.
     */
    private fun boundAndConnected(): HardSdk.Device {
        val user = loggedIn()
        user.devices.add(mutableMapOf<String, Any>("deviceId" to W1, "deviceName" to "ITP_W1"))
        AppSpInfo.isBindDevice = true
        AppSpInfo.deviceAddr = W1
        AppSpInfo.deviceName = "ITP_W1"
        Robolectric.setupService(BluetoothService::class.java)
        return inRange(W1, "ITP_W1").also { HardSdk.getInstance().refreshBleServiceUUID("ODM", "ITP_W1", W1, app, true) }
    }

    @Test
    fun scanListsThermometersNewestFirstByServerThresholds() {
        // With these thresholds a reading of 36.5 is green and 38.2 is red, as the row checks
        // below assert.
        server.setThresholds(35, 37.0, 38.0, 41)
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION)
        Robolectric.setupService(BluetoothService::class.java)
        inRange(W1, "ITP_A", 3650)
        val scan = start<ScanDeviceActivity>()
        scan.click(R.id.rr_start_scan)
        val rv = scan.findViewById<RecyclerView>(R.id.rv_scan_list)
        waitFor { rv.adapter?.itemCount == 1 }
        // After the first find the countdown label reads 110 to 129 followed by " s", so the scan
        // is still running.
        assertTrue(scan.text(R.id.tv_count_down_time).matches(Regex("1[12][0-9] s")))
        // The second thermometer is found later but is listed at row 0, because newest comes
        // first, and its fever reading starts the vibrator.
        inRange(W2, "ITP_B", 3820)
        waitFor { rv.adapter?.itemCount == 2 }
        val fever = rv.row(0).findViewById<TextView>(R.id.tv_temperature)
        assertEquals("ITP_B 38.2℃ ${Color.RED}", "${rv.row(0).findViewById<TextView>(R.id.tv_devcie_name).text} ${fever.text} ${fever.currentTextColor}")
        assertEquals(Color.GREEN, rv.row(1).findViewById<TextView>(R.id.tv_temperature).currentTextColor)
        assertTrue(shadowOf(scan.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).isVibrating)
        // Advancing the looper 121 seconds runs the countdown out: the label goes back to the
        // start text and the button is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121))
        assertEquals(str(R.string.startScan), scan.text(R.id.tv_count_down_time))
        assertTrue(scan.findViewById<View>(R.id.rr_start_scan).isEnabled)
    }

    @Test
    fun pairingBindsTheTappedWristbandAndClosesThePairingScreens() {
        val user = loggedIn()
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION)
        Robolectric.setupService(BluetoothService::class.java)
        start<EmptyDeviceActivity>().click(R.id.round_add_device)
        val add = start<AddDeviceActivity>(nextStarted())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(1, add.findViewById<ViewPager>(R.id.vp).currentItem)
        add.click(R.id.round_start_pairing)
        val forList = shadowOf(add).nextStartedActivityForResult.intent
        val listScreen = Robolectric.buildActivity(BottomDeviceListActivity::class.java, forList).setup()
        val list = listScreen.get()
        // W1 is reported twice, the second time at 3660, yet three reports give only two rows.
        inRange(W1, "ITP_W1"); inRange(W1, "ITP_W1", 3660); inRange(W2, "ITP_W2")
        val rv = list.findViewById<RecyclerView>(R.id.rv_search_list)
        waitFor { rv.adapter?.itemCount == 2 }
        // The real URL is saved and restored after the failure toast appears, so the second tap on
        // the same row reaches the server and the bind succeeds.
        val url = Constan.SERVER_URL
        Constan.SERVER_URL = "http://127.0.0.1:1/" // the bind request finds no server
        rv.row(0).performClick()
        waitForToast(str(R.string.requestFailed))
        Constan.SERVER_URL = url
        rv.row(0).performClick()
        waitFor { list.isFinishing }
        // single() requires exactly one binding for the user, and it must be W1.
        assertEquals(W1, server.devices(user.personId).single()["deviceId"])
        opened(MyDeviceListActivity::class.java)
        // Robolectric does not deliver results between separately built activities, so the list's
        // result code and intent are passed to AddDeviceActivity through receiveResult, and the
        // pairing screen then finishes.
        shadowOf(add).receiveResult(forList, shadowOf(list).resultCode, shadowOf(list).resultIntent)
        assertTrue(add.isFinishing)
        listScreen.destroy()
    }

    @Test
    fun myDevicesShowsReadingsReconnectsAndTimesOut() {
        val band = boundAndConnected()
        // The band is disconnected first, so the screen has to connect to it on its own.
        HardSdk.getInstance().disconnect()
        // first launch: the bound device is only on the server
        AppSpInfo.isBindDevice = false
        AppSpInfo.deviceAddr = ""
        AppSpInfo.deviceName = ""
        // Readings are dated today in yyyy-MM-dd form. With temperatures 36.6, 37.2 and NaN, the
        // screen shows 37.20℃, so the NaN entry never reaches the display.
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        band.steps = 1234
        band.heartRates += HeartRateModel("$today 00:00:00", 72)
        band.temps += listOf(TempModel(36.6f, "$today 00:00:00"), TempModel(37.2f, "$today 00:00:01"), TempModel(Float.NaN, "$today 00:00:02"))
        val my = start<MyDeviceListActivity>()
        waitFor { my.text(R.id.tv_blue_state) == str(R.string.bluetoohConnected) }
        assertEquals(listOf(str(R.string.healthBracelet) + "ITP_W1", "72bpm", "1234stp", "37.20℃"),
            listOf(R.id.tv_devcie_name, R.id.tv_heart_rate, R.id.tv_stap, R.id.tv_temperature).map { my.text(it) })
        // After a drop, the app reconnects without any click, and waitFor sees this through
        // isDevConnected.
        HardSdk.getInstance().disconnect()
        waitFor { HardSdk.getInstance().isDevConnected }
        // After reset, a tap on the state label ends in the connection-timeout text instead of a
        // connection.
        HardSdk.getInstance().reset()
        my.click(R.id.tv_blue_state)
        waitFor { my.text(R.id.tv_blue_state) == str(R.string.bluetoothConnectionTimeout) }
        my.click(R.id.tv_device_item)
        opened(BindeDeviceDetailesActivity::class.java)
    }

    @Test
    fun detailsUnbindsAndDialsTheServiceNumber() {
        boundAndConnected()
        shadowOf(app).grantPermissions(CALL_PHONE)
        val details = start<BindeDeviceDetailesActivity>()
        details.click(R.id.rl_number)
        // With CALL_PHONE granted, the details screen starts ACTION_CALL; the check joins the
        // action and data of the last started intent.
        assertEquals("${Intent.ACTION_CALL} tel:0000-12345678", started().last().let { "${it.action} ${it.data}" })
        details.click(R.id.round_delect_device)
        // Deleting opens a SweetAlert dialog, and pressing its confirm button removes the server
        // binding, disconnects the band and leads to EmptyDeviceActivity.
        ShadowDialog.getLatestDialog().findViewById<View>(cn.pedant.SweetAlert.R.id.confirm_button).performClick()
        waitFor { server.devices(AppSpInfo.personId).isEmpty() && !HardSdk.getInstance().isDevConnected }
        waitFor { started().any { it.component?.className == EmptyDeviceActivity::class.java.name } }
    }

    @Test
    fun firmwareUpdateRunsThroughDownloadToProgressWithBackBlocked() {
        // With V1.1 offered against the band's V1.0, the version row opens the update screen
        // instead of a toast.
        boundAndConnected().newFirmware = "V1.1"
        start<BindeDeviceDetailesActivity>().click(R.id.rl_version_update)
        var offer: Intent? = null
        // Each loop drains one intent, so intents started before the update screen are dropped;
        // offer keeps the matching one for the start calls below.
        waitFor { offer = nextStarted(); offer?.component?.className == WriistBandUpdateActivity::class.java.name }
        val update = start<WriistBandUpdateActivity>(offer)
        assertEquals(listOf(str(R.string.currentVersion) + "V1.0", str(R.string.latestVersion) + "V1.1"),
            listOf(update.text(R.id.tv_current_version), update.text(R.id.tv_new_version)))
        // A second copy of the update screen checks that refusing finishes it, which leaves the
        // first copy free to accept.
        start<WriistBandUpdateActivity>(offer).apply { click(R.id.round_refuse); assertTrue(isFinishing) }
        update.click(R.id.round_update)
        // Accepting opens DownloadActivity, which finishes by itself, and then
        // DeviceUIUpdateActivity.
        val download = start<DownloadActivity>(opened(DownloadActivity::class.java))
        waitFor { download.isFinishing }
        val ui = start<DeviceUIUpdateActivity>(opened(DeviceUIUpdateActivity::class.java))
        idleFor(1) // the device's progress: 50, then 100 a second later
        assertFalse(ui.isFinishing)
        // The screen finishes after the second report of 100, not after the first report of 50.
        idleFor(1)
        assertTrue(ui.isFinishing)
    }

    @Test
    fun backIsBlockedOnTheDownloadAndProgressScreens() {
        // Both screens are started without extras, and neither finishes on BACK.
        val download = start<DownloadActivity>()
        val ui = start<DeviceUIUpdateActivity>()
        pressBack(download)
        pressBack(ui)
        assertFalse(download.isFinishing || ui.isFinishing)
    }
}
