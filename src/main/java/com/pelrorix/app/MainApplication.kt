/*
 * Application startup that runs the base setup first. It then initializes ARouter, which serves
 * routes such as the login path, starts BluetoothLeService and initializes ZXingLibrary's display
 * settings.
 */
package com.pelrorix.app

import android.content.Intent

import com.alibaba.android.arouter.launcher.ARouter
import com.pelrorix.module_ble.BluetoothLeService
import com.pelrorix.module_utils.base.BaseApplication
import com.uuzuche.lib_zxing.activity.ZXingLibrary

class MainApplication : BaseApplication() {
    override fun onCreate() {
        super.onCreate()
        ARouter.init(this)

        startService(Intent(this, BluetoothLeService::class.java))
        ZXingLibrary.initDisplayOpinion(this)
    }
}
