/*
 * Shows a fixed help page in a WebView with JavaScript enabled and a WebChromeClient attached. A
 * back icon closes the screen.
 */
package com.pelrorix.module_setting

import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageView

import base.BaseActivity

class CommonProblemActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common_problem)
        initView()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.common_problem_back).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                finish()
            }
        })
        findViewById<WebView>(R.id.web_view).loadUrl("http://www.help.example:8080/pro_i18n/QA.html")
        findViewById<WebView>(R.id.web_view).webChromeClient = WebChromeClient()
        findViewById<WebView>(R.id.web_view).settings.javaScriptEnabled = true
    }
}
