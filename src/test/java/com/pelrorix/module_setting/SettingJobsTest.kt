/*
 * Runs the settings screens as a user would, through StartApp's text steps (tap, type, swipe,
 * wait, back, picture), after openSettings has prepared an account, a bound gadget and stored
 * preferences. Outcomes are checked on three sides: the views on screen, the account as the server
 * stores it (read back with the app's NetworkMethods through call, or by reflection on
 * ServerStandIn's users map), and the gadget's link and written settings from GadgetStandIn.
 * tearDown clears the gadget-name property that openSettings sets for type 1, so it cannot leak
 * into later tests.
 */
package com.pelrorix.module_setting

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.pelrorix.module_ble.EMAIL
import com.pelrorix.module_ble.MAC
import com.pelrorix.module_ble.usedBefore
import com.pelrorix.module_login.FindPasswordActivity
import com.pelrorix.module_login.LoginActivity
import com.pelrorix.module_main.p1.MainP1Activity
import com.pelrorix.module_main.p2.MainActivity
import com.pelrorix.module_network.Bean.AvatarPostBean
import com.pelrorix.module_network.Bean.BaseInfoGetBean
import com.pelrorix.module_network.Bean.BaseInfoPutBean
import com.pelrorix.module_network.Bean.EyeInfoGetBean
import com.pelrorix.module_network.Bean.GeneticInfoGetBean
import com.pelrorix.module_network.Dao.BaseInfoPutDao
import com.pelrorix.module_network.NetworkMethods
import com.pelrorix.module_utils.CustomizeView.MultiplexItemView
import com.pelrorix.module_utils.utils.SPUtil
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.pelrorix.module_ble.BluetoothLeService
import com.pelrorix.module_utils.base.BluetoothMsg
import io.reactivex.Observer
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import stubs.gadget.GadgetStandIn
import stubs.host.Accounts
import stubs.host.StartApp
import stubs.server.ServerStandIn
import java.io.File

/**
 * The settings jobs, each from the app's launcher: a user with an account at the server stand-in (with the profile
 * and avatar sign-up leaves) and a bound gadget, as the bind job leaves the phone; the app reconnects to the gadget
 * stand-in, opens its home screen, and its menu opens the settings.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingJobsTest {
    private val phone = StartApp()
    private val email = EMAIL
    /**
     * Set only in openSettings, so any helper that sends it must run after that.
     */
    private lateinit var token: String
    private val context get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        phone.tearDown()
        System.clearProperty("stubs.gadget.name")
    }

    @Test
    fun settingsHomeShowsNameAndAvatarFromServerOpensItsRowsAndUnbinds() {
        // The idle gives the server-loaded name and avatar time to reach the views; the red comes
        // from the bitmap putProfile uploads.
        openSettings()
        phone.idle(1000)
        assertEquals("Ann Reader", text("user_name"))
        assertShows(Color.RED, phone.find("user_img", 0) as ImageView)
        for ((row, screen) in listOf("reminder" to RemindActivity::class.java, "optical_data" to OptometryDataActivity::class.java,
                "person_setting" to PersonSettingActivity::class.java)) {
            phone.step("tap $row")
            assertEquals(screen, phone.top().javaClass)
            phone.step("back")
        }
        phone.step("tap switch_setting")
        phone.step("tap custom_dialog_positive")
        phone.step("wait 2")
        assertTrue(phone.top() is MainActivity)
        // Unbinding must clear the MAC on the server, drop the gadget's link and store an empty
        // ADDRESS.
        assertEquals(null, ReflectionHelpers.getField<String>(serverUser(), "mac"))
        assertEquals(null, gadgetLink())
        // The default "?" differs from "", so this passes only when SPUtil returns a stored empty
        // string rather than the fallback.
        assertEquals("", SPUtil[context, "ADDRESS", "?"])
    }

    @Test
    fun profileChangesAreSavedAtServerAndShownAgain() {
        openSettings()
        // Kept to prove the avatar tap below uploads a new one rather than keeping the sign-up
        // avatar.
        val before = call<BaseInfoGetBean> { NetworkMethods.BaseInfoGet(email, token, it) }.data.avatar
        // putProfile stored sex 1 and city TW-KEE, so each of these edits shows as a change.
        // Action sheet item 0 becomes sex 0, shown as "Male". The area and birthday dialogs are
        // confirmed with their preset choices. The picture step comes before the avatar tap whose
        // action-sheet item 1 uses it.
        for (step in listOf("tap person_setting", "tap person_setting_name", "type editText_name Ann Lee",
                "tap custom_alert_positive", "tap person_setting_sex", "tap action_sheet_item 0", "tap person_setting_area",
                "tap confirm_button", "tap person_setting_birthday", "tap custom_alert_positive",
                "picture stubs/steps/face.png", "tap person_setting_avatar", "tap action_sheet_item 1")) phone.step(step)
        // Without a locale the default one formats the date, which is also what the birthday row
        // is expected to show.
        val today = java.text.SimpleDateFormat("yyyy-MM-dd").format(java.util.Date())
        assertEquals(listOf("Ann Lee", "Male", "Taipei City", today), listOf("person_setting_name", "person_setting_sex",
                "person_setting_area", "person_setting_birthday").map { (phone.find(it, 0) as MultiplexItemView).textViewRight.text })
        val saved = call<BaseInfoGetBean> { NetworkMethods.BaseInfoGet(email, token, it) }.data
        // The screen's "Taipei City" is saved as the code TW-TPE.
        assertEquals(listOf("Ann Lee", 0, "TW-TPE", today), listOf(saved.name, saved.sex, saved.city, saved.birthday))
        assertTrue(saved.avatar != before)
        phone.idle(1000)
        // The picked file's corner pixel is the colour the avatar row and the settings home must
        // both show afterwards.
        val face = android.graphics.BitmapFactory.decodeFile("stubs/steps/face.png").getPixel(0, 0)
        assertShows(face, (phone.find("person_setting_avatar", 0) as MultiplexItemView).imgIcon)
        // Back on the settings home, the new name and avatar must appear without reopening
        // settings.
        phone.step("back")
        phone.idle(1000)
        assertEquals("Ann Lee", text("user_name"))
        assertShows(face, phone.find("user_img", 0) as ImageView)
    }

    @Test
    fun accountSafetyShowsEmailOpensResetAndLogsOut() {
        openSettings()
        phone.step("tap person_setting")
        phone.step("tap person_setting_safe")
        assertEquals(email, text("tv_right"))
        phone.step("tap change_password")
        assertTrue(phone.top() is FindPasswordActivity)
        phone.step("back")
        phone.step("tap exit_account")
        assertTrue(phone.top() is LoginActivity)
        // Logging out leaves only the login screen and empties the stored user name, password and
        // gadget address; after two seconds the gadget link is gone too.
        assertEquals(1, phone.stack.size)
        for (key in listOf("USERNAME", "PASSWORD", "ADDRESS")) assertEquals("", SPUtil[context, key, "?"])
        phone.step("wait 2")
        assertEquals(null, gadgetLink())
    }

    @Test
    fun languageFromProfileBringsTheAppBackInItOnTheHomeOfTheGadgetType() {
        // Type 2 is the gadget whose home is MainActivity; languageReturnsAP1UserToTheP1Home
        // checks type 1 landing on MainP1Activity.
        openSettings(type = 2)
        phone.step("tap person_setting")
        phone.step("tap language_setting")
        phone.step("tap traditional_setting")
        assertTrue(phone.top() is MainActivity)
        assertEquals(1, phone.stack.size)
        assertEquals("TW", SPUtil[context, "LANGUAGE", ""])
        assertEquals("設定", text("main_left_menu"))
    }

    @Test
    fun aboutShowsVersionTermsPrivacyFeedbackAndFaq() {
        openSettings()
        phone.step("tap person_setting")
        phone.step("tap about_pelrorix")
        assertEquals("Pelrorix 1.0", (phone.find("cloulip_info_version", 0) as MultiplexItemView).textViewRight.text)
        phone.step("tap pelrorix_info_item")
        // With language US the lang query is 0; termsPageFollowsTheChosenLanguage expects 1 for
        // TW.
        assertEquals("http://www.appvendor.example:8080/pro_i18n/use.html?lang=0", url("user_web"))
        phone.step("back")
        phone.step("tap pelrorix_info_secret")
        assertEquals("http://www.appvendor.example:8080/pro_i18n/privacyTerms.html?lang=0", url("user_web"))
        phone.step("back")
        phone.step("tap pelrorix_info_feedback")
        assertTrue(phone.top() is ProfeedbackActivity)
        phone.step("tap feedback")
        phone.step("back")
        phone.step("tap common_problem")
        assertEquals("http://www.help.example:8080/pro_i18n/QA.html", url("web_view"))
    }

    @Test
    fun eyeDataLoadsAndSavesWithEditSaveSwitchBoundedAndRounded() {
        openSettings()
        phone.step("tap optical_data")
        phone.step("tap base_vision_data")
        // One button toggles between modes: "Edit" before the first tap, "Save" while the fields
        // are editable, and a second tap saves.
        assertEquals("Edit", text("save"))
        phone.step("tap save")
        assertEquals("Save", text("save"))
        phone.step("type edit_eye_left -1.25")
        phone.step("type edit_eye_data 62")
        phone.step("tap save")
        phone.step("back")
        phone.step("tap inherent_cause")
        phone.step("tap save")
        phone.step("type edit_eye_right -3.5")
        phone.step("tap save")
        phone.step("back")
        phone.step("tap profession_vision_data")
        phone.step("tap save")
        // Both values are out of bounds on purpose: 20000 is expected back as 10000 and 1.234 as
        // 1.23, both on screen and at the server.
        phone.step("type Pd 20000")
        phone.step("type Pn 1.234")
        phone.step("tap save")
        assertEquals("10000", text("Pd"))
        assertEquals("1.23", text("Pn"))
        val eye = call<EyeInfoGetBean> { NetworkMethods.eyeInfoGet(email, token, it) }.data
        // The typed pupil 62 comes back from the server as "62.0".
        assertEquals(listOf("-1.25", "62.0", "10000", "1.23"), listOf(eye.diopLeft, eye.pupil, eye.pd, eye.pn))
        // The inherent-cause screen saves to the genetic record, where the right-eye value of the
        // father holds the typed -3.5.
        assertEquals("-3.5", call<GeneticInfoGetBean> { NetworkMethods.geneticInfoGet(email, token, it) }.data.fathDiopRight)
        phone.step("back")
        phone.step("tap base_vision_data")
        // Reopening the first screen must reload the saved left-eye value.
        assertEquals("-1.25", text("edit_eye_left"))
    }

    @Test
    fun scannedLinkOfTheAppsServiceOpensWithEmailAndToken() {
        openSettings()
        phone.step("tap person_setting")
        phone.step("picture stubs/steps/qr-service.png")
        phone.step("tap person_service")
        assertTrue(phone.top() is UserUseClauseWebActivity)
        // Only an https link to the app's own service host gets the email and the current token
        // appended.
        assertEquals("https://service.pelrorix.com/member?email=$email&token=$token", url("user_web"))
    }

    @Test
    fun scannedLinkOfTheBrandElsewhereOrOverPlainHttpGetsNoToken() {
        openSettings()
        // Two near misses: the brand at another domain, and the right host over plain http; each
        // must open unchanged.
        for (link in listOf("https://service.pelrorix.net/member", "http://service.pelrorix.com/member")) {
            phone.step("tap person_setting")
            // qr always writes the same file, so each picture step has to take it before the next
            // call overwrites it.
            phone.step("picture " + qr(link))
            phone.step("tap person_service")
            assertEquals(link, url("user_web"))
            phone.step("back")
        }
    }

    @Test
    fun remindersAreSentToTheGadgetEachWaitingForTheWrite() {
        openSettings()
        val gadget = GadgetStandIn.get()
        phone.step("tap reminder")
        phone.step("tap toggle_remind")
        // Turning the reminder off must reach the gadget as 0 in its first setting while a waiting
        // dialog shows; the dialog must be gone within two seconds.
        assertTrue(gadgetHas { gadget.settings[0] == 0 })
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        phone.step("wait 2")
        assertTrue(!ShadowDialog.getLatestDialog().isShowing)
        // opened again with the reminder off: switched on, a strength change keeps it on
        phone.step("back")
        phone.step("tap reminder")
        phone.step("tap toggle_remind")
        phone.step("wait 2")
        phone.step("swipe strength_seekBar right")
        // Strength moved to the right end is sent together with the reminder switched on, as 1 and
        // 0xC8 in the first two settings.
        assertTrue(gadgetHas { gadget.settings.take(2) == listOf(1, 0xC8) })
        phone.step("wait 2")
        phone.step("swipe sensitivity_seekBar left")
        assertTrue(gadgetHas { gadget.vibrationMode == 5 })
        phone.step("wait 2")
        // With Bluetooth off no write succeeds; after more than ten seconds the failure toast must
        // show.
        phone.step("bluetooth off")
        phone.step("tap toggle_remind")
        phone.step("wait 11")
        assertEquals(context.getString(R.string.setting_faile), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun unsetStrengthCountsAsThePositionShownSoTheWeakestIsSent() {
        openSettings()
        // Clears the stored strength, so the seek bar's shown position decides what a left swipe
        // sends.
        SPUtil.put(context, "SHAKE_INTENSITY", null)
        phone.step("tap reminder")
        phone.step("swipe strength_seekBar left")
        assertTrue(gadgetHas { GadgetStandIn.get().settings[1] == 0x50 })
    }

    // ---- the branches these screens rest on ----

    @Test
    fun p1RemindersAreSentToTheGadgetAndWriteResultsBeforeASendAreBorne() {
        openSettings(type = 1)
        val gadget = GadgetStandIn.get()
        phone.step("tap reminder")
        assertTrue(phone.top() is RemindP1Activity)
        // A write result arriving before anything was sent must not break the screen or the send
        // that follows.
        EventBus.getDefault().post(BluetoothMsg(BluetoothLeService.ACTION_WRITE_SUCCESS))
        phone.step("swipe seekBar right")
        assertTrue(gadgetHas { gadget.settings.take(2) == listOf(1, 0xC8) })
        phone.step("wait 2")
        // Counts the writes so far, so the check after the shake test needs at least one more
        // write.
        val sent = gadget.written.size
        phone.step("tap shake_taste")
        assertTrue(gadgetHas { gadget.written.size > sent })
        phone.step("wait 2")
        phone.step("tap toggle_remind")
        // Switching off keeps the strength set earlier: only the first setting changes to 0.
        assertTrue(gadgetHas { gadget.settings.take(2) == listOf(0, 0xC8) })
    }

    @Test
    fun p2ReminderScreenBearsWriteResultsAndModeReportsBeforeASend() {
        openSettings()
        phone.step("tap reminder")
        EventBus.getDefault().post(BluetoothMsg(BluetoothLeService.ACTION_WRITE_SUCCESS))
        // A mode report before any send, posted under the name the screen is given as a string.
        EventBus.getDefault().post(BluetoothMsg("ACTION_HAS_GET_VIBRATION_DETECT"))
        phone.step("wait 1")
        assertTrue(phone.top() is RemindActivity)
    }

    @Test
    fun languageReturnsAP1UserToTheP1Home() {
        openSettings(type = 1)
        phone.step("tap person_setting")
        phone.step("tap language_setting")
        phone.step("tap traditional_setting")
        assertTrue(phone.top() is MainP1Activity)
        assertEquals("設定", text("main_left_menu"))
    }

    @Test
    fun languageFromLoginReturnsToLoginInIt() {
        // No account is set up here, only these stored values, so the start ends on the login
        // screen.
        for ((key, value) in mapOf("HAS_FIRSTSTART" to false, "HAVE_ADD_MSG" to true, "LANGUAGE" to "US"))
            SPUtil.put(context, key, value)
        phone.start()
        phone.step("tap language_setting")
        phone.step("tap traditional_setting")
        assertTrue(phone.top() is LoginActivity)
        assertEquals(1, phone.stack.size)
        assertEquals("登入", text("btn_login"))
    }

    @Test
    fun scanOpensOtherSitesAsTheyAreAndRejectsWhatIsNoLink() {
        openSettings()
        phone.step("tap person_setting")
        // Text that is no link must leave the user on the profile screen with the scan error
        // toast.
        phone.step("picture stubs/steps/qr-not-a-link.png")
        phone.step("tap person_service")
        assertTrue(phone.top() is PersonSettingActivity)
        assertEquals(context.getString(R.string.scan_barcode_err), ShadowToast.getTextOfLatestToast())
        phone.step("picture stubs/steps/qr-other-site.png")
        phone.step("tap person_service")
        assertEquals("https://www.example.org/news?id=7", url("user_web"))
    }

    @Test
    fun profileOpensForAUserWhoNeverFilledItIn() {
        // profile = false skips putProfile, so the server holds no area, birthday or avatar for
        // this user.
        openSettings(profile = false)
        phone.step("tap person_setting")
        assertTrue(phone.top() is PersonSettingActivity)
        assertEquals("", (phone.find("person_setting_area", 0) as MultiplexItemView).textViewRight.text)
    }

    @Test
    fun termsPageFollowsTheChosenLanguage() {
        openSettings(language = "TW")
        phone.step("tap person_setting")
        phone.step("tap about_pelrorix")
        phone.step("tap pelrorix_info_secret")
        assertEquals("http://www.appvendor.example:8080/pro_i18n/privacyTerms.html?lang=1", url("user_web"))
        assertEquals("隱私權政策", text("user_use_title"))
    }

    // ---- set-up ----

    /** A user with an account, a profile and a bound gadget of [type] starts the app; its home's menu opens settings. */
    private fun openSettings(type: Int = 2, language: String = "US", profile: Boolean = true) {
        // The property is read when the gadget is created and is cleared again in tearDown.
        if (type == 1) System.setProperty("stubs.gadget.name", "Pelrorix")
        // usedBefore must run first: it leaves the TOKEN that putProfile and the tests send.
        phone.usedBefore(MAC, type)
        token = SPUtil[context, "TOKEN", ""] as String
        if (profile) putProfile()
        // Stored before start, so the app starts in that language.
        SPUtil.put(context, "LANGUAGE", language)
        phone.start()
        // Three seconds let the app reconnect to the gadget and open its home before the menu is
        // tapped.
        phone.step("wait 3")
        phone.step("tap main_left_menu")
    }

    /** The profile sign-up fills in, with an avatar uploaded as it uploads one. */
    private fun putProfile() {
        // A 200×200 all-red PNG, so every pixel any scaled view samples is red.
        val png = File(context.cacheDir, "face.png")
        val face = android.graphics.Bitmap.createBitmap(200, 200, android.graphics.Bitmap.Config.ARGB_8888)
        face.eraseColor(Color.RED)
        png.outputStream().use { face.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        val part = MultipartBody.Part.createFormData("file", "small.png", RequestBody.create(MediaType.parse("image/*"), png))
        val profile = BaseInfoPutDao()
        profile.setName("Ann Reader")
        profile.setAvatar(call<AvatarPostBean> { NetworkMethods.AvatarPost(part, it) }.data.avatar)
        profile.setBirthday("2010-05-04")
        profile.setCity("TW-KEE")
        profile.setSex(1)
        call<BaseInfoPutBean> { NetworkMethods.BaseInfoPut(email, token, profile, it) }
    }

    /** What the server answers to a call of the app's NetworkMethods. */
    @Suppress("UNCHECKED_CAST")
    private fun <T> call(send: (Observer<T>) -> Unit): T = Accounts.call(phone) { send(it as Observer<T>) } as T

    /** The image shows that colour (Glide decodes to RGB 565). */
    private fun assertShows(color: Int, image: ImageView) {
        // Samples the centre pixel, so scaling and cropping at the edges do not matter.
        val bitmap = (image.drawable as BitmapDrawable).bitmap
        val shown = bitmap.getPixel(bitmap.width / 2, bitmap.height / 2)
        // Compares blue, green and red (shifts 0, 8 and 16), not alpha. RGB 565 keeps 5, 6 and 5
        // bits, so a channel can come back up to 7 off; the tolerance is 8.
        for (shift in listOf(0, 8, 16)) assertEquals((color shr shift and 255).toFloat(), (shown shr shift and 255).toFloat(), 8f)
    }

    /** A picture of the QR code of [text], for the scanner stand-in. */
    private fun qr(text: String): String {
        // The bit matrix is 300×300 including its quiet margin. Each module becomes black and the
        // rest white, so the image can be scanned back.
        val bits = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300)
        val code = android.graphics.Bitmap.createBitmap(300, 300, android.graphics.Bitmap.Config.ARGB_8888)
        for (x in 0 until 300) for (y in 0 until 300) code.setPixel(x, y, if (bits[x, y]) Color.BLACK else Color.WHITE)
        val png = File(context.cacheDir, "qr.png")
        png.outputStream().use { code.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        return png.path
    }

    private fun text(id: String) = (phone.find(id, 0) as TextView).text.toString()

    private fun url(id: String) = shadowOf(phone.find(id, 0) as WebView).lastLoadedUrl

    /**
     * Reads the users map by reflection from the object ServerStandIn.start() returns, keyed by
     * the account's email.
     */
    private fun serverUser() = ReflectionHelpers.getField<Map<String, Any>>(ServerStandIn.start(), "users")[email]

    /** The app writes in 500 ms pieces on its own thread: waits in real time only (up to 10 s) until [got]. */
    private fun gadgetHas(got: () -> Boolean): Boolean {
        // Up to 100 checks, each after 100 ms of sleep and an idle of the main looper, then one
        // last check, so a slow write still counts.
        for (i in 0 until 100) if (got()) return true else { Thread.sleep(100); ShadowLooper.idleMainLooper() }
        return got()
    }

    /**
     * The gadget's private link field; null means no connection to the app is held.
     */
    private fun gadgetLink() = ReflectionHelpers.getField<Any?>(GadgetStandIn.get(), "link")
}
