/*
 * Checks the rules beneath the device screens by feeding inputs straight into BluetoothService,
 * HexUtiles, ByteArrUtiles, BluetoohModel and ScanListRvAdapter and reading what comes out. Found
 * subscribes to the default EventBus and records each BluetoothDeviceInfoEvent, so
 * scanRecordDecoding can see which raw finds the service turns into events. The screen-level tests
 * reuse the remote-device, scan-record and list-row helpers defined in DeviceJobsTest.kt.
 */
package com.fenrotix.personal.device

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.os.Vibrator
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenrotix.personal.AppTest
import com.fenrotix.personal.R
import com.fenrotix.personal.device.activity.BindeDeviceDetailesActivity
import com.fenrotix.personal.device.activity.ScanDeviceActivity
import com.fenrotix.personal.device.adapter.ScanListRvAdapter
import com.fenrotix.personal.device.model.BluetoohModel
import com.fenrotix.personal.device.model.BluetoothDeviceInfoEvent
import com.fenrotix.personal.device.model.TempLineModel
import com.fenrotix.personal.servise.BluetoothService
import com.fenrotix.personal.utiles.ByteArrUtiles
import com.fenrotix.personal.utiles.HexUtiles
import com.walnutin.hardsdk.ProductList.sdk.HardSdk
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The rules under the device screens: default thresholds, scan record decoding, hex helpers, de-duplication, threshold colours, firmware check. */
class DeviceRulesTest : AppTest() {
    class Found {
        val got = ArrayList<String>()
        /**
         * Each event is recorded as name, temperature and connect state, for example "ITP_A 36.5
         * 1".
         */
        @Subscribe fun on(e: BluetoothDeviceInfoEvent) { got += "${e.name} ${e.temperature} ${e.connectState}" }
    }

    /**
     * Name and scan time are fixed, so only the address and the temperature text vary between
     * events.
     */
    private fun event(addr: String, temp: String = "36.5") =
        BluetoothDeviceInfoEvent().apply { name = "ITP_A"; deviceAddr = addr; temperature = temp; scanTime = 0L }

    @Test
    fun scanFallsBackToDefaultThresholdsWhenTheServerIsDown() {
        // With the server stopped, the scan uses the app's default thresholds, and under them 38.2
        // is orange (0xffffa500), not red as with the server's values in DeviceJobsTest.
        server.stop()
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION)
        Robolectric.setupService(BluetoothService::class.java)
        inRange(W1, "ITP_A", 3820)
        val scan = start<ScanDeviceActivity>()
        scan.click(R.id.rr_start_scan)
        val rv = scan.findViewById<RecyclerView>(R.id.rv_scan_list)
        waitFor { rv.adapter?.itemCount == 1 }
        assertEquals(0xffffa500.toInt(), rv.row(0).findViewById<TextView>(R.id.tv_temperature).currentTextColor)
    }

    @Test
    fun scanRecordDecoding() {
        val svc = Robolectric.setupService(BluetoothService::class.java)
        val found = Found().also { EventBus.getDefault().register(it) }
        // The flag byte becomes connectState, and 3650 hundredths becomes "36.5" with no trailing
        // zero.
        svc.onFindDevice(bt(W1, "ITP_A"), -60, "ODM", record(3650, 1))
        svc.onFindDevice(bt(W2, "ITP_B"), -60, "ODM", record(4499, 0))
        // The second W1 find, at 4500, produces no event, and neither do the 13-byte record, the
        // MI_BAND name or the null record; only the first two finds reach Found.
        svc.onFindDevice(bt(W1, "ITP_A"), -60, "ODM", record(4500, 1))
        svc.onFindDevice(bt(W1, "ITP_A"), -60, "ODM", record(3650, 1, size = 13))
        svc.onFindDevice(bt(W2, "MI_BAND"), -60, "ODM", record(3650, 1))
        svc.onFindDevice(bt(W2, "ITP_B"), -60, "ODM", null)
        assertEquals(listOf("ITP_A 36.5 1", "ITP_B 44.99 0"), found.got)
    }

    @Test
    fun hexAndByteHelpers() {
        // Both helpers give upper-case two-digit hex, and -1 prints as FF.
        assertEquals("0AFF42", HexUtiles.byteArrHexToString(byteArrayOf(0x0A, -1, 0x42)))
        assertEquals("0AFF42", HexUtiles.byte2HexString(byteArrayOf(0x0A, -1, 0x42)))
        // Byte pairs are reversed: 420E becomes 0E42. With odd-length input the trailing digit is
        // dropped, so 1234567 gives 563412.
        assertEquals("0E42", HexUtiles.reverseHexHighTwoLow("420E"))
        assertEquals("563412", HexUtiles.reverseHexHighTwoLow("1234567"))
        assertArrayEquals(byteArrayOf(0x0E, 0x42, -1), HexUtiles.hex2byte("0E42FF"))
        // An odd number of digits throws IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { HexUtiles.hex2byte("0E4") }
        // The result is a decimal string: 1A gives 26.
        assertEquals("26", HexUtiles.hex2decimal("1A"))
        // Reads big-endian: 0x0E then 0x42 gives 3650. ByteArrUtiles reads from an offset, so
        // FF,10 at offset 1 gives 0xFF10, which is -240 as a short.
        assertEquals(3650.toShort(), HexUtiles.byteArrToShort(byteArrayOf(0x0E, 0x42)))
        assertEquals((-240).toShort(), ByteArrUtiles.byteArrToShort(byteArrayOf(0, -1, 0x10), 1))
    }

    @Test
    fun deviceFilterPassesEachAddressOnceUntilCleared() {
        // The filter keeps shared state, so it is cleared before and after this test to keep other
        // tests independent.
        BluetoohModel.cleanDeviceInfoList()
        // The same address with a new temperature is refused, and a different address passes.
        assertEquals(listOf(true, false, true), listOf(event(W1), event(W1, "37.0"), event(W2)).map { BluetoohModel.filtrationDevice(it) })
        BluetoohModel.cleanDeviceInfoList()
        assertTrue(BluetoohModel.filtrationDevice(event(W1)))
        BluetoohModel.cleanDeviceInfoList()
    }

    @Test
    fun scanRowsColourByThresholdsHideOutOfRangeAndVibrateOnFever() {
        val scan = start<ScanDeviceActivity>()
        // The thresholds behind the rows below are lowest 35, normal 37.3, high 38.5 and highest
        // 41.
        val line = TempLineModel.DataBean().apply { lowest = 35; normal = 37.3; high = 38.5; highest = 41 }
        val temps = listOf("34.99", "35", "37.3", "37.31", "38.49", "--", "41.5", "38.5", "40.99")
        val adapter = ScanListRvAdapter(ArrayList(temps.map { event(W1, it) }), line, scan)
        val parent = FrameLayout(scan)
        val vibrator = shadowOf(scan.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
        val h = adapter.onCreateViewHolder(parent, 0) // one recycled row for every reading
        fun bind(i: Int): String {
            // One holder is rebound for every reading, so each result reflects only the latest
            // bind.
            adapter.onBindViewHolder(h, i)
            val t = h.itemView.findViewById<TextView>(R.id.tv_temperature)
            return if (h.itemView.visibility != View.VISIBLE) "hidden" else "${t.text} ${Integer.toHexString(t.currentTextColor)}"
        }
        // Readings below lowest, the unparsable "--" and readings above highest hide the row; up
        // to normal is green; above normal and below high is orange; 35 is shown as 35.0℃.
        assertEquals(listOf("hidden", "35.0℃ ff00ff00", "37.3℃ ff00ff00", "37.31℃ ffffa500", "38.49℃ ffffa500", "hidden", "hidden"),
            (0..6).map { bind(it) })
        assertFalse(vibrator.isVibrating)
        // Readings from high (38.5) up to 40.99 are red, and only after these binds is the
        // vibrator running.
        assertEquals(listOf("38.5℃ ffff0000", "40.99℃ ffff0000"), (7..8).map { bind(it) })
        assertTrue(vibrator.isVibrating)
    }

    @Test
    fun firmwareCheckNeedsAConnectionAndSaysWhenLatest() {
        Robolectric.setupService(BluetoothService::class.java)
        val details = start<BindeDeviceDetailesActivity>()
        // The user-guide row only shows the Developing toast.
        details.click(R.id.rl_user_guide)
        waitForToast(str(R.string.Developing))
        details.click(R.id.rl_version_update)
        // With no band connected, the version check stops at the not-connected toast.
        waitForToast(str(R.string.bluetoohNotConnected))
        inRange(W1, "ITP_W1")
        // Once W1 is connected, the check goes through and, with no newer firmware, says the
        // version is already the latest.
        HardSdk.getInstance().refreshBleServiceUUID("ODM", "ITP_W1", W1, app, true)
        details.click(R.id.rl_version_update)
        waitForToast(str(R.string.alreadyTheLatestVersion))
    }
}
