/*
 * Scans for nearby BLE devices, lists them, and binds to the one the user taps, first fetching
 * calibration data from the network and, for older firmware, running a firmware update. Control
 * runs mostly through EventBus. onResume posts a scan request, BleResult events fill the adapter
 * in onDataEvent, a tap picks a direct bind, getFwData with TOCONNECT, or getFwData with TODFU,
 * and getMsgEvent reacts to the bind, DFU and write outcomes. Later steps read back what earlier
 * steps stored in SPUtil keys such as ADDRESS, TYPE, FIRMWARE_VERSION, KIND_VERSION, TAG_ZHIJIAN,
 * NEED_DFU_NINT and the calibration values. Timeouts go on one Handler, handle, and the flags
 * hasToMain, isDfu, isNotify and isDialogShow keep repeated or late events from acting twice. A
 * successful bind ends on a guide screen or on one of two main activities.
 */
package com.pelrorix.module_main

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import base.BaseActivity

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.pelrorix.module_ble.BluetoothLeService
import com.pelrorix.module_ble.DfuService
import com.pelrorix.module_main.p1.MainP1Activity
import com.pelrorix.module_main.p2.MainActivity
import com.pelrorix.module_network.Bean.FwGetBean
import com.pelrorix.module_network.NetworkMethods
import com.pelrorix.module_utils.CustomizeView.CustomDialog
import com.pelrorix.module_utils.CustomizeView.DfuDialogFragment
import com.pelrorix.module_utils.CustomizeView.WaterRipple
import com.pelrorix.module_utils.base.ActivityCollector
import com.pelrorix.module_utils.base.BleResult
import com.pelrorix.module_utils.base.BluetoothMsg
import com.pelrorix.module_utils.utils.SPUtil

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.util.Timer
import java.util.TimerTask

import no.nordicsemi.android.dfu.DfuProgressListener
import no.nordicsemi.android.dfu.DfuServiceInitiator
import no.nordicsemi.android.dfu.DfuServiceListenerHelper

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/main/switchDevice")
class SwitchEquipmentActivity : BaseActivity(){
    /**
     * Request code for the enable-Bluetooth prompt; onActivityResult matches it to spot a refusal.
     */
    private val REQUEST_CODE_BLUETOOTH_ON = 1314
    private val PERMISSION_REQUEST_COARSE_LOCATION = 1
    private lateinit var deviceAdapter:DeviceAdapter
    /**
     * Action codes that getFwData switches on once the fetch succeeds: TOCONNECT goes on to bind,
     * TODFU offers a firmware update.
     */
    private val TOCONNECT=5
    private val TODFU=6
    /**
     * Shared handler for the timeouts dialogRunnable, intentHandle and failHandle, so
     * removeCallbacks on it cancels them. Other delayed steps use new Handlers and cannot be
     * cancelled this way.
     */
    private val handle=object : Handler() {}
    /**
     * Throttle stamp for device results. onCreate sets it and so does each accepted result; a
     * result is taken only if more than 1100 ms have passed since then.
     */
    private var time: Long=0
    /**
     * Set on the first tap and never cleared here. After that, ACTION_CLEAR_LIST handled in
     * getMsgEvent no longer prunes the list.
     */
    private var isClick=false
    /**
     * Ensures one successful bind schedules intentHandle only once. The failure path clears it so
     * a later success can navigate.
     */
    private var hasToMain=false
    /**
     * Working list of scan results. onDataEvent swaps in filtered copies, and the adapter gets a
     * separate sorted copy.
     */
    private var deviceList: MutableList<BleResult>?=null
    /**
     * Non-cancelable progress dialog shown while connecting. Every use goes through !!, so
     * initDialog must run in onCreate before any tap.
     */
    private var myDialog: ProgressDialog?=null
    /**
     * Address of the last tapped device. The DFU init and write-success steps write it back into
     * ADDRESS.
     */
    private var mDeviceAddress:String?=null
    /**
     * ToastDfu begins a new transaction before each show, because a committed transaction cannot
     * be used again.
     */
    private var fragmentTransaction=fragmentManager.beginTransaction()
    /**
     * Built once in onCreate and reused for every update; the DFU progress listener drives its
     * bar.
     */
    private var dfuDialogFragment: DfuDialogFragment?=null
    private var isDfu=false
    /**
     * Set once the DFU dialog has been shown and never cleared. Each dismiss of dfuDialogFragment
     * checks it first.
     */
    private var fragment_tag=false
    /**
     * Keeps at most one connect-failed alert open. The alert's button clears it.
     */
    private var isDialogShow = false

    /**
     * Bind timeout, posted with 15 s after a direct bind or 35 s after TOCONNECT. If the progress
     * dialog is still up when it fires, it clears ADDRESS and posts the failure event that
     * getMsgEvent turns into the failure alert.
     */
    internal var dialogRunnable: Runnable = Runnable {
        if (myDialog!!.isShowing()) {
            SPUtil.put(getBaseContext(), "ADDRESS", "")
            EventBus.getDefault().post(BluetoothMsg(BluetoothLeService.ACTION_BIND_CONNECT_BLE_FAILED))
        }
    }

    private var isNotify=false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_switch_equipment)
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Listens for Bluetooth on/off changes for the activity's whole life; onDestroy
        // unregisters it.
        registerReceiver(bleServiceReceiver, makeGattUpdateIntentFilter())
        // Registered until onDestroy rather than onPause, so onDataEvent and getMsgEvent keep
        // receiving events while another screen is on top.
        EventBus.getDefault().register(this)
        // Starts the throttle window, so the first device result is accepted only after 1100 ms.
        time=System.currentTimeMillis()
        // onCreate sends this request unconditionally. Only a cancel is acted on, in
        // onActivityResult.
        startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_CODE_BLUETOOTH_ON)
        initView()
        initDialog()
        // Title and tip strings are fixed here; the same instance is shown for each update.
        dfuDialogFragment= DfuDialogFragment.newInstance(getString(R.string.dfu_dialog_title), getString(R.string.dfu_dialog_tip))
        deviceList= ArrayList<BleResult>()
        //授权，动态获取权限
        if (Build.VERSION.SDK_INT >= 23) {
            // Android 6.0 (API 23) and later grant location at runtime, and BLE scans need it to
            // return results.
            if (checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(android.Manifest.permission.ACCESS_COARSE_LOCATION), PERMISSION_REQUEST_COARSE_LOCATION)
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Refusing to turn Bluetooth on leaves for NoBleActivity; every other result keeps this
        // screen.
        if (resultCode == Activity.RESULT_CANCELED && requestCode == REQUEST_CODE_BLUETOOTH_ON) {
            intent2Activity(NoBleActivity::class.java)
            finish()
        }
    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            PERMISSION_REQUEST_COARSE_LOCATION -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {

                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        Log.e("st1234","ACTION_SCAN_BLE_DEVICE")
        // Runs on every resume, after a 500 ms delay. It is posted on a new Handler, so
        // removeCallbacks on handle does not cancel it.
        Handler().postDelayed({EventBus.getDefault().post(BluetoothMsg(BluetoothLeService.ACTION_SCAN_BLE_DEVICE))},500)
        // DFU progress reaches this screen only between onResume and onPause, because registration
        // is paired with the unregister in onPause.
        DfuServiceListenerHelper.registerProgressListener(this, mDfuProgressListener)

    }

    override fun onPause() {
        DfuServiceListenerHelper.unregisterProgressListener(this, mDfuProgressListener)
        super.onPause()
    }

    private fun initDialog() {
        myDialog= ProgressDialog(this)
        myDialog!!.setTitle(R.string.choose_device)
        myDialog!!.setMessage(getString(R.string.conecting_device))
        myDialog!!.setCancelable(false)
    }

    override fun onDestroy() {
        unregisterReceiver(bleServiceReceiver)
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Puts the screen in its scanning state: ripple running, list hidden. The connect-failed alert
     * calls it again to start over.
     */
    private fun initView() {
        val findText: TextView =findViewById(R.id.text1)
        findText.setText(R.string.scaning_device)
        val findText2: TextView =findViewById(R.id.text2)
        findText2.setVisibility(View.GONE)
        val findImage: ImageView =findViewById(R.id.img_x)
        findImage.setVisibility(View.VISIBLE)
        val findIm: ImageView =findViewById(R.id.img_x)
        findIm.setImageResource(R.mipmap.img_x)
        initAnimation()
        val deviceLV:RecyclerView= findViewById(R.id.activity_main_device_lv)
        deviceLV.setVisibility(View.INVISIBLE)
        val deviceLVD:RecyclerView = findViewById(R.id.activity_main_device_lv)
        deviceLVD.setLayoutManager(LinearLayoutManager(this))
        // Each call builds a new adapter bound to the current deviceList, so a call from the
        // failure alert replaces the shown list too.
        deviceAdapter= DeviceAdapter(this)
        deviceAdapter.setDeviceList(deviceList)
        deviceAdapter.setOnItemClickListener(object :DeviceAdapter.OnItemClickListener{
            @SuppressLint("MissingPermission")
            override fun onItemClick(view: View, position: Int) {
                // Reads from the adapter's sorted copy, not from deviceList, so the position
                // matches the row the user sees.
                var result: BleResult = deviceAdapter.getDeviceList()!![position]
                isClick=true
                myDialog!!.show()
                if (result.result!!.address!=null){
                    SPUtil.put(this@SwitchEquipmentActivity,"FIRMWARE_VERSION",result.version)
                }
                // Kept for the DFU init steps, which put it back into ADDRESS after the update.
                mDeviceAddress=result.result!!.address

                // Devices named "Pelrorix" are TYPE 1 and need firmware 9 or newer to connect
                // directly; all others are TYPE 2 and need 6 or newer. Older firmware goes through
                // getFwData with TODFU, which offers an update.
                if (result.result!!.name ==  "Pelrorix"){
                    // Read later by ACTION_DFU_UPDATE to pick the firmware zip and by intentHandle
                    // and ACTION_WRITE_SUCCESS to pick the main activity.
                    SPUtil.put(getBaseContext(), "TYPE", 1)
                    // KIND_VERSION decides between pelrorix_cd_9 and pelrorix_ncd_9 during an
                    // update.
                    SPUtil.put(this@SwitchEquipmentActivity,"KIND_VERSION",result.custdow)
                    if (result.version!! >= 9) {
                        // ADDRESS is stored only on the new-enough branch. The TODFU path leaves
                        // it as it was.
                        SPUtil.put(this@SwitchEquipmentActivity,"ADDRESS", result.result!!.address)
                        Log.e("zhijian_tag",result.zhijian_tag.toString())
                        // With zhijian_tag 10 the bind starts at once, with no network fetch,
                        // under a 15 s timeout. Any other value first fetches calibration data
                        // through getFwData with TOCONNECT.
                        if (result.zhijian_tag ==10){
                            SPUtil.put(this@SwitchEquipmentActivity,"TAG_ZHIJIAN",10)
                            handle.postDelayed(dialogRunnable, 15000)
                            SPUtil.put(this@SwitchEquipmentActivity, "NEED_DFU_NINT", false)
                            EventBus.getDefault().post((BleResult((result.result), BluetoothLeService.ACTION_BIND_CONNECT_BLE_DEVICE)))
                        }else {
                            // Without a network the tap ends here: the dialog closes and a toast
                            // shows, but TYPE, KIND_VERSION, FIRMWARE_VERSION and ADDRESS stay
                            // stored.
                            if (isOpenNetwork()) {
                                getFwData(result,TOCONNECT)
                            } else {
                                if (myDialog!!.isShowing){
                                    myDialog!!.dismiss()
                                }
                                Toast.makeText(this@SwitchEquipmentActivity, getString(R.string.no_network_top), Toast.LENGTH_SHORT).show()
                            }
                        }

                    } else {//小于？启动升级，进入升级模式
                        // Older firmware still fetches calibration data before the update offer.
                        // For example, a device named Pelrorix on version 8 fails the check
                        // against 9 and lands here.
                        if(isOpenNetwork()){
                            getFwData(result,TODFU)
                        }else{
                            if (myDialog!!.isShowing){
                                myDialog!!.dismiss()
                            }
                            Toast.makeText(this@SwitchEquipmentActivity, getString(R.string.no_network_top), Toast.LENGTH_SHORT).show()
                        }
                    }

                } else {
                    SPUtil.put(getBaseContext(), "TYPE", 2)
                    // Same flow with a lower bar: version 6 binds or fetches for TOCONNECT,
                    // version 5 goes to TODFU.
                    if (result.version!! >= 6) {
                        SPUtil.put(this@SwitchEquipmentActivity,"ADDRESS", result.result!!.address)
                        Log.e("ADDRESS",result.result!!.address)
                        if (result.zhijian_tag ==10){
                            SPUtil.put(this@SwitchEquipmentActivity,"TAG_ZHIJIAN",10)
                            handle.postDelayed(dialogRunnable, 15000)
                            SPUtil.put(this@SwitchEquipmentActivity, "NEED_DFU_NINT", false)
                            myDialog!!.show()
                            handle.postDelayed(dialogRunnable, 15000)
                            EventBus.getDefault().post((BleResult((result.result), BluetoothLeService.ACTION_BIND_CONNECT_BLE_DEVICE)))
                        }else {
                            if (isOpenNetwork()) {
                                getFwData(result,TOCONNECT)
                            } else {
                                if (myDialog!!.isShowing){
                                    myDialog!!.dismiss()
                                }
                                Toast.makeText(this@SwitchEquipmentActivity, getString(R.string.no_network_top), Toast.LENGTH_SHORT).show()
                            }
                        }

                    } else {
                        if(isOpenNetwork()){
                            getFwData(result,TODFU)
                        }else{
                            if (myDialog!!.isShowing){
                                myDialog!!.dismiss()
                            }
                            Toast.makeText(this@SwitchEquipmentActivity, getString(R.string.no_network_top), Toast.LENGTH_SHORT).show()
                        }
                    }

                }
            }

        })
        val deviceLVCompnent:RecyclerView =findViewById(R.id.activity_main_device_lv)
        deviceLVCompnent.setAdapter(deviceAdapter)
    }

    /**
     * Shows the ripple and starts its animation while scanning; afterScanView hides and stops it.
     */
    private fun initAnimation() {
        val waterRipple: WaterRipple = findViewById(R.id.water_ripple)
        waterRipple.setVisibility(View.VISIBLE)
        val water: WaterRipple = findViewById(R.id.water_ripple)
        water.startRippleAnimation()
        water.postInvalidateOnAnimation()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key goes to exitBy2Click instead of the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click()
        }
        return false
    }
    /**
     * Switches to the list state: ripple stopped and hidden, prompt text and device list shown.
     * onDataEvent calls it after each accepted result.
     */
    private fun afterScanView(){
        val water: WaterRipple = findViewById(R.id.water_ripple)
        water.setVisibility(View.GONE)
        val waterCan: WaterRipple = findViewById(R.id.water_ripple)
        waterCan.stopRippleAnimation()
        val image : ImageView =findViewById(R.id.img_x)
        image.setVisibility(View.VISIBLE)
        val imageIm : ImageView =findViewById(R.id.img_x)
        imageIm.setImageResource(R.mipmap.findimg)
        val text1: TextView = findViewById(R.id.text1)
        text1.setText(R.string.choose_device)
        val text2: TextView = findViewById(R.id.text2)
        text2.setVisibility(View.VISIBLE)
        val RecyclerView : RecyclerView= findViewById(R.id.activity_main_device_lv)
        RecyclerView.setVisibility(View.VISIBLE)
    }
    /**
     * True for 2 s after a first back press.
     */
    private var isExit: Boolean? = false


    @SuppressLint("HandlerLeak")
    private fun exitBy2Click() {
        // The first press arms isExit, and a Timer clears it 2000 ms later on the timer's own
        // thread. A second press inside that window closes the GATT link, finishes every activity
        // in ActivityCollector and ends the process.
        if (!isExit!!) {
            isExit = true
            Toast.makeText(this, R.string.exit_if_click_again, Toast.LENGTH_SHORT).show()
            val timer = Timer()
            timer.schedule(object : TimerTask() {
                override fun run() {
                    isExit = false
                }
            }, 2000)
        } else {
            BluetoothLeService.bleManager!!.closeBluetoothGatt()
            ActivityCollector.finishAll()
            finish()
            System.exit(0)
        }
    }


    private val bleServiceReceiver = object : BroadcastReceiver() {
        @SuppressLint("MissingPermission")
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    // Turning Bluetooth on cancels any pending failHandle and restarts scanning,
                    // and turning it off leaves for NoBleActivity. Nothing happens while
                    // mBluetoothAdapter is null.
                    if (BluetoothLeService.mBluetoothAdapter != null) {
                        if (BluetoothLeService.mBluetoothAdapter!!.isEnabled) {
                            handle.removeCallbacks(failHandle)
                            EventBus.getDefault().post(BluetoothMsg(BluetoothLeService.ACTION_SCAN_BLE_DEVICE))
                        } else {
                            intent2Activity(NoBleActivity::class.java)
                            finish()
                        }
                    }
                }
            }
        }
    }
    /**
     * Receives scan results and list clears posted as BleResult; it runs on the main thread
     * because of ThreadMode.MAIN.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDataEvent(bleResult: BleResult) {
        when (bleResult.msg) {
            BluetoothLeService.ACTION_DEVICE_LIST -> {
                // Drops null results and results within the throttle window. With the last
                // accepted result at t, one at t+1000 ms is ignored and one at t+1200 ms is taken
                // and moves time forward.
                if ((bleResult.result != null) && (time < System.currentTimeMillis()-1100) ) {
                    time=System.currentTimeMillis()
                    // Removes the older entry with the same address, so each device appears once
                    // with its newest data.
                    deviceList=
                            deviceList!!.filter { it.result!!.address != bleResult.result!!.address }.toMutableList()
                    // Drops entries whose time is more than 6000 ms old, so devices that stop
                    // advertising fall off the list.
                    deviceList= deviceList!!.filter { it.time!! > (System.currentTimeMillis()-6000) }.toMutableList()
                    deviceList?.add(bleResult)
                    // Sorting by the absolute RSSI puts the strongest signal first: -45 comes
                    // before -70.
                    deviceAdapter.setDeviceList(deviceList!!.sortedBy { Math.abs(it.rssi) }.toMutableList())
                    if (deviceList!=null){
                        afterScanView()
                    }else{
                        initView()
                    }
                    deviceAdapter.notifyDataSetChanged()
                }
            }
            // This is the BleResult form of the clear action. It empties the list outright, unlike
            // the BluetoothMsg form in getMsgEvent, which only prunes it.
            BluetoothLeService.ACTION_CLEAR_LIST -> {
                if (deviceList!=null) {
                    deviceList?.clear()
                }

                deviceAdapter.setDeviceList(deviceList)
                deviceAdapter.notifyDataSetChanged()
            }
            else -> {
            }
        }
    }


    /**
     * Only adapter on/off changes are received; bleServiceReceiver handles them.
     */
    private fun makeGattUpdateIntentFilter(): IntentFilter {
        val intentFilter = IntentFilter()
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        return intentFilter
    }


    /**
     * Receives BluetoothMsg events on the main thread and moves through the bind, DFU and
     * post-update init phases.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getMsgEvent(bleMsgEvent: BluetoothMsg) {
        when (bleMsgEvent.action) {
            //连接成功
            BluetoothLeService.ACTION_BIND_CONNECT_BLE_SUCCESS -> {
                // On success, the bind timeout is cancelled and navigation happens 2000 ms later
                // through intentHandle.
                handle.removeCallbacks(dialogRunnable)
                if (!hasToMain) {
                    handle.postDelayed(intentHandle, 2000)
                    hasToMain = true
                }
            }
            BluetoothLeService.ACTION_BIND_CONNECT_BLE_FAILED ->{
                // On failure, both pending timers are cancelled so neither a late timeout nor a
                // late navigation runs after the alert.
                myDialog!!.dismiss()
                handle.removeCallbacks(intentHandle)
                handle.removeCallbacks(dialogRunnable)
                hasToMain = false
                if (!isDialogShow){
                    isDialogShow = true
                    AlertDialog.Builder(this)
                            .setTitle(R.string.connect_failed)
                            .setMessage(R.string.connect_failed_msg)
                            .setCancelable(false)
                            .setPositiveButton(R.string.sure){ dialog, which ->
                                SPUtil.put(this, "ADDRESS", "")
                                // The alert's button also clears ADDRESS and the list, then
                                // initView rebuilds the scanning state.
                                isDialogShow = false
                                deviceList!!.clear()
                                initView()
                            }
                            .show()
                }
            }
            BluetoothLeService.ACTION_CLEAR_LIST -> {
                // Before any tap, entries older than 8000 ms are pruned, a wider window than the
                // 6000 ms in onDataEvent. Here deviceList itself goes to the adapter, unsorted.
                if (!(isClick)){
                    deviceList= deviceList!!.filter { it.time!! > (System.currentTimeMillis()-8000) }.toMutableList()
                    deviceAdapter.setDeviceList(deviceList)
                    deviceAdapter.notifyDataSetChanged()
                }

            }
            BluetoothLeService.ACTION_DFU_CONNECT_FAILED ->{
                // The DFU dialog is dismissed only if it has been shown.
                if (fragment_tag) dfuDialogFragment!!.dismiss()
                Toast.makeText(this, getString(R.string.dfu_dialog_fail), Toast.LENGTH_SHORT).show()
            }
            BluetoothLeService.ACTION_DFU_UPDATE ->{
                Log.e("ACTION_DFU_UPDATE", "DFU_ADDRESS")
                // isDfu stops a repeated ACTION_DFU_UPDATE from starting a second DFU. It is
                // cleared only in abortDfu, on completion or error.
                if (isDfu){
                return
            }
                isDfu= true
                    // KIND_VERSION and TYPE come from the tap handler. For example, TYPE 1 with
                    // FIRMWARE_VERSION 7 and KIND_VERSION 1 gets pelrorix_cd_9.
                    val kindVersion = SPUtil.get(this,"KIND_VERSION",0) as Int
                    val type = SPUtil.get(this,"TYPE",1) as Int
                    // TYPE 1 with stored firmware 6 or 8 gets pelrorix_cd_a and DFU_VERSION 10.
                    // Other TYPE 1 devices get pelrorix_cd_9 when KIND_VERSION is 1, otherwise
                    // pelrorix_ncd_9, both with DFU_VERSION 9. TYPE 2 gets pelrorix_p2_6, and
                    // DFU_VERSION is not written.
                    if (type==1){
                        val myVersion = SPUtil.get(this,"FIRMWARE_VERSION",0) as Int
                        if (myVersion ==6 || myVersion==8){
                            Log.e("ACTION_DFU_UPDATE", "Pelrorix>6")
                                // Every branch reads the target from DFU_ADDRESS and starts
                                // DfuService with notifications off; only the zip and the
                                // DFU_VERSION written differ.
                                val address = SPUtil.get(getBaseContext(), "DFU_ADDRESS", "") as String
                                DfuServiceInitiator(address)
                                        .setDisableNotification(true)
                                        .setZip(R.raw.pelrorix_cd_a)
                                        .start(baseContext, DfuService::class.java)
                            SPUtil.put(this,"DFU_VERSION",10)
                            }else {
                                if (kindVersion == 1) {
                                    Log.e("ACTION_DFU_UPDATE", "custdown")
                                    val address = SPUtil.get(getBaseContext(), "DFU_ADDRESS", "") as String
                                    DfuServiceInitiator(address)
                                            .setDisableNotification(true)
                                            .setZip(R.raw.pelrorix_cd_9)
                                            .start(baseContext, DfuService::class.java)
                                    SPUtil.put(this,"DFU_VERSION",9)
                                } else {
                                    Log.e("ACTION_DFU_UPDATE", "nocustdown")
                                    val address = SPUtil.get(getBaseContext(), "DFU_ADDRESS", "") as String
                                    DfuServiceInitiator(address)
                                            .setDisableNotification(true)
                                            .setZip(R.raw.pelrorix_ncd_9)
                                            .start(baseContext, DfuService::class.java)
                                    SPUtil.put(this,"DFU_VERSION",9)
                                }
                            }
                    }else {
                        val address = SPUtil.get(getBaseContext(), "DFU_ADDRESS", "") as String
                        DfuServiceInitiator(address)
                                .setDisableNotification(true)
                                .setZip(R.raw.pelrorix_p2_6)
                                .start(baseContext, DfuService::class.java)
                    }
            }
            BluetoothLeService.ACTION_DFU_INIT -> {
                Log.e("ACTION_DFU_INIT", "ACTION_DFU_INIT")
                // isNotify marks the init phase after DFU. ACTION_WRITE_SUCCESS and failHandle
                // act only while it is set.
                isNotify=true
                // The delays order the writes: at 1 s ADDRESS goes back to the tapped device and
                // the init command "01" is pushed, and at 2 s the distance config from getDistance
                // follows.
                Handler().postDelayed({
                    SPUtil.put(this,"ADDRESS",mDeviceAddress)
                    EventBus.getDefault().post(BluetoothMsg("ACTION_PUSH_INIT","01"))
                }, 1000)
                val handler = Handler(mainLooper)
                handler.postDelayed({EventBus.getDefault().post(BluetoothMsg("ACTION_PUSH_PROXCFG",getDistance()))},2000)

                // If no write success arrives within 30 s, failHandle ends the phase and reports
                // failure.
                handle.postDelayed(failHandle,30000)
            }
            BluetoothLeService.ACTION_WRITE_SUCCESS ->{
                if (isNotify){
                    // Only the first write success after ACTION_DFU_INIT acts, because isNotify is
                    // cleared here and later successes are ignored.
                    handle.removeCallbacks(failHandle)
                    isNotify=false
                    val type = SPUtil.get(this, "TYPE", 1) as Int
                    // Both branches run the same steps after 2.5 s, storing ADDRESS, NEED_DFU_NINT
                    // false and TAG_ZHIJIAN 10 and posting ACTION_INDICATE_ON. They differ only in
                    // the order of the last two.
                    if (type ==1){
                        Log.e("ADDRESS","ACTION_INDECADE_ON")
                        Handler().postDelayed({
                            SPUtil.put(this,"ADDRESS",mDeviceAddress)
                            SPUtil.put(this,"NEED_DFU_NINT",false)
                            EventBus.getDefault().post(BluetoothMsg(BluetoothLeService.ACTION_INDICATE_ON))
                            SPUtil.put(this,"TAG_ZHIJIAN",10)
                        }, 2500)
                    }else{
                        Handler().postDelayed({
                            SPUtil.put(this,"ADDRESS",mDeviceAddress)
                            SPUtil.put(this,"NEED_DFU_NINT",false)
                            SPUtil.put(this,"TAG_ZHIJIAN",10)
                            EventBus.getDefault().post(BluetoothMsg(BluetoothLeService.ACTION_INDICATE_ON))
                        },2500)
                    }
                    // At 4 s, after the 2.5 s step, the dialogs close and ADDRESS is overwritten
                    // with STATE_DFU_ADDRESS, which getFwData saved on the TOCONNECT path.
                    // Navigation then follows the same rule as intentHandle.
                    Handler().postDelayed({
                        if (fragment_tag){
                            dfuDialogFragment!!.dismiss()
                        }
                        if (myDialog!!.isShowing){
                            myDialog!!.dismiss()
                        }
                        SPUtil.put(this,"ADDRESS",SPUtil.get(this,"STATE_DFU_ADDRESS","") as String)
                        // HAS_FIRSTMAIN defaults to true, so the guide route is taken until some
                        // other code stores false.
                        val hasFirstMain = SPUtil.get(this, "HAS_FIRSTMAIN", true) as Boolean
                        if (hasFirstMain==true) {
                            ARouter.getInstance().build("/guide/mainGuide").navigation()
                            finish()
                        }else{
                            if (SPUtil.get(this, "TYPE", 1) as Int ==2)
                                intent2Activity(MainActivity::class.java)
                            else
                            intent2Activity(MainP1Activity::class.java)

                            finish()
                        }
                    }, 4000)
                }
            }
            BluetoothLeService.ACTION_WRITE_FAILED ->{
                // The list is cleared on every write failure. Outside the init phase this is
                // reported as a bind failure. Inside it, isNotify is only cleared, which makes the
                // pending failHandle do nothing.
                deviceAdapter.getDeviceList()!!.clear()
                deviceAdapter.notifyDataSetChanged()
                if (!isNotify) {
                    handle.removeCallbacks(failHandle)
                    if (fragment_tag){
                        dfuDialogFragment!!.dismiss()
                    }
                    SPUtil.put(this, "ADDRESS", "")
                    EventBus.getDefault().post(BluetoothMsg(BluetoothLeService.ACTION_BIND_CONNECT_BLE_FAILED))
                }
                isNotify = false
            }
        }
    }

    /**
     * Navigation after a bind. If HAS_FIRSTMAIN is true or unset, it goes to the guide route;
     * otherwise TYPE 2 opens MainActivity and any other TYPE opens MainP1Activity. This screen
     * finishes either way.
     */
    var intentHandle: Runnable = Runnable {
        myDialog!!.dismiss()
        val hasFirstMain = SPUtil.get(this, "HAS_FIRSTMAIN", true) as Boolean
        if (hasFirstMain==true) {
            ARouter.getInstance().build("/guide/mainGuide").navigation()
            finish()
        }else{
            if (SPUtil.get(this, "TYPE", 1) as Int ==2)
                intent2Activity(MainActivity::class.java)
            else
                intent2Activity(MainP1Activity::class.java)

            finish()
        }
    }

    /**
     * Offers a firmware update and sets NEED_DFU_NINT true before asking. Accepting shows the
     * non-cancelable progress fragment and posts ACTION_DFU_CONNECT_FIRST with the tapped result;
     * refusing ends the process.
     */
    private fun ToastDfu(bleResult: BleResult){
        SPUtil.put(this,"NEED_DFU_NINT",true)
        val builder = CustomDialog.Builder(this)
        builder.setMessage(getString(R.string.toast_dfu_dialog_tip))
        builder.setTitle(getString(R.string.toast_dfu_dialog_title))
        builder.setPositiveButton(getString(R.string.upata_now), DialogInterface.OnClickListener { dialogInterface, _ ->
            fragment_tag=true
            fragmentTransaction = fragmentManager.beginTransaction()
            dfuDialogFragment!!.show(fragmentTransaction, "EditDialog")
            dfuDialogFragment!!.isCancelable=false
            EventBus.getDefault().post(BluetoothMsg(bleResult, BluetoothLeService.ACTION_DFU_CONNECT_FIRST))
            dialogInterface.cancel()
        })
        builder.setNegativeButton(getString(R.string.exit_app), DialogInterface.OnClickListener { dialogInterface, _ ->
            dialogInterface.cancel()
            System.exit(0)
        })
        builder.create().show()
    }


    /**
     * Only progress, completion and error change anything; the other callbacks just log.
     */
    private val mDfuProgressListener = object : DfuProgressListener{
        override fun onDeviceConnecting(deviceAddress: String) {
            Log.e("dfu", "onDeviceConnecting")
        }
        override fun onDeviceConnected(deviceAddress: String) {
            Log.e("dfu", "onDeviceConnected")
        }
        override fun onDfuProcessStarting(deviceAddress: String) {
            Log.e("dfu", "onDfuProcessStarting")
        }
        override fun onDfuProcessStarted(deviceAddress: String) {
            Log.e("dfu", "onDfuProcessStarted")
        }
        override fun onEnablingDfuMode(deviceAddress: String) {
            Log.e("dfu", "onEnablingDfuMode")
        }
        override fun onProgressChanged(deviceAddress: String, percent: Int, speed: Float, avgSpeed: Float, currentPart: Int, partsTotal: Int) {
            // The library's percent value goes straight to the progress fragment.
            dfuDialogFragment!!.setProgress(percent)
        }
        override fun onFirmwareValidating(deviceAddress: String) {
            Log.e("dfu", "onFirmwareValidating")
        }
        override fun onDeviceDisconnecting(deviceAddress: String) {
            Log.e("dfu", "onDeviceDisconnecting")
        }
        override fun onDeviceDisconnected(deviceAddress: String) {
            Log.e("dfu", "onDeviceDisconnected")
        }

        override fun onDfuCompleted(deviceAddress: String) {
            Log.e("dfu", "onDfuCompleted")
            // abortDfu clears isDfu and stops DfuService. The bar then turns indeterminate while a
            // 1 s delay passes before ACTION_DFU_CONNECT_SECOND is posted.
            abortDfu()
            dfuDialogFragment!!.progressBar.isIndeterminate = true
            Handler().postDelayed({
                EventBus.getDefault().post(BluetoothMsg(BluetoothLeService.ACTION_DFU_CONNECT_SECOND))
            }, 1000)

        }

        override fun onDfuAborted(deviceAddress: String) {

        }

        override fun onError(deviceAddress: String, error: Int, errorType: Int, message: String) {
            Log.e("dfu", "onError")
            // A DFU error also stops the service and clears isDfu, so a later ACTION_DFU_UPDATE
            // can start again.
            abortDfu()
            dfuDialogFragment!!.dismiss()
            Toast.makeText(this@SwitchEquipmentActivity, getString(R.string.dfu_dialog_fail), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Clears isDfu and stops DfuService. It is called on both completion and error, so a later
     * ACTION_DFU_UPDATE can start a new update.
     */
    private fun abortDfu() {
        isDfu=false
        val dfuService = Intent(getBaseContext(), DfuService::class.java)
        getBaseContext().stopService(dfuService)
    }

    /**
     * 30 s guard for the init phase. It does nothing once a write success or failure has cleared
     * isNotify; otherwise it closes both dialogs, clears ADDRESS and shows the failure toast.
     */
    val failHandle=Runnable{
        if (isNotify){
            isNotify=false
            if (fragment_tag){
                dfuDialogFragment!!.dismiss()
            }
            if (myDialog!!.isShowing){
                myDialog!!.dismiss()
            }
            SPUtil.put(this,"ADDRESS","")
            Toast.makeText(this, getString(R.string.dfu_dialog_fail), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Formats a as uppercase hex, left-padded with zeros to len bytes (2*len digits). For a=300
     * and len=2, "12c" becomes "012C". Longer values are not cut: a=300 with len=1 gives "12C". A
     * negative a gives Integer.toHexString's 8-digit two's complement, so -1 gives "FFFFFFFF".
     */
    private  fun intToHexString( a:Int,  len: Int):String  {
        var s= Integer.toHexString(a);
        val b = len shl 1
        val padding = b - s.length
        if (padding > 0){
            for (i in 0 until padding){
                s = "0$s"
            }
        }
        return s.toUpperCase();
    }
    private fun getFwData(bleResult: BleResult,action:Int){
        Log.e("getFwData",bleResult.result!!.address)
        // Calibration data is fetched per device address; the result drives both the TOCONNECT and
        // TODFU paths.
        NetworkMethods.FwDataGet(bleResult.result!!.address,object : Observer<FwGetBean>{
            override fun onComplete() {

            }

            override fun onSubscribe(d: Disposable) {

            }

            override fun onNext(t: FwGetBean) {
                // A nonzero ret shows the server's message and ends the attempt, with the dialog
                // closed and the timeout removed.
                if (t.ret!=0){
                    myDialog!!.dismiss()
                    handle.removeCallbacks(dialogRunnable)
                    Toast.makeText(this@SwitchEquipmentActivity,t.msg,Toast.LENGTH_SHORT).show()
                }else{
                    // These values are read back later by getCalibrationCfg and getDistance.
                    SPUtil.put(this@SwitchEquipmentActivity,"BACK_TO_CHECK_PROXY_20_NUM",t.data.aux20)
                    SPUtil.put(this@SwitchEquipmentActivity,"BACK_TO_CHECK_PROXY_30_NUM",t.data.aux30)
                    SPUtil.put(this@SwitchEquipmentActivity,"BACK_TO_CHECK_PROXY_40_NUM",t.data.aux40)
                    SPUtil.put(this@SwitchEquipmentActivity,"BACK_TO_CHECK_PROXY_50_NUM",t.data.aux50)
                    SPUtil.put(this@SwitchEquipmentActivity,"BACK_TO_CHECK_PROXY_60_NUM",t.data.aux60)
                    SPUtil.put(this@SwitchEquipmentActivity,"DISTANCE_BASE",t.data.disOffset)
                    SPUtil.put(this@SwitchEquipmentActivity,"DISTANCE_ADD_HALF",t.data.nearWorkProx)
                    SPUtil.put(this@SwitchEquipmentActivity,"DISTANCE_ADD_THREE",t.data.overLookProx)
                    SPUtil.put(this@SwitchEquipmentActivity,"INVALID_MIN_DIS",t.data.invalidMinDist)
                    SPUtil.put(this@SwitchEquipmentActivity,"INVALID_MAX_DIS",t.data.invalidMaxDist)
                    // REAL is only ever set to true here, never reset.
                    if (t.data.real!!){
                        SPUtil.put(this@SwitchEquipmentActivity,"REAL",true)
                    }
                    when(action){
                        TOCONNECT->{
                            // Posts the 35 s bind timeout and saves STATE_DFU_ADDRESS, which
                            // ACTION_WRITE_SUCCESS puts back into ADDRESS. It then posts the same
                            // ACTION_DFU_CONNECT_SECOND that onDfuCompleted posts, so both paths
                            // send the same event from here.
                            handle.postDelayed(dialogRunnable, 35000)
                            SPUtil.put(this@SwitchEquipmentActivity,"STATE_DFU_ADDRESS",bleResult.result.address)
                            SPUtil.put(this@SwitchEquipmentActivity,"NEED_DFU_NINT",true)
                            EventBus.getDefault().post(BluetoothMsg(BluetoothLeService.ACTION_DFU_CONNECT_SECOND))
                        }
                        TODFU->{
                            // The progress dialog gives way to the update offer, and the timeout
                            // is dropped because no bind is pending yet.
                            myDialog!!.dismiss()
                            handle.removeCallbacks(dialogRunnable)
                            ToastDfu(bleResult)
                        }
                    }


                }
            }

            override fun onError(e: Throwable) {

                    // Every fetch error is reported as no network and ends the attempt.
                    myDialog!!.dismiss()
                    handle.removeCallbacks(dialogRunnable)
                    Toast.makeText(this@SwitchEquipmentActivity,getString(R.string.no_network_top),Toast.LENGTH_SHORT).show()

            }

        })
    }
    /**
     * Joins the five stored values as 2-byte hex fields into 20 characters. For example, 20
     * becomes "0014" and 30 becomes "001E", so the result starts "0014001E".
     */
    private fun getCalibrationCfg(): String {
        val proxy20 = SPUtil.get(this, "BACK_TO_CHECK_PROXY_20_NUM", 0) as Int
        val proxy30 = SPUtil.get(this, "BACK_TO_CHECK_PROXY_30_NUM", 0) as Int
        val proxy40 = SPUtil.get(this, "BACK_TO_CHECK_PROXY_40_NUM", 0) as Int
        val proxy50 = SPUtil.get(this, "BACK_TO_CHECK_PROXY_50_NUM", 0) as Int
        val proxy60 = SPUtil.get(this, "BACK_TO_CHECK_PROXY_60_NUM", 0) as Int
        val hex20 = intToHexString(proxy20, 2)
        val hex30 = intToHexString(proxy30, 2)
        val hex40 = intToHexString(proxy40, 2)
        val hex50 = intToHexString(proxy50, 2)
        val hex60 = intToHexString(proxy60, 2)
        val cfg = hex20 + hex30 + hex40 + hex50 + hex60
        Log.e("cfgresult", cfg)
        return cfg
    }
    /**
     * Builds the payload for ACTION_PUSH_PROXCFG: three 2-byte fields, then two 1-byte fields, 16
     * hex characters in all. With nothing stored, the defaults give "000000000000" then "32" (50)
     * and "64" (100), so "0000000000003264".
     */
    private fun getDistance(): String {
        val base = SPUtil.get(this,"DISTANCE_BASE", 0) as Int
        val addHalf = SPUtil.get(this,"DISTANCE_ADD_HALF", 0) as Int
        val addThree = SPUtil.get(this,"DISTANCE_ADD_THREE", 0) as Int
        val invalidMin = SPUtil.get(this,"INVALID_MIN_DIS", 50) as Int
        val invalidMax = SPUtil.get(this,"INVALID_MAX_DIS", 100) as Int
        val baseHex = intToHexString(base, 2)
        val addHalfHex = intToHexString(addHalf, 2)
        val addThreeHex = intToHexString(addThree, 2)
        val invalidMinHex = intToHexString(invalidMin, 1)
        val invalidMaxHex = intToHexString(invalidMax, 1)
        return baseHex + addHalfHex + addThreeHex + invalidMinHex + invalidMaxHex
    }
}
