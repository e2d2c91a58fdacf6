/*
 * Drives the app's own NetworkMethods against ServerStandIn, which is started before each test and
 * stopped after it. Every call goes through await, which turns observer callbacks into a returned
 * value. The main test chains the calls in the order the server needs them: mailed code, sign-up,
 * login token, data post, then the home view of that post.
 */
package com.pelrorix.module_network

import android.os.Looper
import android.util.Base64
import com.pelrorix.module_network.Bean.EnvPostBean
import com.pelrorix.module_network.Bean.GetCodeBean
import com.pelrorix.module_network.Bean.HomeDataGetBean
import com.pelrorix.module_network.Bean.LoginBean
import com.pelrorix.module_network.Bean.UserPostBean
import com.pelrorix.module_network.Dao.EnvPostDao
import com.pelrorix.module_network.Dao.UserPostDao
import com.pelrorix.module_utils.utils.MD5Util
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.Record
import stubs.server.ServerStandIn
import java.io.File
import java.util.TimeZone

/** The app's own NetworkMethods against the server stand-in: register, log in, one computed view. */
@RunWith(RobolectricTestRunner::class)
class NetworkMethodsTest {
    private val email = "reader@example.org"

    @Before
    fun startServer() {
        ServerStandIn.start()
    }

    @After
    fun stopServer() {
        ServerStandIn.stop()
    }

    /** Calls [request] with an observer and runs the main looper until its reply arrives. */
    private fun <T> await(request: (Observer<T>) -> Unit): T {
        var reply: T? = null
        var error: Throwable? = null
        request(object : Observer<T> {
            override fun onSubscribe(d: Disposable) {}
            override fun onNext(t: T) { reply = t }
            override fun onError(e: Throwable) { error = e }
            override fun onComplete() {}
        })
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (reply != null || error != null) break
            Thread.sleep(25)
        }
        error?.let { throw it }
        return reply!!
    }

    /**
     * Takes the last code=digits match in the file named by the stubs.server.mailbox property, so
     * the newest mail wins when several codes were sent; with no match, last() throws.
     */
    private fun mailedCode(): String =
            Regex("code=(\\d+)").findAll(File(System.getProperty("stubs.server.mailbox")).readText()).last().groupValues[1]

    @Test
    fun registerLoginAndHomeViewFromPostedRecord() {
        assertEquals(0, await<GetCodeBean> { NetworkMethods.CodeGet(email, 0, it) }.ret)
        val password = MD5Util.MD5("secret1")
        assertEquals(0, await<UserPostBean> { NetworkMethods.UserPost(UserPostDao(mailedCode(), email, password), it) }.ret)

        // A wrong password must fail with a nonzero ret and a non-empty message before the right
        // one is tried.
        val wrong = await<LoginBean> { NetworkMethods.doLogin(email, MD5Util.MD5("secret2"), "rom", "35", "android", it) }
        assertTrue(wrong.ret != 0 && wrong.msg.isNotEmpty())
        val token = await<LoginBean> { NetworkMethods.doLogin(email, password, "rom", "35", "android", it) }.data.token

        // An hour of reading at 25 cm in dim light, as the gadget records it and the app posts it.
        val start = System.currentTimeMillis() / 1000 - 2 * 3600
        val samples = (0 until 60).map { Record.Sample(250, 120, 3, Record.WORN or Record.READING) }
        val data = Base64.encodeToString(Record(start, samples).encode(), Base64.DEFAULT)
        // rawOffset is in milliseconds and leaves out daylight saving; integer division keeps
        // whole hours, e.g. 28800000 gives 8 and a half-hour zone of 19800000 gives 5.
        val zone = TimeZone.getDefault().rawOffset / 3600000
        assertEquals(0, await<EnvPostBean> { NetworkMethods.DataPost(email, token, EnvPostDao(start, data, "6", "2", zone), it) }.ret)

        val home = await<HomeDataGetBean> { NetworkMethods.HomeDataGet(email, start, token, it) }
        assertEquals(0, home.ret)
        assertEquals(1, home.data.overview)
        assertTrue(home.data.problemList!!.any { it.mode == 1001 })
        // The same day asked with a token the server never issued must be refused with ret 100003
        // instead of data.
        assertEquals(100003, await<HomeDataGetBean> { NetworkMethods.HomeDataGet(email, start, "stale", it) }.ret)
    }

    @Test
    fun updateClientKeepsItsTwoSecondTimeoutsAfterTheMainClient() {
        // Builds the main client first, so the check below fails if creating it changes
        // updateClient's read timeout.
        OkHttp3Utils.okHttpClient
        assertEquals(2000, OkHttp3Utils.updateClient.readTimeoutMillis())
    }
}
