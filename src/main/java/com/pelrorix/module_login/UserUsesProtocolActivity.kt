/*
 * Shows the user agreement page in a WebView with JavaScript on and a single-column layout. The
 * toolbar back icon and a window close requested by the page both finish the activity. The default
 * zoom depends on screen density, and the lang query parameter is 0 when getLanguage returns "US"
 * and 1 otherwise.
 */
package com.pelrorix.module_login

import android.os.Bundle
import android.util.DisplayMetrics
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import base.BaseActivity

import kotlinx.android.synthetic.main.activity_user_uses_protocol.*

class UserUsesProtocolActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_uses_protocol)
        toolbar_user_use.setNavigationIcon(R.mipmap.back)
        toolbar_user_use.setNavigationOnClickListener { finish() }
        
        initWebView()
    }

    private fun initWebView() {
        val webSettings = webView_user_use.settings
        webSettings.javaScriptEnabled = true//设置支持javascript脚本
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN//单列布局

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing links
        // to an outside browser.
        webView_user_use.webViewClient = WebViewClient()
        webView_user_use.webChromeClient = object : WebChromeClient() {
            override fun onCloseWindow(window: WebView?) {
                super.onCloseWindow(window)
                finish()
            }
        }
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        // High, medium and low densities map to FAR, MEDIUM and CLOSE zoom; any other density
        // keeps the WebView default zoom.
        when (metrics.densityDpi) {
            DisplayMetrics.DENSITY_HIGH -> webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR)
            DisplayMetrics.DENSITY_MEDIUM -> webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM)
            DisplayMetrics.DENSITY_LOW -> webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE)
        }
        if (getLanguage()=="US"){
            webView_user_use.loadUrl("http://www.sample-vendor.example:8080/pro_i18n/use.html?lang=0")
        }else{
            webView_user_use.loadUrl("http://www.sample-vendor.example:8080/pro_i18n/use.html?lang=1")
        }
    }
}
