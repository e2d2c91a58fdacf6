/*
 * Base activity that applies a UI locale before the framework's onCreate runs. The locale comes
 * from the saved LANGUAGE preference, or from the device language when nothing is saved, and is
 * written back and passed to OkHttp3Utils. Each instance is registered with ActivityCollector in
 * onCreate and removed in onDestroy. Subclasses get helpers to check connectivity and to start
 * activities, optionally clearing the task. A main-thread EventBus subscriber answers a
 * BluetoothMsg with action ACTION_TOKEN_NOUSE by showing at most one token-expired dialog at a
 * time; its button blanks the stored PASSWORD, TOKEN and ADDRESS and routes to the login screen.
 */
package base

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.alibaba.android.arouter.launcher.ARouter
import com.pelrorix.module_network.OkHttp3Utils
import com.pelrorix.module_utils.CustomizeView.CustomDialog
import com.pelrorix.module_utils.R
import com.pelrorix.module_utils.base.ActivityCollector
import com.pelrorix.module_utils.base.BluetoothMsg
import com.pelrorix.module_utils.utils.SPUtil

import java.util.Locale

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * activity的基类
 */
open class BaseActivity : AppCompatActivity() {
    /**
     * Kept in a field so a later expiry event can check whether the earlier dialog is still
     * showing; it stays uninitialized until the first expiry event.
     */
    lateinit var tokenOverDialog: Dialog//Token过期
    /**
     * Assigned only in initLocaleLanguage, always to TW or US; reading it before that runs throws
     * because it is lateinit.
     */
    open lateinit var language: String//切换后的语言
    @JvmName("languageValue") fun getLanguage(): String = language

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so the configuration is already updated when the framework
        // creates this activity.
        initLocaleLanguage()
        supportActionBar!!.hide()
        super.onCreate(savedInstanceState)
        ActivityCollector.addActivity(this)
    }

    /**
     * 获取手机语言,并进行保存
     * */
    open fun initLocaleLanguage() {
        val resources = resources
        val configuration = resources.configuration
        val locale = resources.configuration.locale
        // The saved value wins over the device language. For example, no saved value with device
        // language zh gives TW, while a saved US or a device language of fr gives US. Each branch
        // writes its result back, so the first run stores the choice.
        if (SPUtil.get(this@BaseActivity, "LANGUAGE",
                        locale.language).toString() == "zh") {//中文时默认台湾语言
            language = "TW"
            configuration.locale = Locale.TAIWAN
            SPUtil.put(this@BaseActivity, "LANGUAGE", "TW")
        } else if (SPUtil.get(this@BaseActivity, "LANGUAGE",
                        locale.language).toString() == "TW") {
            language = "TW"
            configuration.locale = Locale.TAIWAN
            SPUtil.put(this@BaseActivity, "LANGUAGE", "TW")
        } else {
            language = "US"
            configuration.locale = Locale.US
            SPUtil.put(this@BaseActivity, "LANGUAGE", "US")
        }
        //设置请求时带上请求的语言
        OkHttp3Utils.setLanguage(language)
        // Applies the changed locale to this activity's resources, so later resource lookups use
        // it.
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }

    //检测网
    open fun isOpenNetwork(): Boolean {
        var isOpen = false
        val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the result stays false; otherwise it is that network's
        // isAvailable flag.
        if (manager.activeNetworkInfo != null) {
            isOpen = manager.activeNetworkInfo.isAvailable
        }
        return isOpen

    }

    //跳转界面
    fun intent2Activity(trgActivity: Class<out Activity>) {
        startActivity(Intent(baseContext, trgActivity))
    }

    //跳转界面设置启动模式
    fun intent2Activity(trgActivity: Class<out Activity>, flag: Int) {
        val intent:Intent = Intent(baseContext, trgActivity)
        intent.flags = flag
        startActivity(intent)
    }

    //跳转界面  并且清空所有正在运行的界面
    fun intent2ActivityClear(trgActivity: Class<out Activity>) {
        val intent = Intent(baseContext, trgActivity)
        // Together these flags start the target in a new task that replaces the existing one, and
        // finish() also ends this activity.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finish()
    }

    override fun onDestroy() {
        ActivityCollector.removeActivity(this)
        super.onDestroy()
    }

    //判断token是否过期
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun getTokenEvent(event: BluetoothMsg) {
        when (event.action) {
            "ACTION_TOKEN_NOUSE" -> {
                ToastTokenOverdue()
            }
        }
    }

    /**
     * token过期弹窗
     */
    fun ToastTokenOverdue() {
        //已有过期弹窗在显示时不再重复弹出
        if (::tokenOverDialog.isInitialized && tokenOverDialog.isShowing) {
            return
        }
        val builder: CustomDialog.Builder = CustomDialog.Builder(this)
        builder.setMessage(R.string.token_failure)
        builder.setTitle(R.string.token_overdue_title)
        builder.setPositiveButton(R.string.token_overdue_btn, DialogInterface.OnClickListener { dialog, which ->
            SPUtil.put(this@BaseActivity, "PASSWORD", "")
            SPUtil.put(this@BaseActivity, "TOKEN", "")
            SPUtil.put(this@BaseActivity, "ADDRESS", "")
            dialog.cancel()
            ARouter.getInstance().build("/login/login").withString("key","logout").navigation()
        })
        tokenOverDialog = builder.create()
        if (!tokenOverDialog.isShowing) {
            tokenOverDialog.show()
        }
    }

}
