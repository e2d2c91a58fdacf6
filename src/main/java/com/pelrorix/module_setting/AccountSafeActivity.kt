/*
 * Account screen that shows the stored USERNAME, opens the find-password route, and logs out.
 * Logout blanks the stored credentials and address, posts a Bluetooth device-change message on the
 * default EventBus, and then routes to the login screen with "key" set to "logout".
 */
package com.pelrorix.module_setting

import android.os.Bundle
import base.BaseActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.pelrorix.module_ble.BluetoothLeService
import com.pelrorix.module_utils.base.BluetoothMsg
import com.pelrorix.module_utils.utils.SPUtil
import kotlinx.android.synthetic.main.activity_account_safe.*
import org.greenrobot.eventbus.EventBus

class AccountSafeActivity : BaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_safe)
        initView()
    }

    private fun initView() {
        account_safe_back.setOnClickListener {
            finish()
        }
        // The cast throws if the stored USERNAME value is not a String.
        tv_right.text = SPUtil.get(this, "USERNAME", "") as String

        change_password.setOnClickListener {
            ARouter.getInstance().build("/login/findPassword").navigation()
        }
        exit_account.setOnClickListener {
            // Logout overwrites the three keys with empty strings instead of removing them.
            SPUtil.put(this, "USERNAME", "")
            SPUtil.put(this, "PASSWORD", "")
            SPUtil.put(this, "ADDRESS", "")
            // Posted before navigating, so subscribers get the device-change message before the
            // login screen opens.
            EventBus.getDefault().post(BluetoothMsg(BluetoothLeService.ACTION_TO_CHANGE_BLE_DEVICE))
            ARouter.getInstance().build("/login/login")
                    .withString("key", "logout")
                    .navigation()
        }

    }
}
