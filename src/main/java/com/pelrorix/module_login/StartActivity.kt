/*
 * Launch screen that makes sure the camera, storage and coarse location permissions have been
 * asked for, then asks the server whether this version needs an update before routing on. The
 * update check runs either at once or from the permission result callback. When the server reports
 * a nonzero flag, the flag, description and link are saved in SPUtil for UpdateAppActivity;
 * otherwise, and on any request error, UpdateAppActivity.login picks the next screen.
 */
package com.pelrorix.module_login

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

import base.BaseActivity

import com.pelrorix.module_network.Bean.UpdateInfoBean
import com.pelrorix.module_network.NetworkMethods
import com.pelrorix.module_utils.utils.SPUtil
import com.pelrorix.module_utils.utils.UpdateAppUtils

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

// 权限请求码
private val HASPERMISSION = 10000

/**
 * 启动页：申请权限，检查版本更新，再按登录状态跳转
 */
class StartActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The filter keeps only permissions not yet granted, so the system dialog asks only for
        // those; when all four are already granted, the update check starts at once.
        val denied = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION)
                .filter { ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED }
        if (denied.isEmpty()) {
            checkUpdate()
        } else {
            ActivityCompat.requestPermissions(this, denied.toTypedArray(), HASPERMISSION)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The update check runs for this request code whichever permissions the user granted or
        // denied.
        if (requestCode == HASPERMISSION) {
            checkUpdate()
        }
    }

    //检查版本更新：有更新时保存更新信息并进入更新界面，否则按登录状态跳转
    private fun checkUpdate() {
        val versionName = UpdateAppUtils.getAppVersionName(this)
        NetworkMethods.UpdateInfo(versionName, "android", object : Observer<UpdateInfoBean> {
            override fun onSubscribe(d: Disposable) {}

            override fun onNext(bean: UpdateInfoBean) {
                val data = bean.data
                if (bean.ret == 0 && data != null && data.flag != 0) {
                    // The flag is keyed by the version name string; UpdateAppActivity reads it
                    // under its own version name lookup and shows the cancel button when it equals
                    // 2.
                    SPUtil.put(this@StartActivity, versionName, data.flag)
                    SPUtil.put(this@StartActivity, "APP_DESCRIPTION", data.description ?: "")
                    SPUtil.put(this@StartActivity, "SERVER_APP_LINK", data.link ?: "")
                    intent2Activity(UpdateAppActivity::class.java)
                    finish()
                } else {
                    UpdateAppActivity.login(this@StartActivity)
                }
            }

            // A failed request does not block startup: routing goes on as if no update were found.
            override fun onError(e: Throwable) {
                UpdateAppActivity.login(this@StartActivity)
            }

            override fun onComplete() {}
        })
    }
}
