/*
 * Shows a titled web page chosen by the launching intent's "key" extra: the terms-of-use page, the
 * privacy page, or a URL passed in the "url" extra. initView picks the address and the title, then
 * initWebView sets JavaScript, the layout algorithm, clients and zoom on the same WebView. A page
 * that closes its window also closes the activity.
 */
package com.pelrorix.module_setting

import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import base.BaseActivity

class UserUseClauseWebActivity : BaseActivity() {

    /**
     * These values are compared with the "key" extra; a missing extra gives ERR, which matches no
     * branch, so nothing loads and the title keeps its layout text.
     */
    private val USE_ITEM = 1
    private val SECRET_ITEM = 2
    private val ERR = 0
    private val ZXING_RESULT_ACTIVITY = 4

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_use_clause_web)
        initView()
        initWebView()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.user_use_back).setOnClickListener { this@UserUseClauseWebActivity.finish() }

        when(intent.getIntExtra("key", ERR)) {
            USE_ITEM -> {
                // A getLanguage() of "US" picks the lang=0 page; any other value picks lang=1.
                if (getLanguage() == "US") findViewById<WebView>(R.id.user_web).loadUrl("http://www.appvendor.example:8080/pro_i18n/use.html?lang=0")
                else findViewById<WebView>(R.id.user_web).loadUrl("http://www.appvendor.example:8080/pro_i18n/use.html?lang=1")
                findViewById<TextView>(R.id.user_use_title).setText(getString(R.string.about_pelrorix_use_item))
            }
            SECRET_ITEM -> {
                if (getLanguage() == "US") findViewById<WebView>(R.id.user_web).loadUrl("http://www.appvendor.example:8080/pro_i18n/privacyTerms.html?lang=0")
                else findViewById<WebView>(R.id.user_web).loadUrl("http://www.appvendor.example:8080/pro_i18n/privacyTerms.html?lang=1")
                findViewById<TextView>(R.id.user_use_title).setText(getString(R.string.about_pelrorix_secret_item))
            }
            ZXING_RESULT_ACTIVITY -> {
                val url = intent.getStringExtra("url")
                // A null url yields a null scheme, which equals neither string, so only http and
                // https addresses load and the title is still cleared.
                val scheme = if (url != null) Uri.parse(url).scheme else null
                if (scheme.equals("http", true) || scheme.equals("https", true)) {
                    findViewById<WebView>(R.id.user_web).loadUrl(url)
                }
                findViewById<TextView>(R.id.user_use_title).setText("")
            }
        }

    }

    private fun initWebView() {
        val settings = findViewById<WebView>(R.id.user_web).settings
        settings.javaScriptEnabled = true
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN

        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        findViewById<WebView>(R.id.user_web).webViewClient = WebViewClient()

        findViewById<WebView>(R.id.user_web).webChromeClient = object : WebChromeClient() {
            // When a page closes its window, the whole activity finishes.
            override fun onCloseWindow(window: WebView?) {
                super.onCloseWindow(window)
                finish()
            }
        }

        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        // Only low, medium and high densities get a zoom level; all other densities keep the
        // WebView default.
        when (metrics.densityDpi) {
            DisplayMetrics.DENSITY_LOW -> settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE)
            DisplayMetrics.DENSITY_MEDIUM -> settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM)
            DisplayMetrics.DENSITY_HIGH -> settings.setDefaultZoom(WebSettings.ZoomDensity.FAR)
            else -> {
            }
        }
    }

}
