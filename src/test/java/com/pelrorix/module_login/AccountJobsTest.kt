/*
 * Runs each account job end to end from the launcher. A test drives the UI through phone.step
 * lines, then checks the outcome on screen and also by calling the server over HTTP as any client
 * would. Accounts are made directly on the server through its register endpoints, with the emailed
 * code taken from the last line of ServerStandIn's mailbox file, before the app starts at login.
 * Preference flags written with SPUtil before phone.start() choose the screen the launcher opens.
 * The update tests steer the server's reply through system properties, which tearDown clears after
 * each test.
 */
package com.pelrorix.module_login

import android.app.Activity
import android.app.DownloadManager
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Environment
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.google.gson.JsonObject
import com.google.gson.Gson
import com.pelrorix.module_guide.activity.AppGuideActivity
import com.pelrorix.module_guide.activity.BindBleActivity
import com.pelrorix.module_main.SwitchEquipmentActivity
import com.pelrorix.module_utils.utils.MD5Util
import com.pelrorix.module_utils.utils.SPUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter.from
import stubs.host.StartApp
import stubs.server.ServerStandIn
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/** The account jobs, each run from the app's launcher on the phone stand-in against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AccountJobsTest {
    private val phone = StartApp()
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The APK address handed to the server through the update properties; the download request is
     * expected to carry exactly this string.
     */
    private val link = "http://www.app-server.example:8080/pro_i18n/app.apk"

    @After
    fun tearDown() {
        phone.tearDown()
        // Clears every update property a test may set, so a leftover version or flag cannot turn a
        // later test's start into the update screen.
        listOf("version", "link", "description", "flag").forEach { System.clearProperty("stubs.server.update.$it") }
    }

    /**
     * Each line is one phone.step, run in order; a later line sees whatever screen the earlier
     * ones left on top.
     */
    private fun steps(vararg lines: String) = lines.forEach { phone.step(it) }

    /**
     * Reads the first view with this id name as text; a match that is not a TextView throws
     * ClassCastException.
     */
    private fun text(id: String) = (phone.find(id, 0) as TextView).text.toString()

    /**
     * The class of each activity still held on phone.stack, so a test can assert that only one
     * screen is left rather than only what is on top.
     */
    private fun screens() = phone.stack.map { it.get().javaClass }

    /**
     * Pairs are written in order, so a later pair with the same key overwrites an earlier one.
     */
    private fun saved(vararg values: Pair<String, Any>) = values.forEach { SPUtil.put(app, it.first, it.second) }

    /** A call to the server stand-in as any client makes it: the reply's JSON. */
    private fun server(method: String, path: String, body: String? = null): JsonObject {
        // The call goes over a plain HttpURLConnection to the server's base path, so the check
        // does not go through the app's own network code.
        val c = URL("http://www.app-server.example:8080/pro_i18n/$path").openConnection() as HttpURLConnection
        c.requestMethod = method
        // Only a body turns on output and the JSON content type; a GET with no body sends none of
        // it.
        if (body != null) {
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(body.toByteArray()) }
        }
        // The whole reply is read and parsed as one JSON object; a reply that is not an object
        // fails here.
        return Gson().fromJson(c.inputStream.reader().readText(), JsonObject::class.java)
    }

    /**
     * The password is hashed with MD5Util.MD5, the same form accountAtLogin uses when it creates
     * the account, so the two match on the server.
     */
    private fun logIn(email: String, password: String) =
            server("GET", "v1/user/$email/token?password=${MD5Util.MD5(password)}")

    /** An account made on the server (its code read from the mailbox), then the app started at its login screen. */
    private fun accountAtLogin(email: String, password: String, vararg more: Pair<String, Any>) {
        // The server is started before any request is sent; the mailbox is later reached through
        // start() again.
        ServerStandIn.start()
        // Requests a registration code for this email, which the server records as a line in its
        // mailbox file.
        server("GET", "v1/register/authCode/usage/0?email=$email")
        // The newest mailbox line is taken and the text after "code=" is the code, so codes sent
        // for earlier accounts in the same file are ignored.
        val code = ServerStandIn.start().mailbox().toFile().readLines().last().substringAfter("code=")
        server("POST", "v1/user", """{"authCode":"$code","email":"$email","password":"${MD5Util.MD5(password)}"}""")
        // HAS_FIRSTSTART false with HAVE_ADD_MSG true makes the launcher open login, as
        // StartRoutingTest shows. The extra pairs come after, so they can override these;
        // areaChosenBeforeTheProfileScreenIsRecreatedIsSaved passes HAVE_ADD_MSG false that way.
        saved("HAS_FIRSTSTART" to false, "HAVE_ADD_MSG" to true, *more)
        phone.start()
    }

    @Test
    fun signUpMakesTheAccountWithItsProfile() {
        // Nothing is saved yet, so start shows the app guide; three swipes reach its last page
        // before guide_next leads to login.
        phone.start()
        steps("swipe guide_viewPager left", "swipe guide_viewPager left", "swipe guide_viewPager left", "tap guide_next",
                "tap login_register", "tap agree", "type tv_register_username bo@mail.example", "tap register_get_code",
                "code register_code", "type register_password secret1", "type register_password_again secret1",
                "tap btn_register_next", "type register_data_name Bo", "tap register_data_sex", "tap action_sheet_item 0",
                "tap register_data_birth", "tap custom_alert_positive", "tap register_data_area", "tap confirm_button",
                "picture " + File("stubs/steps/face.png").absolutePath, "tap register_change_img", "tap action_sheet_item 0",
                "tap btn_finish_register")
        // Finishing the profile leaves login as the only screen on the stack.
        assertEquals(listOf(LoginActivity::class.java), screens())
        // The account and profile are checked on the server rather than in the app: a fresh
        // login's token is used to read baseInfo.
        val token = logIn("bo@mail.example", "secret1").getAsJsonObject("data")["token"].asString
        val profile = server("GET", "v1/user/bo@mail.example/baseInfo?token=$token").getAsJsonObject("data")
        // Name, sex and city come back as the steps set them; sex 0 is what the first action sheet
        // item is expected to save.
        assertEquals(listOf("Bo", 0, "TW-TPE"), listOf(profile["name"].asString, profile["sex"].asInt, profile["city"].asString))
        // the camera's picture, cropped to the 200 x 200 the app asks for, then uploaded
        assertEquals(200, BitmapFactory.decodeStream(URL(profile["avatar"].asString).openStream()).width)
    }

    @Test
    fun logInSavesTheTokenAndOpensTheBindGuideFirst() {
        accountAtLogin("cy@mail.example", "secret1")
        // A wrong password comes first, so the cue text must show the server's message while login
        // stays open for the retry.
        steps("type login_username cy@mail.example", "type login_password wrong11", "tap btn_login")
        assertEquals("Wrong password", text("tv_login_cue"))
        steps("type login_password secret1", "tap btn_login")
        // No HAS_FIRSTLOGIN is saved, so this first login opens the bind guide;
        // emptyLoginFieldDisablesLogInAndLaterLoginsOpenTheDeviceScreen covers the later-login
        // case.
        assertEquals(BindBleActivity::class.java, phone.top().javaClass)
        // The token comes from the server, so only its saved length is checked.
        assertEquals(32, (SPUtil.get(app, "TOKEN", "") as String).length)
    }

    @Test
    fun resetPasswordSavesTheNewOne() {
        accountAtLogin("ed@mail.example", "secret1")
        steps("tap tv_findPassword", "type tv_findPassword_username ed@mail.example", "tap find_get_code", "code find_code",
                "type findPassword_password newpass1", "type findPassword_again newpass1", "tap btn_findPassword_next")
        // After the reset, login is expected back on top.
        assertEquals(LoginActivity::class.java, phone.top().javaClass)
        // The login field already holds the new password.
        assertEquals("newpass1", text("login_password"))
        // A ret of 0 from a login with the new password shows the server stored it.
        assertEquals(0, logIn("ed@mail.example", "newpass1")["ret"].asInt)
    }

    @Test
    fun fieldsTypedBeforeVisitingTheResetScreenStayOnReturn() {
        // A different USERNAME is saved first; the login must use what was typed, not this saved
        // value, after the reset screen is left.
        saved("USERNAME" to "old@mail.example")
        accountAtLogin("iy@mail.example", "secret1")
        // back leaves the reset screen without using it; the email and password typed before it
        // must still be in place for btn_login to succeed.
        steps("type login_username iy@mail.example", "type login_password secret1", "tap tv_findPassword", "back", "tap btn_login")
        assertEquals(BindBleActivity::class.java, phone.top().javaClass)
    }

    @Test
    fun updateHandsTheApkToTheDownloadManager() {
        // With a server version of 9.0, start opens the update screen instead of the guide.
        System.setProperty("stubs.server.update.version", "9.0")
        System.setProperty("stubs.server.update.link", link)
        System.setProperty("stubs.server.update.description", "Faster sync")
        phone.start()
        assertEquals(UpdateAppActivity::class.java, phone.top().javaClass)
        assertEquals("Faster sync", text("update_description"))
        // No flag is set in this test and the cancel button is hidden, so this update cannot be
        // put off; optionalUpdateCanBePutOff sets flag 2 and taps it.
        assertFalse(phone.top().findViewById<View>(R.id.update_cancel).isShown)
        phone.step("tap update_app")
        // The app queues the APK with the system DownloadManager; Robolectric's shadow counts the
        // requests and keeps each one's URI.
        val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))
        assertEquals(1, downloads.requestCount)
        assertEquals(link, shadowOf(downloads.getRequest(0)).uri.toString())
    }

    @Test
    fun expiredTokenDialogLogsOutToLogin() {
        // A saved login plus a gadget address sends start to the wait screen rather than to login.
        saved("HAS_FIRSTSTART" to false, "HAVE_ADD_MSG" to true, "USERNAME" to "fy@mail.example", "PASSWORD" to "secret1",
                "TOKEN" to "0123456789abcdef", "ADDRESS" to "AA:BB:CC:DD:EE:01")
        phone.start()
        // the wait screen offers home after 15 s; home's first call gets ret 100003
        steps("wait 15", "tap btn_wait_connect_bluetooth", "tap custom_dialog_positive")
        // Confirming the dialog leaves login as the only screen.
        assertEquals(listOf(LoginActivity::class.java), screens())
        // The "?" default would show for a missing key, so the empty strings show the logout wrote
        // blanks to all three keys.
        assertEquals(listOf("", "", ""), listOf("PASSWORD", "TOKEN", "ADDRESS").map { SPUtil.get(app, it, "?") })
    }

    @Test
    fun termsPagesFollowTheChosenLanguage() {
        saved("HAS_FIRSTSTART" to false, "HAVE_ADD_MSG" to true)
        phone.start()
        // Picking the language from the guide must leave login as the sole screen.
        steps("tap language_setting", "tap traditional_setting")
        assertEquals(listOf(LoginActivity::class.java), screens())
        steps("tap login_register")
        // The agreement page carries lang=1 for this choice; the terms page reached from the
        // register screen is on a different host but carries the same query.
        assertEquals("http://www.app.example:8080/pro_i18n/use.html?lang=1", (phone.find("web_agreement", 0) as WebView).url)
        steps("tap agree", "tap tv_register_usefile")
        assertEquals("http://www.sample-vendor.example:8080/pro_i18n/use.html?lang=1",
                (phone.find("webView_user_use", 0) as WebView).url)
    }

    @Test
    fun optionalUpdateCanBePutOff() {
        System.setProperty("stubs.server.update.version", "9.0")
        // With flag 2, the cancel button can be tapped, and putting the update off goes on to the
        // app guide, as a fresh start would.
        System.setProperty("stubs.server.update.flag", "2")
        phone.start()
        phone.step("tap update_cancel")
        assertEquals(AppGuideActivity::class.java, phone.top().javaClass)
    }

    @Test
    fun emptyLoginFieldDisablesLogInAndLaterLoginsOpenTheDeviceScreen() {
        accountAtLogin("gy@mail.example", "secret1")
        // A type line with no text leaves the password empty, which alone must disable btn_login.
        steps("type login_username gy@mail.example", "type login_password")
        assertFalse(phone.find("btn_login", 0).isEnabled)
        // HAS_FIRSTLOGIN false, saved after start, makes this a later login, so it opens the
        // device screen rather than the bind guide.
        saved("HAS_FIRSTLOGIN" to false)
        steps("type login_password secret1", "tap btn_login")
        assertEquals(SwitchEquipmentActivity::class.java, phone.top().javaClass)
    }

    @Test
    fun registerEmptyConfirmationShowsItsOwnMessage() {
        saved("HAS_FIRSTSTART" to false, "HAVE_ADD_MSG" to true)
        phone.start()
        // Every field but the confirmation is filled, so the cue can only name the empty
        // confirmation.
        steps("tap login_register", "tap agree", "type tv_register_username hy@mail.example", "type register_code 123456",
                "type register_password secret1", "tap btn_register_next")
        assertEquals(app.getString(R.string.register_surepassword_empty), text("tv_register_cue"))
    }

    @Test
    fun areaChosenBeforeTheProfileScreenIsRecreatedIsSaved() {
        // HAVE_ADD_MSG false, passed last, overrides the true that accountAtLogin saves, so start
        // opens the profile screen for this saved user.
        accountAtLogin("jy@mail.example", "secret1", "USERNAME" to "jy@mail.example", "HAVE_ADD_MSG" to false)
        steps("type register_data_name Jy", "tap register_data_sex", "tap action_sheet_item 0", "tap register_data_birth",
                "tap custom_alert_positive", "tap register_data_area", "tap confirm_button")
        // Rebuilding the profile screen after choosing the area checks that the choice survives
        // the activity being recreated.
        phone.stack.last().recreate()
        steps("tap btn_finish_register")
        val token = logIn("jy@mail.example", "secret1").getAsJsonObject("data")["token"].asString
        // The city is read back from the server, which shows the rebuilt screen still sent the
        // chosen area.
        assertEquals("TW-TPE", server("GET", "v1/user/jy@mail.example/baseInfo?token=$token").getAsJsonObject("data")["city"].asString)
    }

    @Test
    fun cropLeavingNoPictureKeepsTheProfileScreen() {
        saved("HAS_FIRSTSTART" to false, "HAVE_ADD_MSG" to false)
        phone.start()
        // small.png holds text rather than image data, so no picture can be decoded from it.
        File(Environment.getExternalStorageDirectory(), "small.png").writeText("no picture")
        // what the crop screen hands back: OK, with data
        ReflectionHelpers.callInstanceMethod<Unit>(phone.top(), "onActivityResult", from(Int::class.javaPrimitiveType, 3),
                from(Int::class.javaPrimitiveType, Activity.RESULT_OK), from(Intent::class.java, Intent()))
        // onActivityResult is protected, so it is reached by reflection. Even with RESULT_OK, a
        // crop that yields no picture must leave the register-info screen as the only one.
        assertEquals(listOf(RegisterInfoActivity::class.java), screens())
    }

    @Test
    fun profileFieldsEachShowTheirOwnMessageInChinese() {
        // LANGUAGE TW switches the app's strings, so the expected messages are read from the top
        // activity's resources rather than written out.
        saved("HAS_FIRSTSTART" to false, "HAVE_ADD_MSG" to false, "LANGUAGE" to "TW")
        phone.start()
        // each field filled in turn: the next empty one is named; the sheet's "男" passes the sex check
        val cues = listOf(listOf(), listOf("type register_data_name Bo"), listOf("tap register_data_sex", "tap action_sheet_item 0"),
                listOf("tap register_data_birth", "tap custom_alert_positive"))
                .map { steps(*it.toTypedArray(), "tap btn_finish_register"); text("tv_register_data_cue") }
        // Each round fills one more field before tapping finish, so the four cues name name, sex,
        // birth and area in turn; area is never filled.
        assertEquals(listOf(R.string.register_data_name_empty, R.string.register_sex_empty, R.string.register_data_birth_empty,
                R.string.register_data_area_empty).map { phone.top().getString(it) }, cues)
    }
}
