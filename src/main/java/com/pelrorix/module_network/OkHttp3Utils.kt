/*
 * Lazily builds and keeps two OkHttp clients that differ only in timeouts: 10 seconds per phase
 * for general calls and 2 seconds for update calls. Each client adds a "lang" header to every
 * request, "0" when language is exactly "US" and "1" for any other value. The interceptors read
 * the shared language field when each request is sent, not when the client is built, so a later
 * setLanguage call also changes requests on clients that already exist. isNetworkReachable
 * separately reports whether the device has an available active network.
 */
package com.pelrorix.module_network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.util.Log
import android.widget.Toast
import com.pelrorix.module_utils.base.BaseApplication
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Each getter below caches its own client.
 */
object OkHttp3Utils {
    /**
     * Null until okHttpClient is first read; after that the same instance is returned on every
     * read.
     */
    private var mOkHttpClient: OkHttpClient? = null
    /**
     * Null until updateClient is first read; kept apart from mOkHttpClient so the two timeout
     * settings never mix.
     */
    private var mUpdateClient: OkHttpClient? = null
    var language = "US"
    /**
     * Renamed for the JVM because the var's own generated setter already takes the JVM name
     * setLanguage; both write the same field.
     */
    @JvmName("updateLanguage") fun setLanguage(language: String) { this.language = language }
    val okHttpClient: OkHttpClient
        get() {

            if (mOkHttpClient == null) {
                // The lambda reads language on each request, so the header follows the current
                // value rather than the value when the client was built.
                val interceptor = Interceptor {
                    val newRequest: Request
                    val request = it.request()
                    val builder = request.newBuilder()
                    // The comparison is exact and case-sensitive: "US" gives lang 0, while "us" or
                    // "CN" give lang 1.
                    newRequest = if (language == "US") {
                        builder.addHeader("lang", "0").build()
                    } else {
                        builder.addHeader("lang", "1").build()
                    }
                    it.proceed(newRequest)
                }

                // Each limit applies to one phase (connect, write, read) separately; no overall
                // call timeout is set.
                mOkHttpClient = OkHttpClient.Builder()
                        .addInterceptor(interceptor)
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .writeTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(10, TimeUnit.SECONDS)
                        .build()

            }
            // The branch above assigns the field whenever it was null, so the !! holds here.
            return mOkHttpClient!!
        }
    val updateClient: OkHttpClient
        get() {
            // Its own client, so its 2 s timeouts hold whichever getter runs first.
            if (mUpdateClient == null) {
                val interceptor = Interceptor {
                    val newRequest: Request
                    val request = it.request()
                    val builder = request.newBuilder()
                    // Same mapping as the general client: "US" gives "0", anything else gives "1".
                    newRequest = if (language == "US") {
                        builder.addHeader("lang", "0").build()
                    } else {
                        builder.addHeader("lang", "1").build()
                    }
                    it.proceed(newRequest)
                }

                mUpdateClient = OkHttpClient.Builder()
                        .addInterceptor(interceptor)
                        .connectTimeout(2, TimeUnit.SECONDS)
                        .writeTimeout(2, TimeUnit.SECONDS)
                        .readTimeout(2, TimeUnit.SECONDS)
                        .build()

            }
            return mUpdateClient!!
        }

    /**
     * The Boolean? type never carries null here; the result is false when there is no active
     * network.
     */
    fun isNetworkReachable(context: Context): Boolean? {
        var result = false
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val currentNetworkInfo: NetworkInfo? = cm.activeNetworkInfo
        if (currentNetworkInfo != null) {
            // Reports the active network's isAvailable flag; with no active network, result keeps
            // its false default.
            result = currentNetworkInfo.isAvailable
        }
        return result
    }

    private class MyInterceptor : Interceptor {

        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            var request = chain.request()
            Log.i("okHttp", request.tag().toString() + "---------" + request.body()!!.contentType()!!.toString() + "-----" + request.headers().toString())
            val networkReachable = isNetworkReachable(BaseApplication.getInstance().applicationContext)
            if (!networkReachable!!) {
                Toast.makeText(BaseApplication.getInstance().applicationContext,"暂无网络",Toast.LENGTH_SHORT).show()
                //无网络时强制使用缓存
                request = request.newBuilder()
                        .cacheControl(CacheControl.FORCE_CACHE)
                        .build()
            }
            var response = chain.proceed(request)

            if (isNetworkReachable(BaseApplication.getInstance().applicationContext)!!) {
                val maxAge = 60 * 60
                response = response.newBuilder()
                        .removeHeader("Pragma")
                        .header("Cache-Control", "public, max-age=$maxAge")
                        .build()
            } else {
                val maxAge = 4 * 7 * 24 * 60 * 60
                response = response.newBuilder()
                        .removeHeader("Pragma")
                        .header("Cache-Control", "public, only-if-cached, max-stale=$maxAge")
                        .build()
            }
            return response
        }
    }
}
