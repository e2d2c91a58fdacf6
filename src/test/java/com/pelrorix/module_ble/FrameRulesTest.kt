/*
 * Robolectric tests of the BLE layer's byte rules and link handling, each run against its own
 * BluetoothLeService. They check the command frames DeviceBytes builds. They feed a byte stream to
 * getBleMsg in 20-byte pieces and read back what lands in SharedPreferences and in the record
 * table. They drive BindScanCallback with hand-built adverts and collect the BleResult events it
 * posts. They also check reconnection, GATT close and indication setup on
 * BluetoothLeService.bleManager. tearDown restarts the computation scheduler and drops EventBus
 * registrations, so one test's timers and subscribers do not carry into the next.
 */
package com.pelrorix.module_ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import com.garlatix.pelrorix.blemodule.BleConnector
import com.garlatix.pelrorix.blemodule.callback.BleNotificationCallback
import com.garlatix.pelrorix.blemodule.exception.NotificationException
import com.pelrorix.module_utils.base.BleResult
import com.pelrorix.module_utils.base.BluetoothMsg
import com.pelrorix.module_utils.utils.SPUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import io.reactivex.schedulers.Schedulers
import java.util.UUID

/** The framing of commands, the parser of the gadget's frames, and the bind scan's reading of adverts. */
@RunWith(RobolectricTestRunner::class)
class FrameRulesTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit creates a new instance for each test method, so each test gets a freshly created
     * service.
     */
    private val service = Robolectric.buildService(BluetoothLeService::class.java).create().get()
    /**
     * Filled by on() only while the bind scan test has this class registered on EventBus.
     */
    private val found = mutableListOf<BleResult>()

    @After
    fun tearDown() {
        // The link's timers and heartbeat; the io threads stay, as a lookup cut off there is remembered as failed
        Schedulers.computation().shutdown()
        // shutdown drops the pending link work. start brings the scheduler back so the next test
        // can schedule on it.
        Schedulers.computation().start()
        EventBus.getDefault().unregister(service)
        // Only the bind scan test registers this class, hence the check before unregistering.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun on(result: BleResult) {
        found += result
    }

    /**
     * Reads two bytes as a big-endian unsigned 16-bit value. For example, 0x01 then 0x2C gives
     * 0x012C = 300.
     */
    private fun u16(b: ByteArray, at: Int) = (b[at].toInt() and 0xFF shl 8) or (b[at + 1].toInt() and 0xFF)

    @Test
    fun commandFramesCountTheWholeFrameAndMoveThePayloadPastALongLength() {
        assertEquals("FE01000E753100000A001202020A", DeviceBytes.byte2hex(DeviceBytes.infoGet(0x0A)))
        assertEquals("FE01001475310000" + "0A001208" + "0115012C028301C2", DeviceBytes.byte2hex(DeviceBytes.infoSetP1(0x15, "012C028301C2")))
        val long = DeviceBytes.infoSet(0x0F, "AB".repeat(130))
        // Bytes 2 and 3 hold the length of the whole frame. Here that is checked for a 130-byte
        // payload, which is too big for one length byte.
        assertEquals(long.size, u16(long, 2))
        // In the long frame, the bytes at offsets 11 to 14 are checked against fixed values, the
        // payload having moved past them.
        assertEquals(listOf(0x84, 0x01, 0x02, 0x0F), (11..14).map { long[it].toInt() and 0xFF })
    }

    @Test
    fun theParserJoinsPiecesSkipsNoiseAndReadsEachFrameAtItsOffsets() {
        // The parsed values below are checked with TYPE set to 2.
        SPUtil.put(app, "TYPE", 2)
        val short = DeviceBytes.infoSet(0x0F, "5A5A")
        val long = DeviceBytes.infoSet(0x0F, "A5".repeat(130))
        // Two stray bytes come first, then four frames back to back, so the parser has to skip
        // noise before the first frame.
        val stream = byteArrayOf(0x01, 0x02) + DeviceBytes.infoSet(0x05, "012C028301C23264") +
                DeviceBytes.infoSet(0x07, "004B0A") + short + long
        val notify = BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_INDICATE, 0)
        // Frames reach the service split across 20-byte notifications and must be joined. The last
        // piece is shorter when the size is not a multiple of 20.
        for (at in stream.indices step 20) {
            notify.value = stream.copyOfRange(at, minOf(stream.size, at + 20))
            service.getBleMsg(notify)
        }

        // The two setting frames are expected to become these seven values. A -1 would mean the
        // key was never written.
        assertEquals(listOf(300, 643, 450, 50, 100, 75, 10), listOf("DISTANCE_BASE", "DISTANCE_ADD_HALF", "DISTANCE_ADD_THREE",
                "INVALID_MIN_DIS", "INVALID_MAX_DIS", "BATTERY_PERCENT", "BATTERY_POWOFF").map { SPUtil.get(app, it, -1) })
        val records = service.noteDao.loadAll()
        // Records are stored without their header. The short frame loses its first 12 bytes and
        // the long one 13, because the long length takes one byte more.
        assertArrayEquals(short.copyOfRange(12, short.size), records[0].byteData)
        assertArrayEquals(long.copyOfRange(13, long.size), records[1].byteData)
    }

    @Test
    fun theBindScanListsP1AndP2AdvertsWithTheirVersionAndStatusBits() {
        EventBus.getDefault().register(this)
        val scan = BindScanCallback(service, 10_000).setBleManager(BluetoothLeService.bleManager!!)
        fun advert(name: String, rssi: Int, b: Int, s: Int, mac: String = MAC) {
            val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)
            shadowOf(device).setName(name)
            // Every advert carries b and s and the bytes of MAC, followed by zero padding. The
            // last advert comes from another address but still carries MAC's bytes.
            val record = byteArrayOf(2, 1, 6, 11, 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), b.toByte(), s.toByte()) +
                    DeviceBytes.hexStringToByte(DeviceBytes.getMac(MAC)!!) + ByteArray(40)
            scan.onLeScan(device, rssi, record)
        }
        advert("Pelrorix P2", -60, 0x40, 0x64)
        advert("Pelrorix", -90, 0x00, 0xAE)
        advert("Pelrorix M2", -60, 0x00, 0x64)
        advert("Pelrorix P2", -91, 0x00, 0x64)
        advert("Pelrorix P2", -60, 0x00, 0x60)
        advert("Pelrorix P2", -60, 0x00, 0x64, "D0:B5:C2:90:7E:22")

        // Six adverts differ in name, signal strength, b, s and address. Only two are expected to
        // be listed, compared by version, zhijian_tag and custdow, in this order.
        assertEquals(listOf(listOf(6, 0, 1), listOf(10, 10, 0)), found.map { listOf(it.version, it.zhijian_tag, it.custdow) })
    }

    @Test
    fun aReconnectToAnotherAddressScansForItAndRecordsItsLink() {
        shadowOf(BluetoothLeService.mBluetoothAdapter).setEnabled(true)
        SPUtil.put(app, "TAG_ZHIJIAN", 10)
        // The test reconnects first to a second address and then back to MAC, so the final state
        // must follow the last reconnect.
        for (mac in listOf("D0:B5:C2:90:7E:22", MAC)) {
            SPUtil.put(app, "ADDRESS", mac)
            service.getMsgEvent(BluetoothMsg(BluetoothLeService.ACTION_SCAN_AND_CONNECT_BLE_DEVICE))
            // The scan finds the target and opens a GATT link on bleManager. The shadow then
            // reports the link connected, and service discovery completes.
            service.bleMacScanCallback!!.onLeScan(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac), -60, ByteArray(62))
            val gatt = BluetoothLeService.bleManager!!.bluetoothGatt!!
            shadowOf(gatt).notifyConnection(mac)
            service.bleMacConnectCallback!!.onServicesDiscovered(gatt, 0)
        }
        assertEquals(MAC, BluetoothLeService.mBluetoothDevice!!.address)
        assertEquals(MAC, SPUtil.get(app, "ADDRESS", ""))
    }

    @Test
    fun closingTheLinkReleasesItsGattClient() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        val manager = BluetoothLeService.bleManager!!
        // A link made directly on the manager gives closeBluetoothGatt a GATT client to close.
        manager.bluetoothGatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC).connectGatt(app, false, object : BluetoothGattCallback() {})
        manager.closeBluetoothGatt()
        assertTrue(shadowOf(manager.bluetoothGatt).isClosed)
    }

    @Test
    fun aConnectorTakenBeforeTheLinkTurnsIndicationsOnOnTheLinkMadeLater() {
        val manager = BluetoothLeService.bleManager!!
        // With no link and no cached connector, getBleConnector has to build a connector before
        // any GATT exists.
        manager.bluetoothGatt = null
        BleConnector.instance = null
        val connector = manager.getBleConnector()
        val gatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC).connectGatt(app, false, object : BluetoothGattCallback() {})
        val indicate = BluetoothGattCharacteristic(UUID.fromString("0000fec8-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_INDICATE, 0)
        indicate.addDescriptor(BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 0))
        val fee7 = BluetoothGattService(UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY)
        fee7.addCharacteristic(indicate)
        // The link offers service fee7, holding the indicate characteristic fec8 with its 2902
        // client configuration descriptor.
        shadowOf(gatt).addDiscoverableService(fee7)
        shadowOf(gatt).allowCharacteristicNotification(indicate)
        gatt.discoverServices()
        // The link is assigned only after the connector was taken. The assertion therefore shows
        // the connector uses the manager's current link.
        manager.bluetoothGatt = gatt
        connector.enableNotificationOfCharacteristic(true, object : BleNotificationCallback() {
            override fun onNotificationFailure(exception: NotificationException) {}
        })
        // Turning indications on writes ENABLE_INDICATION_VALUE into the descriptor.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE, indicate.descriptors[0].value)
    }
}
