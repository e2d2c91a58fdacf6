/*
 * Update screen plus the startup router shared with StartActivity. The screen shows the saved
 * description, shows the cancel button only when the saved flag is 2, and hands the saved link and
 * description to UpdateAppUtils.downloadApk. The companion login method picks the next screen from
 * SPUtil values in a fixed order: the guide route on first start, RegisterInfoActivity while basic
 * info has not been added, LoginActivity when the stored username or password is empty, and
 * otherwise one of two main-module ARouter routes depending on whether an ADDRESS is stored.
 */
package com.pelrorix.module_login

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import base.BaseActivity

import com.alibaba.android.arouter.launcher.ARouter
import com.pelrorix.module_utils.utils.SPUtil
import com.pelrorix.module_utils.utils.UpdateAppUtils

import kotlinx.android.synthetic.main.activity_update_app.*

/**
 * 版本更新界面
 */
class UpdateAppActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_app)
        // The default 0 keeps cancel hidden when no flag was saved for this version name; only the
        // value 2 shows it.
        if (SPUtil.get(this, getAppVersionName(this), 0) == 2) {
            update_cancel.visibility = View.VISIBLE
        }
        update_description.text = SPUtil.get(this, "APP_DESCRIPTION", "") as String
        initView()
    }

    private fun initView() {
        update_app.setOnClickListener {
            // The network check only chooses between a toast and showing the tips view;
            // downloadApk is called in both cases with the saved link and description.
            if (!isOpenNetwork()) {
                Toast.makeText(this@UpdateAppActivity, getString(R.string.no_network_top), Toast.LENGTH_SHORT).show()
            } else {
                tips.visibility = View.VISIBLE
            }
            val link = SPUtil.get(this@UpdateAppActivity, "SERVER_APP_LINK", "") as String
            val description = SPUtil.get(this, "APP_DESCRIPTION", "") as String
            UpdateAppUtils.downloadApk(this@UpdateAppActivity, link, description, "示例应用", "sample_ap")
        }
        update_cancel.setOnClickListener {
            login(this)
        }
    }

    companion object {
        //按启动状态跳转（启动页与取消更新共用），isFinishing 避免重复跳转
        fun login(activity: BaseActivity) { with(activity) {
        val haveFirstStart = SPUtil.get(activity, "HAS_FIRSTSTART", true) as Boolean//判断是否为初次启动，若是则进入引导页
        val userName = SPUtil.get(activity, "USERNAME", "") as String
        val password = SPUtil.get(activity, "PASSWORD", "") as String

        if (haveFirstStart) {//首次运行程序
            ARouter.getInstance().build("/guide/firstInApp").navigation()
            finish()
        } else {
            val haveAddMsg = SPUtil.get(activity, "HAVE_ADD_MSG", false) as Boolean//是否添加基本信息
            if (!haveAddMsg) {
                intent2Activity(RegisterInfoActivity::class.java)//跳转到信息填写界面，关闭本界面
                finish()
                return
            }
            if (userName == "" || password == "") {
                intent2Activity(LoginActivity::class.java)
                finish()
            } else {
                // A stored ADDRESS leads to the wait_connect route, otherwise to switchDevice; the
                // isFinishing checks stop a second navigation once the calling activity is already
                // finishing.
                if (SPUtil.get(activity, "ADDRESS", "") != ""&&!isFinishing) {
                    ARouter.getInstance().build("/main/wait_connect").navigation()
                    finish()
                }else{
                    if (!isFinishing){
                        ARouter.getInstance().build("/main/switchDevice").navigation()
                        finish()
                    }
                }
                finish()
            }
        }

    }
    }
    }

    /**
     * 获取版本名称
     * @param context Context
     * @return String
     */
    fun getAppVersionName(context: Context): String {
        // Returns the package versionName, or an empty string when it is null or empty; an
        // exception from the package lookup is caught and the starting empty value is returned,
        // and versionCode is only logged.
        var versionName: String? = ""
        try {
            val packageManager = context.packageManager
            val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
            versionName = packageInfo.versionName
            val versionCode = packageInfo.versionCode
            if (versionName.isNullOrEmpty()) {
                return ""
            }
            Log.e("version", "$versionName====$versionCode")
        } catch (e: Exception) {
        }

        return versionName!!
    }


}
