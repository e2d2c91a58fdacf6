/*
 * Reads the installed app's version name and downloads an update APK through the system
 * DownloadManager. downloadApk enqueues the download and registers a one-shot receiver on the
 * application context for ACTION_DOWNLOAD_COMPLETE. When the broadcast carries this download's id,
 * the receiver unregisters itself and opens the package installer on the file DownloadManager
 * reports.
 */
package com.pelrorix.module_utils.utils

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment

/**
 * App version and APK download through the system DownloadManager.
 */
object UpdateAppUtils {

    /** versionName of the installed app, "" if it cannot be read. */
    @JvmStatic
    fun getAppVersionName(context: Context): String {
        return try {
            // Two cases give "": a NameNotFoundException, and a null versionName.
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }

    /**
     * Downloads link to Downloads/<fileName>.apk with a notification showing title and
     * description, then opens the installer. A link that is not http(s) is ignored.
     */
    @JvmStatic
    fun downloadApk(context: Context, link: String, description: String, title: String, fileName: String) {
        val uri = Uri.parse(link)
        // A link with no scheme gives a null scheme, which fails both checks, so nothing is
        // enqueued.
        if (uri.scheme != "http" && uri.scheme != "https") {
            return
        }
        val request = DownloadManager.Request(uri)
        request.setTitle(title)
        request.setDescription(description)
        request.setMimeType("application/vnd.android.package-archive")
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        // ".apk" is appended here, so callers pass the name without it. For example, fileName
        // "app" is saved as Downloads/app.apk.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "$fileName.apk")
        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val downloadId = manager.enqueue(request)
        // The receiver is registered on the application context, so the completion broadcast still
        // reaches it after the calling screen has closed.
        val appContext = context.applicationContext
        appContext.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, intent: Intent) {
                // This broadcast fires for every download the manager completes, so other ids are
                // skipped. A broadcast with no id extra reads as -1.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
                    return
                }
                // The receiver unregisters before the null check, so it acts at most once for this
                // id, even when no file URI comes back.
                appContext.unregisterReceiver(this)
                val apk = manager.getUriForDownloadedFile(downloadId) ?: return
                val install = Intent(Intent.ACTION_VIEW)
                install.setDataAndType(apk, "application/vnd.android.package-archive")
                // NEW_TASK lets an activity start from a non-activity context. The read grant lets
                // the installer open the downloaded content URI.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                appContext.startActivity(install)
            }
        }, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
    }
}
