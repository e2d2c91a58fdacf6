/*
 * Runs the toolbox from the app's own start, either through ARouter after the start screen or
 * through a home tile, with StartApp steps driving the screens. Gadget steps change what
 * GadgetStandIn reports, and bluetooth steps cut the link. The tests check the eye-exercise sound
 * player, the gate that asks the gadget before a real-time screen opens, and the warnings the
 * sitting and light screens show from gadget data.
 */
package com.pelrorix.module_toolbox

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.pelrorix.module_ble.home
import com.pelrorix.module_login.StartActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import stubs.gadget.GadgetStandIn
import stubs.host.StartApp
import stubs.server.ServerStandIn
import java.io.File

/** The toolbox jobs, run from the app's start as the phone runs them. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ToolboxJobsTest {
    private val phone = StartApp()

    @After
    fun tearDown() {
        phone.tearDown()
        System.clearProperty("stubs.gadget.name")
    }

    private fun s(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    /** The home of a phone in use with a gadget of [type]; its tile opens the toolbox. */
    private fun toolboxFromHome(type: String) {
        phone.home(type)
        // The P1 home opens the toolbox from its tips tile; any other type uses main_toolbox.
        phone.step(if (type == "p1") "tap tips_layout" else "tap main_toolbox")
    }

    /** The warning the sitting screen shows: its card's when shown, else its tip's. */
    private fun warning(): String {
        // Reads the same card-or-tip choice as RealTimeRulesTest, but on whatever screen is on
        // top.
        val sit = phone.top()
        val card = sit.findViewById<View>(R.id.card_unhealthy_layout).visibility == View.VISIBLE
        return sit.findViewById<TextView>(if (card) R.id.card_unhealthy_txt else R.id.real_proxy_tip).text.toString()
    }

    private fun toolbox() {
        phone.start()
        // Half-second steps until the start screen has moved on; there is no upper bound on the
        // wait.
        while (phone.top() is StartActivity) phone.step("wait 0.5")
        ARouter.getInstance().build("/toolbox/toolbox").navigation()
        // Navigation goes through ARouter, so follow picks up the screen it opens.
        phone.follow("toolbox")
    }

    @Test
    fun eyeExercisesDownloadTheSoundOnceThenPlayPauseAndSeek() {
        toolbox()
        phone.step("tap eye_exercises_layout")
        phone.step("wait 1")
        val time = phone.find("music_time_txt", 0) as TextView
        // After the first open, the downloaded sound is known to last two seconds.
        assertEquals("00:00/00:02", time.text.toString())
        phone.step("tap btn_start_music")
        phone.step("wait 1.2")
        val player = (phone.top() as EyeExercisesActivity).mediaPlayer!!
        assertTrue(player.isPlaying)
        assertEquals("00:01/00:02", time.text.toString())
        phone.step("tap btn_start_music")
        assertFalse(player.isPlaying)
        phone.step("swipe musicSeekBar left")
        assertEquals("00:00/00:02", time.text.toString())
        phone.step("back")
        // Leaving the screen must release the player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
        // With the server gone, reopening still shows the two-second length, so the sound comes
        // from the copy saved on the first open.
        ServerStandIn.stop()
        phone.step("tap eye_exercises_layout")
        assertEquals("00:00/00:02", (phone.find("music_time_txt", 0) as TextView).text.toString())
    }

    @Test
    fun eyeExercisesSetNoSoundUpWhenItCannotBeSaved() {
        toolbox()
        // A storage folder under a plain file: nothing can be written there.
        ShadowEnvironment.setExternalStorageDirectory(File(File.createTempFile("storage", "").apply { deleteOnExit() }, "sd").toPath())
        phone.step("tap eye_exercises_layout")
        phone.step("wait 1")
        assertNull((phone.top() as EyeExercisesActivity).mediaPlayer)
    }

    @Test
    fun realTimeTileAsksTheGadgetAndOpensOnlyWhenAllowed() {
        toolboxFromHome("p2")
        val gadget = GadgetStandIn.get()
        // With this battery state the sitting tile shows the battery tip instead of opening; after
        // -1 and four seconds the tip's dialog must be closed.
        phone.step("gadget batteryState 3")
        phone.step("wait 4")
        phone.step("tap sitting_training_layout")
        assertEquals(s(R.string.toolbox_open_battery), (phone.find("tip_text", 0) as TextView).text.toString())
        phone.step("gadget batteryState -1")
        phone.step("wait 4")
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // An unsynced gadget makes the light tile answer with the not-supported dialog; syncing
        // and pressing its button must close it.
        phone.step("gadget synced false")
        phone.step("tap lux_test_layout")
        phone.step("wait 2")
        assertEquals(s(R.string.real__not_support_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        phone.step("gadget synced true")
        phone.step("tap button1")
        phone.step("wait 2")
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // A gadget that stops answering must, within six seconds, give the open-failed toast and
        // leave the user on the toolbox.
        phone.step("gadget answering false")
        phone.step("tap sitting_training_layout")
        phone.step("wait 6")
        assertEquals(s(R.string.real_open_failed), ShadowToast.getTextOfLatestToast())
        assertTrue(phone.top() is EyeProtectToolBoxActivity)
        phone.step("gadget answering true")
        phone.step("tap sitting_training_layout")
        phone.step("wait 2")
        // Opening must switch the gadget into real-time mode; leaving the screen must switch it
        // back.
        assertTrue(phone.top() is RealSitActivity && gadget.realTime)
        phone.step("gadget distance 25")
        phone.step("gadget tilt 20")
        phone.step("wait 2")
        assertEquals(s(R.string.real_left_close), warning())
        phone.step("back")
        phone.step("wait 1")
        assertFalse(gadget.realTime)
    }

    @Test
    fun p1SittingWorksOutTheDistanceFromTheGadgetsCalibrationUntilItIsLost() {
        toolboxFromHome("p1")
        phone.step("tap sitting_training_layout")
        phone.step("wait 2")
        // A P1 screen reads distance through the gadget's calibration: 25 cm must show close, 45
        // middle and 70 far.
        for ((cm, shown) in listOf(25 to R.string.real_close, 45 to R.string.real_mid, 70 to R.string.real_dis_far)) {
            phone.step("gadget distance $cm")
            phone.step("wait 2")
            assertEquals(s(shown), warning())
        }
        assertEquals(R.mipmap.bg_sit_proxy_3, shadowOf((phone.find("proxy_img", 0) as ImageView).drawable).createdFromResId)
        phone.step("gadget distance 45")
        phone.step("gadget tilt 20")
        phone.step("wait 2")
        assertEquals(s(R.string.real_left), warning())
        // After the link is lost, the dialog's first button must return to the toolbox.
        phone.step("bluetooth off")
        phone.step("wait 6")
        phone.step("tap button1")
        assertTrue(phone.top() is EyeProtectToolBoxActivity)
    }

    @Test
    fun lightTestShowsTheLevelOfTheLightOnThePage() {
        toolboxFromHome("p2")
        phone.step("tap lux_test_layout")
        phone.step("wait 2")
        // 100, 300 and 800 lux fall in the weak, normal and strong bands; the strong band's
        // picture is checked after the loop.
        for ((lux, shown) in listOf(100 to R.string.real_lux_weak, 300 to R.string.real_lux_normal, 800 to R.string.real_lux_strong)) {
            phone.step("gadget lux $lux")
            phone.step("wait 2")
            assertEquals(s(shown), (phone.find("lux_tip", 0) as TextView).text.toString())
        }
        assertEquals(R.mipmap.bg_lux_3, shadowOf((phone.find("lux_anim_img", 0) as ImageView).drawable).createdFromResId)
    }
}
