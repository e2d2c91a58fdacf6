/*
 * Drives the rebind guide by its route on a phone preset as "p2". It checks that the route leaves
 * the guide as the only screen and that the exit toast appears. It then checks that two left
 * swipes walk from its first page to the device list, which replaces the guide.
 */
package com.pelrorix.module_guide

import android.widget.TextView
import com.pelrorix.module_ble.home
import com.pelrorix.module_guide.activity.RebindActivity
import com.pelrorix.module_main.SwitchEquipmentActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stubs.host.StartApp

/** A caller opens the rebind guide by its route in a phone in use. */
@RunWith(RobolectricTestRunner::class)
class RebindJobTest {
    private val phone = StartApp()

    @After
    fun tearDown() = phone.tearDown()

    private fun page() = (phone.find("guide_page_text", 0) as TextView).text.toString()

    @Test
    fun theRouteClosesTheOtherScreensAndItsTwoPagesLeadToTheDeviceList() {
        phone.home("p2")
        phone.step("route /guide/reBindBle")
        // The whole stack is compared, not only the top, because that is what shows the route
        // finished the screens the preset had opened.
        assertEquals(listOf(RebindActivity::class.java), phone.stack.map { it.get().javaClass })
        assertEquals(phone.top().getString(R.string.guide_rebind), page())

        phone.step("back")   // the first back only arms the exit
        assertEquals(phone.top().getString(R.string.exit_if_click_again), ShadowToast.getTextOfLatestToast())
        phone.step("swipe re_ble_guide_fragment left")
        assertEquals(phone.top().getString(R.string.guide_ble_4), page())
        phone.step("swipe re_ble_guide_fragment left")
        assertEquals(listOf(SwitchEquipmentActivity::class.java), phone.stack.map { it.get().javaClass })
    }
}
