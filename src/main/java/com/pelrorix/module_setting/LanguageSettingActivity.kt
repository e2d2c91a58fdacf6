/*
 * Lets the user pick between two languages and stores the choice under LANGUAGE as US or TW. It
 * then navigates on with fresh set to true. Each option row updates the check marks, saves its
 * code, and routes either to login or to the home screen chosen from TYPE.
 */
package com.pelrorix.module_setting

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import base.BaseActivity

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.pelrorix.module_utils.utils.SPUtil

@Route(path = "/setting/language")
class LanguageSettingActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_language_setting)
        initView()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.language_back).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                finish()
            }
        })
        // A type of 0 routes back to /login/login after a choice. Any other value, including the
        // default 1 when the extra is absent, routes to the home of the stored TYPE: /main/mainp1
        // for 1, otherwise /main/main.
        var type = intent.getIntExtra("type", 1)
        // TYPE defaults to 2 when unset, which picks /main/main. home is fixed once when the
        // screen opens, so the click handlers use the TYPE that was stored at that time.
        val home = if (SPUtil.get(this, "TYPE", 2) == 1) "/main/mainp1" else "/main/main"
        // Any stored value other than TW, including an unset one, shows the English mark.
        if (getLanguage() == "TW") {
            findViewById<ImageView>(R.id.english_hook).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.traditional_hook).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.traditional_hook).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.english_hook).visibility = View.VISIBLE
        }
        findViewById<RelativeLayout>(R.id.english_setting).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                findViewById<ImageView>(R.id.traditional_hook).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.english_hook).visibility = View.VISIBLE
                // The code is saved before navigation starts, and this activity is not finished
                // here.
                SPUtil.put(this@LanguageSettingActivity, "LANGUAGE", "US")
                if (type == 0) {
                    ARouter.getInstance().build("/login/login").withBoolean("fresh", true).navigation()
                } else {
                    ARouter.getInstance().build(home).withBoolean("fresh", true).navigation()
                }
            }
        })
        findViewById<RelativeLayout>(R.id.traditional_setting).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                findViewById<ImageView>(R.id.english_hook).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.traditional_hook).visibility = View.VISIBLE
                // Mirrors the English handler with TW. The stored code must match the TW compared
                // against getLanguage at open, or the marks will not reflect this choice.
                SPUtil.put(this@LanguageSettingActivity, "LANGUAGE", "TW")
                if (type == 0) {
                    ARouter.getInstance().build("/login/login").withBoolean("fresh", true).navigation()
                } else {
                    ARouter.getInstance().build(home).withBoolean("fresh", true).navigation()
                }
            }
        })
    }
}
