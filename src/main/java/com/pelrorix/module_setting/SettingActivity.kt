/*
 * Shows the signed-in user's name and avatar with links to other setting screens, and can unbind
 * the device through a network call. Each onResume fetches base info using the cached USERNAME and
 * TOKEN, stores the profile fields in SPUtil and fills the name and avatar views. The avatar
 * bitmap is loaded on a worker thread and posted back to the UI thread. initView wires all click
 * handlers once, from onCreate; the switch-setting item asks for confirmation before calling
 * unbindDevice. The shared customProgressDialog and handle let unbindDevice's callbacks dismiss
 * the progress dialog and close the activity after fixed delays.
 */
package com.pelrorix.module_setting

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import base.BaseActivity
import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.pelrorix.module_ble.BluetoothLeService
import com.pelrorix.module_network.Bean.BaseInfoGetBean
import com.pelrorix.module_network.Bean.FwBindInfoPutBean
import com.pelrorix.module_network.Dao.FwBindInfoDao
import com.pelrorix.module_network.NetworkMethods
import com.pelrorix.module_utils.CustomizeView.CustomDialog
import com.pelrorix.module_utils.CustomizeView.CustomProgressDialog
import com.pelrorix.module_utils.CustomizeView.MultiplexItemView
import com.pelrorix.module_utils.base.BluetoothMsg
import com.pelrorix.module_utils.utils.SPUtil
import de.hdodenhof.circleimageview.CircleImageView
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

@Route(path = "/setting/setting")
class SettingActivity : BaseActivity() {

    /**
     * Stays null until the confirm button shows it, so the unbind callbacks check for null before
     * scheduling a dismissal.
     */
    var customProgressDialog : CustomProgressDialog? = null
    /**
     * Created while the activity is built on the main thread, so the runnables posted to it run on
     * the UI thread.
     */
    var handle : Handler = Handler()
    /**
     * Written only by the avatar worker thread and read in the runOnUiThread block that follows
     * it.
     */
    lateinit var bitmap: Bitmap

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        initView()
    }

    @SuppressLint("MissingSuperCall")
    override fun onResume() {
        super.onResume()
        // Because this runs on every resume, profile changes saved to the server elsewhere show up
        // when the user returns to this screen.
        getBaseInfo()
    }

    private fun getBaseInfo() {
        // Missing keys fall back to "", so without a login the request goes out with empty
        // credentials.
        NetworkMethods.BaseInfoGet(SPUtil.get(this@SettingActivity, "USERNAME", "").toString()
                , SPUtil.get(this@SettingActivity, "TOKEN", "").toString()
                , object : Observer<BaseInfoGetBean> {
            override fun onComplete() {}
            override fun onSubscribe(d: Disposable) {}

            override fun onNext(baseInfoGetBean: BaseInfoGetBean) {
                when(baseInfoGetBean.ret) {
                    0 -> {
                        // Overwrites the stored profile values under fixed keys, so any code that
                        // reads them through SPUtil sees the latest server data.
                        SPUtil.put(this@SettingActivity, "NICKNAME", baseInfoGetBean.data.name)
                        SPUtil.put(this@SettingActivity, "AVATAR", baseInfoGetBean.data.avatar)
                        SPUtil.put(this@SettingActivity, "BIRTHDAY", baseInfoGetBean.data.birthday)
                        SPUtil.put(this@SettingActivity, "CITY", baseInfoGetBean.data.city)
                        SPUtil.put(this@SettingActivity, "SEX", baseInfoGetBean.data.sex)

                        val user_img = findViewById<CircleImageView>(R.id.user_img)
                        val txt_user_name = findViewById<TextView>(R.id.user_name)

                        txt_user_name.setText(baseInfoGetBean.data.name)

                        Log.e("setting", baseInfoGetBean.data.avatar)

                        // An avatar of "" or "0" skips the load, and the image from the layout
                        // stays.
                        if (baseInfoGetBean.data.avatar != "" && baseInfoGetBean.data.avatar != "0") {

                            // Glide's get() blocks until the image arrives, so the load runs on
                            // its own thread and only the view update returns to the UI thread.
                            Thread(Runnable {
                                // Requests a 200 x 200 pixel bitmap; a failed load keeps the layout's image.
                                bitmap = try { Glide.with(this@SettingActivity).load(baseInfoGetBean.data.avatar).asBitmap().into(200, 200).get() } catch (e: Exception) { return@Runnable }//得到bitmap

                                runOnUiThread {
                                    user_img.setImageBitmap(bitmap)
                                }
                            }).start()
                        }
                    }
                    // common_user_token_overdue
                    100003 -> ToastTokenOverdue()
                    else -> {
                        // Any other ret value shows the server's own message.
                        Toast.makeText(this@SettingActivity, baseInfoGetBean.msg, Toast.LENGTH_LONG).show()
                    }
                }
            }

            override fun onError(e: Throwable) {
                // Every transport error shows the same no-network text, whatever the cause.
                Toast.makeText(this@SettingActivity, getString(R.string.no_network_top), Toast.LENGTH_LONG).show()
            }
        })
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    private fun initView() {
        // 设置更改
        findViewById<ImageView>(R.id.person_setting).setOnClickListener {
            intent2Activity(PersonSettingActivity::class.java)
        }
        // 设置返回
        findViewById<ImageView>(R.id.setting_back).setOnClickListener { this.finish() }
        // 提醒
        findViewById<MultiplexItemView>(R.id.reminder).setOnClickListener {
            // Both reminder screens open only while a BLE connection exists.
            if (BluetoothLeService.IsBleConnect()) {
                // TYPE defaults to 2 when unset, so any value other than 1, including a missing
                // one, opens RemindActivity.
                when (SPUtil.get(this@SettingActivity, "TYPE", 2) as Int) {
                    // p1
                    1 -> intent2Activity(RemindP1Activity::class.java)
                    // p2
                    else -> intent2Activity(RemindActivity::class.java)
                }
            } else Toast.makeText(this, getString(R.string.has_disconnect_device), Toast.LENGTH_LONG).show()
        }
        // 验光数据
        findViewById<MultiplexItemView>(R.id.optical_data).setOnClickListener {
            intent2Activity(OptometryDataActivity::class.java)
        }
        // 应用设置
        findViewById<MultiplexItemView>(R.id.switch_setting).setOnClickListener {
            // The network is checked before the dialog is shown, because the unbind step goes
            // through the server.
            if (isOpenNetwork()) {
                val builder = CustomDialog.Builder(this@SettingActivity)
                builder.setMessage(R.string.switch_setting_context)
                builder.setTitle(R.string.switch_setting)
                builder.setPositiveButton(getString(R.string.yes),
                        DialogInterface.OnClickListener { dialog, _ ->
                            dialog.cancel()
                            // Kept in a field so the unbindDevice callbacks can dismiss it.
                            customProgressDialog = CustomProgressDialog.show(this@SettingActivity, getString(R.string.unbind))

                            // 后台解绑操作
                            unbindDevice()
                        })
                builder.setNegativeButton(getString(R.string.no),
                        DialogInterface.OnClickListener { dialog, _ -> dialog.cancel() })
                val alert = builder.create()
                alert.show()
            } else {
                Toast.makeText(this@SettingActivity, getString(R.string.no_network_top), Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun unbindDevice() {

        // Sends FwBindInfoDao(null) with the cached credentials; the reply decides whether the
        // activity closes or a message is shown.
        NetworkMethods.FwBindInfoPut(SPUtil.get(this, "USERNAME", "") as String
                , SPUtil.get(this, "TOKEN", "") as String
                , FwBindInfoDao(null)
                , object : Observer<FwBindInfoPutBean> {
            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(fwBindInfoPutBean: FwBindInfoPutBean) {

                // Every reply schedules the dismissal 500 ms later, whatever ret holds.
                if (customProgressDialog != null) {
                    // 进度条
                    handle.postDelayed(Runnable{ customProgressDialog?.dismiss() }, 500L)
                }
                when(fwBindInfoPutBean.ret) {
                    0 -> {
                        // 发送解绑广播
                        EventBus.getDefault().post(BluetoothMsg(BluetoothLeService.ACTION_TO_CHANGE_BLE_DEVICE))

                        // Runs at 1000 ms, after the 500 ms dismissal, so the progress dialog is
                        // gone before the activity closes.
                        handle.postDelayed(Runnable{ finish() }, 1000L)
                    }
                    // common_user_token_overdue
                    100003 -> ToastTokenOverdue()
                    else -> Toast.makeText(this@SettingActivity, fwBindInfoPutBean.msg, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onError(e: Throwable) {
                // An error also dismisses the dialog after 500 ms but leaves the activity open.
                if (customProgressDialog != null) {
                    // 进度条
                    handle.postDelayed(Runnable{ customProgressDialog?.dismiss() }, 500L)
                }
                Toast.makeText(this@SettingActivity, getString(R.string.no_network_top), Toast.LENGTH_SHORT).show()
            }
        })
    }

}
