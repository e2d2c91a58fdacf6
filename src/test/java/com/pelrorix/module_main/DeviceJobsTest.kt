/*
 * Follows gadget jobs from the launcher, with GadgetStandIn answering over Bluetooth and
 * ServerStandIn holding the accounts. The jobs are binding on first login, reconnecting a saved
 * gadget, the firmware update dialog and its transfer, choosing a DFU package, and the device
 * list. Tests read back what the app wrote to the gadget (frames, calibration, distances, version)
 * and what it saved with SPUtil or sent to the server. System properties shape the gadget's name,
 * its firmware version and whether an update fails; tearDown clears them after every test.
 */
package com.pelrorix.module_main

import android.bluetooth.BluetoothAdapter
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.pelrorix.module_ble.BluetoothLeService
import com.pelrorix.module_ble.DfuService
import com.pelrorix.module_ble.MAC
import com.pelrorix.module_ble.until
import com.pelrorix.module_ble.usedBefore
import com.pelrorix.module_login.StartActivity
import com.pelrorix.module_main.p1.MainP1Activity
import com.pelrorix.module_main.p2.MainActivity
import com.pelrorix.module_utils.base.BleResult
import com.pelrorix.module_utils.base.BluetoothMsg
import com.pelrorix.module_utils.utils.SPUtil
import no.nordicsemi.android.dfu.DfuBaseService
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import stubs.gadget.GadgetStandIn
import stubs.host.StartApp
import stubs.server.ServerStandIn

/** The gadget jobs from the app's start, against the gadget and server stand-ins. */
@RunWith(RobolectricTestRunner::class)
class DeviceJobsTest {
    private val phone = StartApp()

    @After
    fun tearDown() {
        phone.tearDown()
        listOf("name", "version", "updateFails").forEach { System.clearProperty("stubs.gadget.$it") }
    }

    private fun steps(vararg lines: String) = lines.forEach { phone.step(it) }

    @Test
    fun firstLoginBindsAP1PastTheNoBluetoothScreenAndARelinkGetsItsCalibrationBack() {
        System.setProperty("stubs.gadget.name", "Pelrorix")
        phone.start()
        steps("account parent@example.com secret12", "swipe guide_viewPager left", "swipe guide_viewPager left",
                "swipe guide_viewPager left", "tap guide_next", "type login_username parent@example.com",
                "type login_password secret12", "tap btn_login")
        // Four swipes run through the bind guide's pages to its end.
        repeat(4) { phone.step("swipe ble_guide_fragment left") }
        // Bluetooth is switched off after 3 s of scanning, which must bring up the no-Bluetooth
        // screen.
        steps("wait 3", "bluetooth off")
        assertEquals(NoBleActivity::class.java, phone.top().javaClass)
        // Once Bluetooth is back, the row is tapped and 16 s pass before the main guide's five
        // pages are swiped through.
        steps("bluetooth on", "wait 3", "tap blue_device_item", "wait 16")
        repeat(5) { phone.step("swipe main_guide_fragment left") }

        assertEquals(MainP1Activity::class.java, phone.top().javaClass)
        // Each written frame is reduced to its bytes at 12 and 13; the expected pairs must appear,
        // in any order, among all of them.
        val commands = GadgetStandIn.get().written.map { it[12].toInt() to it[13].toInt() }
        assertTrue(commands.containsAll(listOf(1 to 0x17, 1 to 0x15)))
        // The server's private users map is read by reflection to confirm that the bind stored the
        // gadget's MAC on this account.
        val user = ReflectionHelpers.getField<Map<String, Any>>(ServerStandIn.start(), "users")["parent@example.com"]
        assertEquals(MAC, ReflectionHelpers.getField<String>(user, "mac"))

        // the gadget loses its calibration; the app reconnects in the same session and writes back what the bind recorded
        steps("gadget reset", "wait 15")
        assertEquals(listOf(820, 610, 470, 380, 320), GadgetStandIn.get().calibration.toList())
        assertEquals(listOf(300, 643, 450), GadgetStandIn.get().distances.take(3))
    }

    @Test
    fun aSavedGadgetReconnectsFromTheStartThroughTheProgressScreenAndStaysLinked() {
        // usedBefore(MAC) prepares the phone so that start takes the saved-gadget route.
        phone.usedBefore(MAC)
        phone.start()
        val heard = mutableListOf<String>()
        // An anonymous subscriber collects the action of each BluetoothMsg posted during the 12 s
        // wait; it is registered only for that window.
        val heartbeat = object {
            @Subscribe
            fun on(msg: BluetoothMsg) {
                heard += msg.action
            }
        }
        EventBus.getDefault().register(heartbeat)
        phone.step("wait 12")
        EventBus.getDefault().unregister(heartbeat)

        // opened lists the activities in launch order, so this pins the whole route and not just
        // the final screen.
        assertEquals(listOf(StartActivity::class.java, WaitConnectDeviceActivity::class.java,
                UpdateDataActivity::class.java, MainActivity::class.java), phone.opened)
        assertTrue(heard.contains(BluetoothLeService.ACTION_UPDATE_ELE))
        // The battery update must arrive, and no disconnect may be posted while the link stays up.
        assertFalse(heard.contains(BluetoothLeService.ACTION_BLE_DEVICE_DISCONNECTED))
    }

    /**
     * Shared setup for the update tests: with gadget firmware 5, tapping the row makes the app
     * offer an update, and the dialog's title is checked before returning.
     */
    private fun updateDialog() {
        System.setProperty("stubs.gadget.version", "5")
        phone.usedBefore()
        phone.start()
        steps("wait 3", "tap blue_device_item", "wait 2")
        assertEquals(phone.top().getString(R.string.toast_dfu_dialog_title), (phone.find("custom_dialog_title", 0) as TextView).text)
    }

    @Test
    fun anUpdateTransfersThePackageForItsTypeThenTheUpdatedGadgetIsInitialisedAndItsHomeOpens() {
        updateDialog()
        phone.step("tap custom_dialog_positive")
        val progress = phone.find("progressbar_dfu", 0)

        // The last started service is the DFU transfer; its intent carries the gadget address and
        // the raw package chosen for this gadget.
        val dfu = phone.startedServices.last()
        assertEquals(DfuService::class.java.name, dfu.component!!.className)
        assertEquals(MAC, dfu.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS))
        assertEquals(R.raw.pelrorix_p2_6, dfu.getIntExtra(DfuBaseService.EXTRA_FILE_RES_ID, 0))
        // Waits until a frame with 0x17 at byte 13 is written, the same value the bind test
        // expects among its commands.
        phone.until { GadgetStandIn.get().written.any { it[13].toInt() == 0x17 } }
        assertTrue(progress.isShown)   // no failure closed it
        // mProgress is read from the bar by reflection and must have reached 100.
        assertEquals(100, ReflectionHelpers.getField<Int>(progress, "mProgress"))
        assertEquals(6, GadgetStandIn.get().version)
        phone.until { phone.top() is MainActivity }
        // Once home opens, the new firmware version and the gadget's address are both saved.
        assertEquals(6, SPUtil.get(phone.top(), "FIRMWARE_VERSION", 0))
        assertEquals(MAC, SPUtil.get(phone.top(), "ADDRESS", ""))
    }

    @Test
    fun aTransferThatFailsClosesTheUpdateDialogWithTheFailureToast() {
        // With updateFails set, the transfer fails: 3 s later the dialog must be closed, the
        // failure toast shown and the gadget still on version 5.
        System.setProperty("stubs.gadget.updateFails", "true")
        updateDialog()
        steps("tap custom_dialog_positive", "wait 3")

        assertEquals(phone.top().getString(R.string.dfu_dialog_fail), ShadowToast.getTextOfLatestToast())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(5, GadgetStandIn.get().version)
    }

    @Test
    fun theUpdateDialogsExitClosesTheApp() {
        updateDialog()
        phone.step("tap custom_dialog_negative")
        // An empty stack means every activity finished, not only the dialog.
        assertTrue(phone.stack.isEmpty())
    }

    @Test
    fun aP1sDfuTakesThePackageForItsVersionAndKind() {
        val app = RuntimeEnvironment.getApplication()
        // Three saved setups, each paired with the package its DFU must pick: version 8; version 7
        // with KIND_VERSION 1; and version 7 with KIND_VERSION 0.
        for ((saved, zip) in listOf(mapOf("TYPE" to 1, "FIRMWARE_VERSION" to 8) to R.raw.pelrorix_cd_a,
                mapOf("TYPE" to 1, "FIRMWARE_VERSION" to 7, "KIND_VERSION" to 1) to R.raw.pelrorix_cd_9,
                mapOf("TYPE" to 1, "FIRMWARE_VERSION" to 7, "KIND_VERSION" to 0) to R.raw.pelrorix_ncd_9)) {
            saved.forEach { (key, value) -> SPUtil.put(app, key, value) }
            // Each round builds its own device screen, posts ACTION_DFU_UPDATE while it is up, and
            // destroys it before the next round.
            val screen = Robolectric.buildActivity(SwitchEquipmentActivity::class.java).setup()
            EventBus.getDefault().post(BluetoothMsg(BluetoothLeService.ACTION_DFU_UPDATE))
            screen.pause().stop().destroy()

            // All services started so far are drained and the last is kept, so each round checks
            // the service it has just started.
            val dfu = generateSequence { shadowOf(app).nextStartedService }.last()
            // The saved map is the failure message, naming the setup that chose wrongly.
            assertEquals(saved.toString(), zip, dfu.getIntExtra(DfuBaseService.EXTRA_FILE_RES_ID, 0))
        }
    }

    @Test
    fun aTapBindsTheDeviceOfTheRowShownAndAClearedListShowsNoRows() {
        val screen = Robolectric.buildActivity(SwitchEquipmentActivity::class.java).setup().get()
        val adapter = BluetoothAdapter.getDefaultAdapter()
        // Two devices share one name. The row at position 0 must be MAC's, posted second with the
        // stronger -40, so tapping it saves that address.
        for ((mac, rssi) in listOf("D0:B5:C2:90:7E:22" to -70, MAC to -40)) {
            shadowOf(adapter.getRemoteDevice(mac)).setName("Pelrorix P2")
            ReflectionHelpers.setField(screen, "time", 0L)   // past the list's 1.1 s between results
            EventBus.getDefault().post(BleResult(adapter.getRemoteDevice(mac), BluetoothLeService.ACTION_DEVICE_LIST,
                    System.currentTimeMillis(), 6, 10, 0).apply { this.rssi = rssi })
        }
        val rows = screen.findViewById<RecyclerView>(R.id.activity_main_device_lv).adapter as DeviceAdapter
        val first = rows.createViewHolder(screen.findViewById(R.id.activity_main_device_lv), 0)
        rows.bindViewHolder(first, 0)
        // Tapping the row bound at position 0 saves its device as ADDRESS.
        first.blue_device_item!!.performClick()
        assertEquals(MAC, SPUtil.get(screen, "ADDRESS", ""))

        // ACTION_CLEAR_LIST with no device must empty the adapter.
        EventBus.getDefault().post(BleResult(null, BluetoothLeService.ACTION_CLEAR_LIST))
        assertEquals(0, rows.itemCount)
    }
}
