package com.pelrorix.module_toolbox

import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.pelrorix.module_login.StartActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import stubs.host.StartApp
import stubs.server.ServerStandIn

/** The toolbox jobs, run from the app's start as the phone runs them. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ToolboxJobsTest {
    private val phone = StartApp()

    @After
    fun tearDown() = phone.tearDown()

    private fun toolbox() {
        phone.start()
        while (phone.top() is StartActivity) phone.step("wait 0.5")
        ARouter.getInstance().build("/toolbox/toolbox").navigation()
        phone.follow("toolbox")
    }

    @Test
    fun eyeExercisesDownloadTheSoundOnceThenPlayPauseAndSeek() {
        toolbox()
        phone.step("tap eye_exercises_layout")
        phone.step("wait 1")
        val time = phone.find("music_time_txt", 0) as TextView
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
        ServerStandIn.stop()
        phone.step("tap eye_exercises_layout")
        assertEquals("00:00/00:02", (phone.find("music_time_txt", 0) as TextView).text.toString())
    }
}
