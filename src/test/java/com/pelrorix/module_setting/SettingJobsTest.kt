package com.pelrorix.module_setting

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.webkit.WebView
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.pelrorix.module_ble.BluetoothLeService
import com.pelrorix.module_login.FindPasswordActivity
import com.pelrorix.module_login.LoginActivity
import com.pelrorix.module_main.p1.MainP1Activity
import com.pelrorix.module_main.p2.MainActivity
import com.pelrorix.module_network.Bean.AvatarPostBean
import com.pelrorix.module_network.Bean.BaseInfoGetBean
import com.pelrorix.module_network.Bean.BaseInfoPutBean
import com.pelrorix.module_network.Bean.EyeInfoGetBean
import com.pelrorix.module_network.Bean.GeneticInfoGetBean
import com.pelrorix.module_network.Bean.GetCodeBean
import com.pelrorix.module_network.Bean.LoginBean
import com.pelrorix.module_network.Bean.UserPostBean
import com.pelrorix.module_network.Dao.BaseInfoPutDao
import com.pelrorix.module_network.Dao.UserPostDao
import com.pelrorix.module_network.NetworkMethods
import com.pelrorix.module_utils.CustomizeView.MultiplexItemView
import com.pelrorix.module_utils.base.BluetoothMsg
import com.pelrorix.module_utils.utils.MD5Util
import com.pelrorix.module_utils.utils.SPUtil
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import stubs.host.StartApp
import stubs.server.ServerStandIn
import java.io.File

/**
 * The settings jobs, each from the app's launcher: a user signed up at the server stand-in (with a profile and an
 * avatar, as sign-up leaves it) and saved on the phone as login leaves it; the app routes to the settings itself.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingJobsTest {
    private val phone = StartApp()
    private val email = "reader@mail.example"
    private lateinit var token: String
    private val context get() = RuntimeEnvironment.getApplication()

    private val bus = BusWatch()

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(bus)
        phone.tearDown()
    }

    @Test
    fun settingsHomeShowsNameAndAvatarFromServerAndOpensItsRows() {
        openSettings()
        phone.idle(1000)
        assertEquals("Ann Reader", text("user_name"))
        val avatar = (phone.find("user_img", 0) as android.widget.ImageView).drawable as BitmapDrawable
        assertEquals(Color.RED, avatar.bitmap.getPixel(100, 100))
        phone.step("tap reminder")
        assertEquals(context.getString(R.string.has_disconnect_device), ShadowToast.getTextOfLatestToast())
        phone.step("tap optical_data")
        assertTrue(phone.top() is OptometryDataActivity)
        phone.step("back")
        phone.step("tap person_setting")
        assertTrue(phone.top() is PersonSettingActivity)
    }

    @Test
    fun profileChangesAreSavedAtServerAndShownAgain() {
        openSettings()
        val before = call<BaseInfoGetBean> { NetworkMethods.BaseInfoGet(email, token, it) }.data.avatar
        for (step in listOf("tap person_setting", "tap person_setting_name", "type editText_name Ann Lee",
                "tap custom_alert_positive", "tap person_setting_sex", "tap action_sheet_item 0", "tap person_setting_area",
                "tap confirm_button", "tap person_setting_birthday", "tap custom_alert_positive",
                "picture stubs/steps/face.png", "tap person_setting_avatar", "tap action_sheet_item 1")) phone.step(step)
        val today = java.text.SimpleDateFormat("yyyy-MM-dd").format(java.util.Date())
        assertEquals(listOf("Ann Lee", "Male", "Taipei City", today), listOf("person_setting_name", "person_setting_sex",
                "person_setting_area", "person_setting_birthday").map { (phone.find(it, 0) as MultiplexItemView).textViewRight.text })
        val saved = call<BaseInfoGetBean> { NetworkMethods.BaseInfoGet(email, token, it) }.data
        assertEquals(listOf("Ann Lee", 0, "TW-TPE", today), listOf(saved.name, saved.sex, saved.city, saved.birthday))
        assertTrue(saved.avatar != before)
        phone.step("back")
        phone.idle(1000)
        assertEquals("Ann Lee", text("user_name"))
        val avatar = (phone.find("user_img", 0) as android.widget.ImageView).drawable as BitmapDrawable
        val shown = avatar.bitmap.getPixel(100, 100)
        val face = android.graphics.BitmapFactory.decodeFile("stubs/steps/face.png").getPixel(0, 0)
        for (shift in listOf(0, 8, 16)) assertEquals((face shr shift and 255).toFloat(), (shown shr shift and 255).toFloat(), 8f)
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
        for (key in listOf("USERNAME", "PASSWORD", "ADDRESS")) assertEquals("", SPUtil[context, key, "?"])
        assertTrue(BluetoothLeService.ACTION_TO_CHANGE_BLE_DEVICE in bus.actions)
    }

    @Test
    fun languageFromProfileBringsTheAppBackInItOnTheHomeOfTheGadgetType() {
        openSettings(type = 2)
        phone.step("tap person_setting")
        phone.step("tap language_setting")
        phone.step("tap traditional_setting")
        assertTrue(phone.top() is MainActivity)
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
        phone.step("type Pd 20000")
        phone.step("type Pn 1.234")
        phone.step("tap save")
        assertEquals("10000", text("Pd"))
        assertEquals("1.23", text("Pn"))
        val eye = call<EyeInfoGetBean> { NetworkMethods.eyeInfoGet(email, token, it) }.data
        assertEquals(listOf("-1.25", "62.0", "10000", "1.23"), listOf(eye.diopLeft, eye.pupil, eye.pd, eye.pn))
        assertEquals("-3.5", call<GeneticInfoGetBean> { NetworkMethods.geneticInfoGet(email, token, it) }.data.fathDiopRight)
        phone.step("back")
        phone.step("tap base_vision_data")
        assertEquals("-1.25", text("edit_eye_left"))
    }

    @Test
    fun scannedLinkOfTheAppsServiceOpensWithEmailAndToken() {
        openSettings()
        phone.step("tap person_setting")
        phone.step("picture stubs/steps/qr-service.png")
        phone.step("tap person_service")
        assertTrue(phone.top() is UserUseClauseWebActivity)
        assertEquals("https://service.pelrorix.com/member?email=$email&token=$token", url("user_web"))
    }

    // ---- the branches these screens rest on ----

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

    /** Signs a user up at the server as the app does, saves them as login does, starts the app and opens settings. */
    private fun openSettings(type: Int = 2, language: String = "US", profile: Boolean = true) {
        val server = ServerStandIn.start()
        val password = MD5Util.MD5("secret1")
        call<GetCodeBean> { NetworkMethods.CodeGet(email, 0, it) }
        val code = server.mailbox().toFile().readLines().last { "to=$email usage=register" in it }.substringAfter("code=")
        call<UserPostBean> { NetworkMethods.UserPost(UserPostDao(code, email, password), it) }
        token = call<LoginBean> { NetworkMethods.doLogin(email, password, "phone", "35", "android", it) }.data.token
        if (profile) putProfile()
        for ((key, value) in mapOf("HAS_FIRSTSTART" to false, "HAVE_ADD_MSG" to true, "HAS_FIRSTLOGIN" to false,
                "USERNAME" to email, "PASSWORD" to "secret1", "TOKEN" to token, "TYPE" to type, "LANGUAGE" to language))
            SPUtil.put(context, key, value)
        phone.start()
        EventBus.getDefault().register(bus)
        ARouter.getInstance().build("/setting/setting").navigation()
        phone.follow("open settings")
    }

    /** The profile sign-up fills in, with an avatar uploaded as it uploads one. */
    private fun putProfile() {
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
    private fun <T> call(send: (Observer<T>) -> Unit): T {
        var answer: T? = null
        var error: Throwable? = null
        send(object : Observer<T> {
            override fun onSubscribe(d: Disposable) {}
            override fun onNext(t: T) { answer = t }
            override fun onError(e: Throwable) { error = e }
            override fun onComplete() {}
        })
        for (i in 0..100) {
            answer?.let { return it }
            error?.let { throw it }
            phone.idle(100)
        }
        throw AssertionError("the server did not answer")
    }

    private fun text(id: String) = (phone.find(id, 0) as TextView).text.toString()

    private fun url(id: String) = shadowOf(phone.find(id, 0) as WebView).lastLoadedUrl

    /** What the app posts to the gadget's service on the bus. */
    class BusWatch {
        val actions = mutableListOf<String>()
        @Subscribe
        fun on(msg: BluetoothMsg) { actions += msg.action }
    }
}
