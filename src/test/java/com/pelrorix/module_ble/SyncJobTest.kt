/*
 * End-to-end tests of the sync job. A phone prepared by usedBefore starts the app, which connects
 * to the gadget. After the app has run, the tests check the local record table, the data held by
 * ServerStandIn and what GadgetStandIn received. ServerStandIn's private maps are read and filled
 * through ReflectionHelpers. The system property stubs.gadget.calibrated is set per test and
 * cleared in tearDown.
 */
package com.pelrorix.module_ble

import com.pelrorix.module_network.Bean.FwBindInfoPutBean
import com.pelrorix.module_network.Dao.FwBindInfoDao
import com.pelrorix.module_network.NetworkMethods
import com.pelrorix.module_utils.base.BaseApplication
import com.pelrorix.module_utils.base.BluetoothMsg
import com.pelrorix.module_utils.db.NoteData
import io.reactivex.Observer
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import stubs.gadget.GadgetStandIn
import stubs.host.Accounts
import stubs.host.StartApp
import stubs.server.ServerStandIn

/** Job "sync": after connecting, records go through the local table to the server; the binding's reply is written back. */
@RunWith(RobolectricTestRunner::class)
class SyncJobTest {
    private val phone = StartApp()

    @After
    fun tearDown() {
        phone.tearDown()
        // Cleared so the next test does not start with this test's value.
        System.clearProperty("stubs.gadget.calibrated")
    }

    @Test
    @Suppress("UNCHECKED_CAST")
    fun recordsArePostedAndDeletedAndTheKnownCalibrationIsWrittenBack() {
        // Set before usedBefore and start.
        System.setProperty("stubs.gadget.calibrated", "false")
        phone.usedBefore(MAC)
        // an earlier binding of this gadget recorded its calibration on the server
        val token = com.pelrorix.module_utils.utils.SPUtil.get(org.robolectric.RuntimeEnvironment.getApplication(), "TOKEN", "") as String
        // Records a binding for MAC on the server before the app runs. Three of its numbers, 310,
        // 650 and 460, are the first distances the gadget is expected to hold afterwards.
        Accounts.call(phone) { o ->
            NetworkMethods.FwBindInfoPut(EMAIL, token, FwBindInfoDao(MAC, 820, 610, 470, 380, 320, 310, 310, 650, 460, 6, 2),
                    o as Observer<FwBindInfoPutBean>)
        }
        // ... with its limits; and another user of this phone left a record not yet posted
        ReflectionHelpers.getField<Map<String, MutableMap<String, Int>>>(ServerStandIn.start(), "calibration")[MAC]!!
                .putAll(mapOf("invalidMinDist" to 40, "invalidMaxDist" to 90))
        // This record belongs to a user other than EMAIL, and the assertion below expects it to
        // stay in the table.
        BaseApplication.getInstance().daoSession.noteDataDao.insert(NoteData(1000L, ByteArray(28), 2, "other@example.com"))

        phone.start()
        phone.step("wait 15")

        // EMAIL's records were posted and deleted, so only the other user's record is left.
        assertEquals(listOf("other@example.com"), BaseApplication.getInstance().daoSession.noteDataDao.loadAll().map { it.userName })
        val user = ReflectionHelpers.getField<Map<String, Any>>(ServerStandIn.start(), "users")[EMAIL]
        // The server is expected to hold 3 * 30 minute entries for this user.
        assertEquals(3 * 30, ReflectionHelpers.getField<Map<Long, Any>>(user, "minutes").size)
        assertEquals(listOf(310, 650, 460, 40, 90), GadgetStandIn.get().distances.toList())
    }

    @Test
    fun aCommandLongerThan40BytesGoesToTheGadgetIn20BytePieces() {
        phone.usedBefore(MAC)
        phone.start()
        phone.step("wait 12")
        // A 30-byte payload makes a frame longer than 40 bytes.
        EventBus.getDefault().post(BluetoothMsg("ACTION_PUSH_VIBRATION", "00".repeat(30)))
        phone.step("wait 3")

        val frame = DeviceBytes.infoSet(0x12, "00".repeat(30))
        assertArrayEquals(frame, GadgetStandIn.get().written.last())
        // The last GATT write is the final piece, frame.size % 20 bytes long. The check holds only
        // when the frame size is not a multiple of 20.
        assertEquals(frame.size % 20, shadowOf(BluetoothLeService.mBluetoothGatt).latestWrittenBytes.size)   // the last piece
    }
}
