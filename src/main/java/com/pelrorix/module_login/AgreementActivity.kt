/*
 * Displays the usage agreement in a WebView and routes the user by their choice: agreeing opens
 * RegisterActivity and closes this screen, and declining just closes it. initWeb runs before
 * initView, so the settings and clients are in place before the page load starts.
 */
package com.pelrorix.module_login

import android.os.Bundle
import android.util.DisplayMetrics
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import base.BaseActivity

import kotlinx.android.synthetic.main.activity_agreement.*

class AgreementActivity : BaseActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agreement)
        initWeb()
        initView()
    }

    private fun initWeb(){
        val webSettings = web_agreement.settings
        webSettings.javaScriptEnabled = true
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN

        web_agreement.webViewClient = WebViewClient()
        web_agreement.webChromeClient = object : WebChromeClient() {
            override fun onCloseWindow(window: WebView?) {
                super.onCloseWindow(window)
                // When the page asks to close its window, the whole activity finishes.
                finish()
            }
        }

        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        // Only low, medium and high density screens get a zoom setting. Any other density keeps
        // the WebView default.
        when(metrics.densityDpi){
            DisplayMetrics.DENSITY_LOW -> webSettings.defaultZoom = WebSettings.ZoomDensity.CLOSE
            DisplayMetrics.DENSITY_MEDIUM -> webSettings.defaultZoom = WebSettings.ZoomDensity.MEDIUM
            DisplayMetrics.DENSITY_HIGH -> webSettings.defaultZoom = WebSettings.ZoomDensity.FAR
        }
    }

    private fun initView(){
        // getLanguage comes from BaseActivity. Only the value "US" loads lang=0, and every other
        // value loads lang=1.
        if(getLanguage() == "US") {
            web_agreement.loadUrl("http://www.app.example:8080/pro_i18n/use.html?lang=0")
        }else{
            web_agreement.loadUrl("http://www.app.example:8080/pro_i18n/use.html?lang=1")
        }
        agree.setOnClickListener {
            intent2Activity(RegisterActivity::class.java)
            finish()
        }
        dis_agree.setOnClickListener { finish() }
    }
}
