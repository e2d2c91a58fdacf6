/*
 * Checks where the launcher routes from saved preferences alone. With nothing saved it goes to the
 * app guide; HAVE_ADD_MSG false goes to the profile screen; no credentials go to login;
 * credentials without a gadget address go to the device list; credentials with one go to the wait
 * screen. Each test writes its keys through saved before phone.start().
 */
package com.pelrorix.module_login

import com.pelrorix.module_ble.BluetoothLeService
import com.pelrorix.module_guide.activity.AppGuideActivity
import com.pelrorix.module_main.SwitchEquipmentActivity
import com.pelrorix.module_main.WaitConnectDeviceActivity
import com.pelrorix.module_utils.utils.SPUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.host.StartApp

/** The app started through its launcher, as the phone starts it, and where it routes. */
@RunWith(RobolectricTestRunner::class)
class StartRoutingTest {
    private val phone = StartApp()

    @After
    fun tearDown() = phone.tearDown()

    private fun saved(vararg values: Pair<String, Any>) =
            values.forEach { SPUtil.put(RuntimeEnvironment.getApplication(), it.first, it.second) }

    @Test
    fun freshInstallLandsOnTheGuideWithTheServiceRunning() {
        phone.start()
        assertEquals(AppGuideActivity::class.java, phone.top().javaClass)
        // Besides the guide, the launcher must already have started the Bluetooth service.
        assertTrue(phone.services.containsKey(BluetoothLeService::class.java))
    }

    @Test
    fun profileMissingOpensRegisterInfo() {
        // HAS_FIRSTSTART false skips the guide, and HAVE_ADD_MSG false leaves the profile still to
        // fill.
        saved("HAS_FIRSTSTART" to false, "HAVE_ADD_MSG" to false)
        phone.start()
        assertEquals(RegisterInfoActivity::class.java, phone.top().javaClass)
    }

    @Test
    fun noCredentialsOpensLogin() {
        saved("HAS_FIRSTSTART" to false, "HAVE_ADD_MSG" to true)
        phone.start()
        assertEquals(LoginActivity::class.java, phone.top().javaClass)
    }

    @Test
    fun credentialsRouteBySavedGadget() {
        // No ADDRESS is saved, so there is no gadget to wait for.
        saved("HAS_FIRSTSTART" to false, "HAVE_ADD_MSG" to true, "USERNAME" to "a@b.example", "PASSWORD" to "secret1")
        phone.start()
        assertEquals(SwitchEquipmentActivity::class.java, phone.top().javaClass)
    }

    @Test
    fun savedGadgetWaitsForItsConnection() {
        saved("HAS_FIRSTSTART" to false, "HAVE_ADD_MSG" to true, "USERNAME" to "a@b.example", "PASSWORD" to "secret1",
                "ADDRESS" to "AA:BB:CC:DD:EE:01")
        phone.start()
        assertEquals(WaitConnectDeviceActivity::class.java, phone.top().javaClass)
    }
}
