package com.pelrorix.module_ble

import com.pelrorix.module_main.p1.MainP1Activity
import com.pelrorix.module_main.p2.MainActivity
import com.pelrorix.module_utils.utils.SPUtil
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import stubs.host.Accounts
import stubs.host.Preset
import stubs.host.StartApp

const val EMAIL = "parent@example.com"
const val PASSWORD = "secret12"
const val MAC = "D0:B5:C2:90:7E:21"

/**
 * Before start: a phone where the user has an account, has logged in and seen the guides before, and (with
 * [mac]) bound a gadget of [type], as the bind job leaves it.
 */
fun StartApp.usedBefore(mac: String? = null, type: Int = 2) {
    step("account $EMAIL $PASSWORD")
    val app = RuntimeEnvironment.getApplication()
    val saved = mutableMapOf<String, Any>("HAS_FIRSTSTART" to false, "HAVE_ADD_MSG" to true, "HAS_FIRSTLOGIN" to false,
            "HAS_FIRSTMAIN" to false, "USERNAME" to EMAIL, "PASSWORD" to PASSWORD,
            "TOKEN" to Accounts.token(this, EMAIL, PASSWORD))
    if (mac != null) {
        saved += mapOf("ADDRESS" to mac, "TYPE" to type, "FIRMWARE_VERSION" to if (type == 2) 6 else 10, "TAG_ZHIJIAN" to 10)
    }
    saved.forEach { (key, value) -> SPUtil.put(app, key, value) }
}

/** Lets the app run (up to 20 s) until [ready] holds. */
fun StartApp.until(ready: () -> Boolean) {
    for (i in 0 until 40) if (!runCatching(ready).getOrDefault(false)) step("wait 0.5")
}

/**
 * A phone in use with a gadget of [type] ("p2" or "p1": stubs.host.Preset), [before] done on it; the launcher
 * reconnects the gadget and opens the home of its type, loaded.
 */
fun StartApp.home(type: String, before: () -> Unit = {}) {
    if (type == "p1") System.setProperty("stubs.gadget.name", "Pelrorix")
    Preset.apply(type)
    before()
    start()
    val home = if (type == "p1") MainP1Activity::class.java else MainActivity::class.java
    until { top().javaClass == home && ShadowDialog.getLatestDialog()?.isShowing != true }
}
