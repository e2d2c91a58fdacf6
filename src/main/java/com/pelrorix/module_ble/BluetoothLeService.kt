/*
 * Runs an Android service that holds one BLE link to a device and turns its notifications into
 * stored readings and settings. It also drives reconnects, firmware-update hand-offs and server
 * sync. Nearly all control arrives as EventBus messages, which getMsgEvent and onDataSynEvent
 * handle on the main thread, and the service often posts messages to itself to chain steps with
 * delays. Incoming bytes go from the GATT callback into btBuffer and are split into frames by
 * subPackageOnce and subData. Each frame is then either saved through noteDao and uploaded, or
 * decoded by dealCfgData into SPUtil preferences. Link state is shared through companion fields,
 * and a 5 s heartbeat in startBleTest turns silence into a disconnect message.
 */
package com.pelrorix.module_ble

import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock
import android.util.Base64
import android.util.Log
import android.widget.Toast

import com.pelrorix.module_network.Bean.FwBindInfoPutBean
import com.pelrorix.module_network.Dao.EnvPostDao
import com.pelrorix.module_network.Dao.FwBindInfoDao
import com.pelrorix.module_network.NetworkMethods
import com.pelrorix.module_utils.base.BaseApplication
import com.pelrorix.module_utils.base.BleResult
import com.pelrorix.module_utils.base.BluetoothMsg
import com.pelrorix.module_utils.db.NoteData
import com.pelrorix.module_utils.db.NoteDataDao
import com.pelrorix.module_utils.utils.BleDataEvent
import com.pelrorix.module_utils.utils.SPUtil
import com.garlatix.pelrorix.blemodule.BleManager
import com.garlatix.pelrorix.blemodule.BleWriteUtil
import com.garlatix.pelrorix.blemodule.callback.BleGattCallback
import com.garlatix.pelrorix.blemodule.callback.BleMacScanCallback
import com.garlatix.pelrorix.blemodule.exception.BleException

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.util.Date
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * onCreate must run before any event handler. It sets mContext, bleWriteUtil, bleManager and the
 * companion mBluetoothManager, which later code dereferences with !!, and it registers both
 * EventBus and the broadcast receiver.
 */
class BluetoothLeService : Service() {

    /**
     * Holds notification bytes across calls: getBleMsg appends to it and subPackageOnce cuts
     * frames off its front. Every disconnect or failure path clears it, so a half frame from one
     * link never joins the next.
     */
    internal val btBuffer = BluetoothBuffer()
    /**
     * Scan callback used to find a device to bind, built once with this service and TIME_OUT. It
     * is stopped when ACTION_INDICATE_ON arrives or when a DFU notification has 0xDE at index 4.
     */
    internal val bindscan = BindScanCallback(this, TIME_OUT)
    /**
     * Current scan callback for reconnecting to a saved MAC. reConnect replaces it only when the
     * address changes, and ACTION_SCAN_AND_CONNECT_FAILED stops it.
     */
    var bleMacScanCallback: BleMacScanCallback? = null

    /**
     * Set to baseContext in onCreate. The SPUtil calls in fwBind, dealCfgData and getMsgEvent go
     * through it, so reading it before onCreate throws UninitializedPropertyAccessException.
     */
    internal lateinit var mContext: Context

    var isConnecting: Boolean = false

    /**
     * Counts service discoveries on the current connect attempt. connect and scanAndConnectDfu
     * reset it to 0, and their onServicesDiscovered callbacks increment it.
     */
    internal var notify_times = 0

    internal var time: Long = 0

    /**
     * Handles the two actions added by makeGattUpdateIntentFilter: adapter state changes and
     * connectivity changes.
     */
    private val mBleServiceReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                (BluetoothAdapter.ACTION_STATE_CHANGED) -> {
                    // Turning the adapter on only schedules work when an address is saved; that
                    // work runs 2 s later through OnReceiveTimerConsumer.
                    if (mBluetoothAdapter!!.state == BluetoothAdapter.STATE_ON && SPUtil.get(baseContext, "ADDRESS", "") != "") {
                        Observable.timer(2000, TimeUnit.MILLISECONDS).subscribe(OnReceiveTimerConsumer())
                    }
                    // When the adapter goes off, the stored gatt handles are dropped on both this
                    // service and bleManager, so IsBleConnect returns false from then on.
                    if (mBluetoothAdapter!!.state == BluetoothAdapter.STATE_OFF) {
                        bleManager!!.bluetoothGatt = null
                        mBluetoothGatt = null
                        isConnecting = false
                    }
                }
                ConnectivityManager.CONNECTIVITY_ACTION -> {
                    val connectionManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    val networkInfo = connectionManager.activeNetworkInfo
                    // Any usable network triggers an upload pass over stored readings through
                    // ACTION_UPLOAD_DB.
                    if (networkInfo != null && networkInfo.isAvailable) {
                        EventBus.getDefault().post(BluetoothMsg(ACTION_UPLOAD_DB))
                    } else {
                        Log.e("networkName", "没有可用网络")
                    }
                }
            }
        }
    }

    fun getMBleServiceReceiver(): BroadcastReceiver {
        return mBleServiceReceiver
    }

    /**
     * Looked up from the application's daoSession on every access. The application object must
     * therefore be a BaseApplication, or the cast throws ClassCastException.
     */
    val noteDao: NoteDataDao
        get() {
            val daoSession = (applicationContext as BaseApplication).daoSession
            return daoSession.noteDataDao
        }

    /**
     * Returns null, so the service cannot be bound and only works when started.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * START_NOT_STICKY: if the system kills the process, the service is not recreated until
     * something starts it again.
     */
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        return Service.START_NOT_STICKY
    }

    /**
     * 判断是否为数据包头
     */
    private fun isHead(b: ByteArray): Boolean {
        // Tests for the two-byte frame marker 0xFE 0x01 at the start. Callers reach it only once
        // btBuffer.bufferSize is at least 14.
        return b[0] == 0xFE.toByte() && b[1] == 0x01.toByte()
    }

    /**
     * Starts a bind scan with bindscan; results are handled by that callback, not here.
     */
    internal fun scanDevice() {
        Log.i(TAG, "scanDevice")
        bleManager!!.startLeScan(bindscan)
    }

    /**
     * Connects to a device picked for binding. Success counts only once services are discovered.
     * That step stores the gatt and device in the companion fields, starts the heartbeat, and
     * posts ACTION_INDICATE_ON, which turns indications on 2 s later.
     */
    private fun connect(device: BluetoothDevice) {
        notify_times = 0
        if (bleManager != null) {
            Log.i(TAG, "connect")
            bleManager!!.connect(device, false, object : BleGattCallback() {
                // A failed connect clears partial data and posts ACTION_BIND_CONNECT_BLE_FAILED,
                // whose handler closes the gatt and rescans after 500 ms.
                override fun onConnectFailure(bleException: BleException) {
                    Log.i(TAG, "onConnectFailure")
                    btBuffer.clearBuffer()
                    EventBus.getDefault().post(BluetoothMsg(ACTION_BIND_CONNECT_BLE_FAILED))
                }

                override fun onConnectSuccess(bluetoothGatt: BluetoothGatt, status: Int) {
                    Log.i(TAG, "onConnectSuccess")
                    isClick = true
                }


                override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
                    // IsBleConnect returns true only when both mBluetoothGatt and mBluetoothDevice
                    // are set, and the heartbeat starts only after they are.
                    mBluetoothGatt = gatt
                    notify_times++
                    mBluetoothDevice = device
                    startBleTest()
                    EventBus.getDefault().post(BluetoothMsg(ACTION_GATT_SERVICES_DISCOVERED_SUCCESS))
                    EventBus.getDefault().post(BluetoothMsg(ACTION_INDICATE_ON))
                    EventBus.getDefault().post(BluetoothMsg(ACTION_BIND_CONNECT_BLE_SUCCESS))
                }

                override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
                    // Marks traffic for the heartbeat, so any notification inside a 5 s window
                    // keeps the link counted as alive.
                    bleState = true
                    Log.i("test", "onCharacteristicChanged: " + DeviceBytes.byte2hex(characteristic.value))
                    getBleMsg(characteristic)
                    super.onCharacteristicChanged(gatt, characteristic)
                }


                override fun onCharacteristicWrite(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int) {
                    Log.i("test", "onCharacteristicWrite: " + DeviceBytes.byte2hex(characteristic!!.value))
                    super.onCharacteristicWrite(gatt, characteristic, status)
                }

                override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
                    super.onConnectionStateChange(gatt, status, newState)
                    Log.e("st1234", "newState" + newState)
                    // Closing on disconnect frees the client for the next connection.
                    if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        gatt!!.close()
                    }
                }

            })
        }
    }

    /**
     * Shows a toast when BLE is not supported but carries on; only a missing adapter stops it. The
     * bleManager null check matters only if bleManager was cleared, since onCreate sets it first.
     */
    private fun initBluetooth() {
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, "ble_not_supported", Toast.LENGTH_SHORT).show()
        }
        val mBluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        mBluetoothAdapter = mBluetoothManager.adapter
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "ble_not_supported", Toast.LENGTH_SHORT).show()
            return
        }
        if (bleManager == null) {
            bleManager = BleManager.getInstance(this)
        }

    }


    /**
     * Created in onCreate. Every write in the service goes through it, from both writeToDevice and
     * writeNewDfuToCharacteristic.
     */
    private var bleWriteUtil: BleWriteUtil? = null

    @Synchronized
    private fun writeToDevice(value: ByteArray) {
        // Each call starts a new thread and prepares a Looper on it before writing, so the write
        // and WriteToDeviceCallback run off the main thread. @Synchronized covers only starting
        // the thread, not the write itself.
        Thread(Runnable {
            Looper.prepare()
            bleWriteUtil!!.writeDataToCharacteristic(value, bleManager!!, WriteToDeviceCallback())
            Looper.loop()
        }).start()
    }

    /**
     * Uploads the stored calibration to the server. If the reply asks for it, the stored values
     * are overwritten and pushed to the device. It runs 3 s after ACTION_BIND_DEVICE, which
     * dealCfgData posts when a 0x0A sync reply has code 1.
     */
    private fun fwBind() {
                // Each preference falls back to 0 when unset. The reply handler below reuses dis1
                // to dis3 as read here, not as overwritten later.
                val p20 = SPUtil.get(this, "BACK_TO_CHECK_PROXY_20_NUM", 0) as Int
                val p30 = SPUtil.get(this, "BACK_TO_CHECK_PROXY_30_NUM", 0) as Int
                val p40 = SPUtil.get(this, "BACK_TO_CHECK_PROXY_40_NUM", 0) as Int
                val p50 = SPUtil.get(this, "BACK_TO_CHECK_PROXY_50_NUM", 0) as Int
                val p60 = SPUtil.get(this, "BACK_TO_CHECK_PROXY_60_NUM", 0) as Int
                val dis1 = SPUtil.get(this, "DISTANCE_BASE", 0) as Int
                val dis2 = SPUtil.get(this, "DISTANCE_ADD_HALF", 0) as Int
                val dis3 = SPUtil.get(this, "DISTANCE_ADD_THREE", 0) as Int
                var username = SPUtil.get(baseContext, "USERNAME", "") as String
                val token = SPUtil.get(baseContext, "TOKEN", "") as String
                var address = SPUtil.get(baseContext, "ADDRESS", "") as String

                // FIRMWARE_VERSION and TYPE default to 1 here, while some readers in dealCfgData
                // default to 0 or 2.
                val firmwareVersion = SPUtil.get(mContext, "FIRMWARE_VERSION", 1) as Int
                val type = SPUtil.get(mContext, "TYPE", 1) as Int
                NetworkMethods.FwBindInfoPut(username, token,
                        FwBindInfoDao(address, p20, p30, p40, p50, p60, dis1, dis1, dis2, dis3, firmwareVersion, type),
                        object : Observer<FwBindInfoPutBean> {
                            override fun onSubscribe(d: Disposable) {

                            }

                            override fun onNext(fwBindInfoPutBean: FwBindInfoPutBean) {
                                // Nothing changes unless ret is 0; network errors only reach
                                // onError, which logs them.
                                if (fwBindInfoPutBean.ret==0){
                                    // Read before any write below, so these hold the bounds stored
                                    // before this reply.
                                    val invalidMinDis = SPUtil.get(mContext, "INVALID_MIN_DIS", 50) as Int
                                    val invalidMaxDis=SPUtil.get(mContext, "INVALID_MAX_DIS", 100) as Int
                                    Log.e("getWriteBack", fwBindInfoPutBean.data.writeBack.toString() ?: "")
                                    // When writeBack is 1, the server values replace the local
                                    // ones. Type 1 stores baseProx as DISTANCE_BASE, while other
                                    // types store disOffset there and are the only ones that also
                                    // store the invalid distance bounds.
                                    if (fwBindInfoPutBean.data.writeBack==1){
                                  val type =SPUtil.get(mContext,"TYPE",1)as Int
                                        if (type == 1) { //P1设备
                                            SPUtil.put(mContext, "BACK_TO_CHECK_PROXY_20_NUM", fwBindInfoPutBean.data.aux20)
                                            SPUtil.put(mContext, "BACK_TO_CHECK_PROXY_30_NUM", fwBindInfoPutBean.data.aux30)
                                            SPUtil.put(mContext, "BACK_TO_CHECK_PROXY_40_NUM", fwBindInfoPutBean.data.aux40)
                                            SPUtil.put(mContext, "BACK_TO_CHECK_PROXY_50_NUM", fwBindInfoPutBean.data.aux50)
                                            SPUtil.put(mContext, "BACK_TO_CHECK_PROXY_60_NUM", fwBindInfoPutBean.data.aux60)
                                            SPUtil.put(mContext, "DISTANCE_BASE", fwBindInfoPutBean.data.baseProx)
                                            SPUtil.put(mContext, "DISTANCE_ADD_HALF", fwBindInfoPutBean.data.nearWorkProx)
                                            SPUtil.put(mContext, "DISTANCE_ADD_THREE", fwBindInfoPutBean.data.overLookProx)

                                            // Each value becomes 4 hex digits. For example,
                                            // baseProx 300, nearWorkProx 643 and overLookProx 450
                                            // give "012C" + "0283" + "01C2".
                                            val p1 = intToHexString(fwBindInfoPutBean.data.baseProx, 2) +
                                                    intToHexString(fwBindInfoPutBean.data.nearWorkProx, 2) +
                                                    intToHexString(fwBindInfoPutBean.data.overLookProx, 2)
                                            val push = intToHexString(fwBindInfoPutBean.data.aux20, 2) +
                                                    intToHexString(fwBindInfoPutBean.data.aux30, 2) +
                                                    intToHexString(fwBindInfoPutBean.data.aux40, 2) +
                                                    intToHexString(fwBindInfoPutBean.data.aux50, 2) +
                                                    intToHexString(fwBindInfoPutBean.data.aux60, 2)

                                            // The calibration push is posted at once and the
                                            // distance push 1 s later, so the device gets them in
                                            // that order through getMsgEvent's write handlers.
                                            Handler().post(Runnable { EventBus.getDefault().post(BluetoothMsg("ACTION_PUSH_CALIBRATION", push)) })
                                            Handler().postDelayed(Runnable { EventBus.getDefault().post(BluetoothMsg("ACTION_PUSH_PROXCFG", p1)) }
                                                    , 1000)
                                        }else{
                                            SPUtil.put(mContext, "BACK_TO_CHECK_PROXY_20_NUM", fwBindInfoPutBean.data.aux20)
                                            SPUtil.put(mContext, "BACK_TO_CHECK_PROXY_30_NUM", fwBindInfoPutBean.data.aux30)
                                            SPUtil.put(mContext, "BACK_TO_CHECK_PROXY_40_NUM", fwBindInfoPutBean.data.aux40)
                                            SPUtil.put(mContext, "BACK_TO_CHECK_PROXY_50_NUM", fwBindInfoPutBean.data.aux50)
                                            SPUtil.put(mContext, "BACK_TO_CHECK_PROXY_60_NUM", fwBindInfoPutBean.data.aux60)
                                            SPUtil.put(mContext, "DISTANCE_BASE", fwBindInfoPutBean.data.disOffset)
                                            SPUtil.put(mContext, "DISTANCE_ADD_HALF", fwBindInfoPutBean.data.nearWorkProx)
                                            SPUtil.put(mContext, "DISTANCE_ADD_THREE", fwBindInfoPutBean.data.overLookProx)
                                          SPUtil.put(mContext,"INVALID_MIN_DIS",fwBindInfoPutBean.data.invalidMinDist)
                                            SPUtil.put(mContext,"INVALID_MAX_DIS",fwBindInfoPutBean.data.invalidMaxDist)
                                            // Built from the values just stored: three distances
                                            // as 4 hex digits each and the two bounds as 2 digits
                                            // each, 16 digits in all. Bounds 40 and 120 become
                                            // "28" and "78".
                                            val dis = intToHexString(SPUtil.get(mContext,"DISTANCE_BASE", 0)as Int,2) +
                                                    intToHexString(SPUtil.get(mContext,"DISTANCE_ADD_HALF", 0)as Int, 2) +
                                                    intToHexString(SPUtil.get(mContext,"DISTANCE_ADD_THREE", 0)as Int, 2)+
                                                    intToHexString(SPUtil.get(mContext,"INVALID_MIN_DIS", 50)as Int, 1)+
                                                    intToHexString(SPUtil.get(mContext,"INVALID_MAX_DIS", 100)as Int, 1)
                                            EventBus.getDefault().post(BluetoothMsg("ACTION_PUSH_PROXCFG", dis))

                                        }


                                  }else{
                                   // When the server sends nothing back, a type 2 device whose
                                   // stored bounds differ from 50 and 100 gets its current
                                   // distances pushed with bounds "32" and "64" (50 and 100). The
                                   // stored bounds are not rewritten here.
                                   val type =SPUtil.get(mContext,"TYPE",1)as Int
                                   if (type==2){
                                       if (invalidMaxDis!=100||invalidMinDis!=50){
                                           val dis = intToHexString(dis1, 2) +
                                                   intToHexString(dis2, 2) +
                                                   intToHexString(dis3, 2)+
                                                   intToHexString(50, 1) +
                                                   intToHexString(100, 1)
                                           EventBus.getDefault().post(BluetoothMsg("ACTION_PUSH_PROXCFG", dis))
                                       }
                                   }

                                    }
                                }
                            }

                            override fun onError(e: Throwable) {
                                Log.e("st", "fw" + e.message)
                            }

                            override fun onComplete() {

                            }
                        }
                )


    }

    /**
     * Left-pads the uppercase hex of a to 2*len digits. For a = 10 and len = 2, "a" gets 3 zeros
     * and becomes "000A". Wider values are not cut: a = 300 with len = 1 gives "12C". A negative a
     * gives 8 digits of two's complement.
     */
    private fun intToHexString(a: Int, len: Int): String {
        var hex = Integer.toHexString(a)
        val num = (len shl 1) - hex.length
        if (num > 0) {
            for (n in 0 until num)
                hex = "0$hex"
        }
        return hex.toUpperCase()
    }

    /**
     * bleManager is created before initBluetooth, so that method skips its null branch. Events in
     * MAIN mode posted from other threads wait until onCreate returns, so the flags and fields set
     * after register are in place before any handler runs. mBluetoothManager, which IsBleConnect
     * needs, is set last.
     */
    override fun onCreate() {
        super.onCreate()
        bleManager = BleManager.getInstance(this)
        bleManager!!.setScanDeviceName(BleManager.CLOULIP_P1 or BleManager.CLOULIP_P2)
        EventBus.getDefault().register(this)
        isClick = false
        isUpData = false
        isFirstBind = true
        isDFU = false
        mContext = baseContext
        bleWriteUtil = BleWriteUtil()
        initBluetooth()
        registerReceiver(mBleServiceReceiver, makeGattUpdateIntentFilter())
        mBluetoothManager = baseContext.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
    }


    /**
     * Does nothing while a GATT link is up. The scan callback is built on first use and for each
     * new address (the scan for the earlier one stopped), and is reused as is for the same address.
     */
    private fun reConnect(mac: String) {
        if (IsBleConnect()) return

        if ((bleMacScanCallback as ReConnectScanCallback?)?.mac != mac) {
            bleMacScanCallback?.let { bleManager!!.stopScan(it) }
            bleMacScanCallback = ReConnectScanCallback(this, mac, mac, java.lang.Long.MAX_VALUE)
        }

        // Only an address that splits into six colon-separated groups starts the scan. An empty
        // string splits into one empty group, which dropLastWhile removes, leaving zero groups, so
        // no scan starts. The callback above is still replaced.
        val res = Regex(":").split(mac, 0)

        val groups = res.dropLastWhile { it.isEmpty() }.toTypedArray()//只处理标准格式的mac地址
        if (groups.size == 6) {
            bleManager!!.startLeScan(bleMacScanCallback!!)
        }

    }

    internal var data: ByteArray? = null

    /**
     * Tries to cut one frame from the front of btBuffer and returns true when the buffer changed,
     * so another pass may succeed. A frame starts with 0xFE 0x01 and carries its total length,
     * big-endian, in bytes 2 and 3; FE 01 00 28 means 40 bytes. With fewer than 14 bytes buffered,
     * or a length of 0 or more than is buffered, it returns false and waits for more data.
     */
    private fun subPackageOnce(): Boolean {
        Log.e("subPackageOnce", btBuffer.bufferSize.toString() ?: "")
        if (btBuffer.bufferSize >= 14) {
            val head = btBuffer.buffer
            // Out of step: bytes before the next 0xFE 0x01 are dropped and the loop runs again. If
            // no marker is found, the bytes stay and it returns false.
            if (!isHead(head)) {
                pkgSize = -1
                for (i in 0 until head.size - 1) {
                    if (head[i] == 0xFE.toByte() && head[i + 1] == 0x01.toByte()) {
                        btBuffer.releaseFrontBuffer(i)
                        return true
                    }
                }
                return false
            }
            Log.e("subPackageOnce", byteToInt(head[2], head[3]).toString() ?: "")
            pkgSize = byteToInt(head[2], head[3])
            if (pkgSize > 0 && pkgSize <= btBuffer.bufferSize) {
                subData(pkgSize)
                return true
            }
        }
        return false
    }

    @Synchronized
    internal fun getBleMsg(characteristic: BluetoothGattCharacteristic) {
        val value = characteristic.value
        if (value != null) {
            btBuffer.appendBuffer(value)
            while (subPackageOnce()) {
            }
        }

    }

    /**
     * The frame leaves the buffer before any check, so a too-short frame is dropped rather than
     * blocking the loop. Frames under 141 bytes carry their type at byte 13: 0x0F or 0x0E is a
     * reading, stored from byte 12 on, and any other type goes to dealCfgData. Longer frames carry
     * it at byte 14; only 0x0F is kept, from byte 13 on, and the rest are discarded.
     */
    private fun subData(pkgSize: Int) {
        val time = System.currentTimeMillis()
        var data = btBuffer.getFrontBuffer(pkgSize)
        btBuffer.releaseFrontBuffer(pkgSize)
        if (pkgSize < 14 || data.size < pkgSize) {
            return
        }
        if (pkgSize < 141) {
            if (data[13] == 0x0F.toByte() || data[13] == 0x0E.toByte()) {
                Log.e("cyy real data", DeviceBytes.byte2hex(data))

                // For pkgSize 40, bleData is the 28 bytes from index 12, so the type byte sits at
                // its index 1.
                val bleData = ByteArray(pkgSize - 12)
                System.arraycopy(data, 12, bleData, 0, pkgSize - 12)

                Log.e("cyy ble data", DeviceBytes.byte2hex(bleData))
                dealBleData(time, bleData)
            } else {
                dealCfgData(data)
                Log.e("cyy cfg data", DeviceBytes.byte2hex(data))
            }

        } else {

            if (data[14] == 0x0F.toByte()) {

                val bleData = ByteArray(pkgSize - 13)
                Log.e("cyy real data", DeviceBytes.byte2hex(data))
                System.arraycopy(data, 13, bleData, 0, pkgSize - 13)
                Log.e("cyy ble data", DeviceBytes.byte2hex(bleData))
                dealBleData(time, bleData)
            }

        }
    }

    /**
     * Stores one reading stamped with the frame's arrival time and the current TYPE and USERNAME,
     * then asks for an upload. ACTION_UPLOAD_DB sends only rows whose type and user match the
     * values current at upload time.
     */
    private fun dealBleData(time: Long, data: ByteArray) {

        val type = SPUtil.get(baseContext, "TYPE", 1) as Int
        val name =SPUtil.get(baseContext,"USERNAME","")as String
        val noteData = NoteData(time, data, type,name)
        Log.e("dealBleData data", DeviceBytes.byte2hex(data))
        Log.e("base64", Base64.encodeToString(data, Base64.DEFAULT))
        Log.e("db time", time.toString() ?: "")
        Log.e("db type", type.toString() ?: "")

        noteDao.insert(noteData)
        EventBus.getDefault().post(BluetoothMsg(ACTION_UPLOAD_DB))
    }

    /**
     * 数据处理
     *
     */
    private fun dealCfgData(data: ByteArray) {
        // minSize is one past the highest index each type reads, so a shorter frame is ignored
        // instead of throwing; for example 0x02 reads up to 25 and 0x0d up to 23. Unknown types
        // fall back to 14, which subData already guarantees, and match no branch below.
        val minSize = when (data[13].toInt()) {
            0x02 -> 26
            0x05 -> 22
            0x06 -> 16
            0x07 -> 16
            0x08 -> 15
            0x09 -> 20
            0x0A -> 15
            0x0d -> 24
            else -> 14
        }
        if (data.size < minSize) {
            return
        }
        when (data[13].toInt()) {
            0x02 -> {
                // Each setting is stored as the hex string of its two bytes, not as a number.
                // SHAKE_INTENSITY is uppercased; the others are kept as byte2hex returns them.
                val shake_1 = byteArrayOf(data[14], data[15])
                val shake_2 = byteArrayOf(data[16], data[17])
                val shake_3 = byteArrayOf(data[18], data[19])
                val shake_4 = byteArrayOf(data[20], data[21])
                val shake_5 = byteArrayOf(data[22], data[23])
                val shake_6 = byteArrayOf(data[24], data[25])
                SPUtil.put(mContext, "SHAKE_OPEN_STATE", DeviceBytes.byte2hex(shake_1))
                SPUtil.put(mContext, "SHAKE_INTENSITY", DeviceBytes.byte2hex(shake_2).toUpperCase())
                SPUtil.put(mContext, "SHAKE_INTERVAL", DeviceBytes.byte2hex(shake_3))
                SPUtil.put(mContext, "SHAKE_MIN_LIGHT", DeviceBytes.byte2hex(shake_4))
                SPUtil.put(mContext, "SHAKE_MAX_LIGHT", DeviceBytes.byte2hex(shake_5))
                SPUtil.put(mContext, "USE_EYE_TIRE_TIME", DeviceBytes.byte2hex(shake_6))
                val str = DeviceBytes.byte2hex(shake_1)
                val lubUseTime = DeviceBytes.byte2hex(shake_6)
                var byteArrayHex = DeviceBytes.hexStringToByte(lubUseTime)
                Log.e("振动 开启状态", DeviceBytes.byte2hex(shake_1) ?: "")
                Log.e("振动 强度", byteToInt(data[16], data[17]).toString() ?: "")
                Log.e("振动 间隔", byteToInt(data[18], data[19]).toString() ?: "")
                Log.e("振动 最小光强", byteToInt(data[20], data[21]).toString() ?: "")
                Log.e("振动 最大光强", DeviceBytes.byte2hex(shake_5) ?: "")
                Log.e("振动 用眼疲劳时间", byteToInt(data[24], data[25]).toString() ?: "")
            }
            0x05 -> {
                Log.e("光照 基准数", byteToInt(data[14], data[15]).toString() ?: "")
                Log.e("光照 343+300", byteToInt(data[16], data[17]).toString() ?: "")
                val baseNote = byteArrayOf(data[14],data[15])
                val has343 = byteArrayOf(data[16], data[17])
                val more150 = byteArrayOf(data[18], data[19])
                // For type 2 with NEED_DFU_NINT set, no distances are stored. The frame instead
                // starts the update path: ACTION_DFU_INIT when FIRMWARE_VERSION is at least 6
                // (unset counts as 0), and ACTION_INTO_DFU otherwise. Without the flag, the three
                // distances and the two one-byte bounds at 20 and 21 are stored.
                val type = SPUtil.get(baseContext, "TYPE", 1) as Int
                if (type == 2) {
                    if (SPUtil.get(mContext, "NEED_DFU_NINT", false) as Boolean) {
                        if (SPUtil.get(mContext, "FIRMWARE_VERSION", 0) as Int >= 6) {
                            Log.e("ACTION_BIND_DEVICE", "ACTION_DFU_INIT")
                            EventBus.getDefault().post(BluetoothMsg(ACTION_DFU_INIT))
                        } else {
                            Log.e("ACTION_BIND_DEVICE", "ACTION_INTO_DFU" + (SPUtil.get(mContext, "FIRMWARE_VERSION", 0) as Int))
                            EventBus.getDefault().post(BluetoothMsg(ACTION_INTO_DFU))
                        }
                    } else {
                        SPUtil.put(mContext, "DISTANCE_BASE", byteToInt(baseNote[0], baseNote[1]))
                        SPUtil.put(mContext, "DISTANCE_ADD_HALF", byteToInt(has343[0], has343[1]))
                        SPUtil.put(mContext, "DISTANCE_ADD_THREE", byteToInt(more150[0], more150[1]))
                        SPUtil.put(mContext,"INVALID_MIN_DIS",data[20].toInt()and 0xff)
                        SPUtil.put(mContext,"INVALID_MAX_DIS",data[21].toInt()and 0xff)
                        Log.e("光照 基准数", byteToInt(data[14], data[15]).toString() ?: "")
                        Log.e("光照 343+300", byteToInt(data[16], data[17]).toString() ?: "")
                        Log.e("光照 基准数+150", byteToInt(data[18], data[19]).toString() ?: "")
                        Log.e("光照", (data[20].toInt() and 0xff).toString())
                        Log.e("光照 ", (data[19].toInt() and 0xff).toString())
                    }

                } else { //更新基准距离
                    // Other types store no bounds. With NEED_DFU_NINT set, the distances are kept
                    // only when the base is nonzero and REAL is false, so a zero base never
                    // overwrites a stored one. Without the flag they are always stored.
                    if (SPUtil.get(mContext, "NEED_DFU_NINT", false) as Boolean) {
                        if (byteToInt(baseNote[0], baseNote[1]) != 0 && !(SPUtil.get(mContext, "REAL", false) as Boolean)) {
                            SPUtil.put(mContext, "DISTANCE_BASE", byteToInt(baseNote[0], baseNote[1]))
                            SPUtil.put(mContext, "DISTANCE_ADD_HALF", byteToInt(has343[0], has343[1]))
                            SPUtil.put(mContext, "DISTANCE_ADD_THREE", byteToInt(more150[0], more150[1]))
                        }
                    }
                    else {
                        SPUtil.put(mContext, "DISTANCE_BASE", byteToInt(data[14], data[15]))//基准数
                        SPUtil.put(mContext, "DISTANCE_ADD_HALF", byteToInt(data[16], data[17]))//343+300
                        SPUtil.put(mContext, "DISTANCE_ADD_THREE", byteToInt(data[18], data[19]))//基准数+150
                    }
                }

            }
            0x06 -> {
                Log.e("时间 分钟数", byteToInt(data[14], data[15]).toString() ?: "")
            }
            0x07 -> {
                val typeLow = data[14].toInt() and 0xff
                val typeHigh = data[15].toInt() and 0xff
                // TYPE defaults to 2 in this branch. BATTERY_POWOFF is stored only for type 2
                // frames that include byte 16, and the 0x0A branch later compares it with 10.
                val type = SPUtil.get(baseContext, "TYPE", 2) as Int
                if (type == 2 && data.size > 16) {
                    SPUtil.put(mContext, "BATTERY_POWOFF", data[16].toInt() and 0xff)
                }
                SPUtil.put(mContext, "BATTERY_STATE", data[14].toInt() and 0xff)
                SPUtil.put(mContext, "BATTERY_PERCENT", data[15].toInt() and 0xff)
                EventBus.getDefault().post(BleDataEvent(50, typeLow, typeHigh))
                Log.e("电池 电池状态", data[14].toString() + "" ?: "")
                Log.e("电池 电池电量百分比", data[15].toString() + "" ?: "")

            }
            0x08 -> {
                Log.e("提醒模式", data[14].toString() ?: "")
                // The mask stores the byte as 0 to 255, so 0xFF is kept as 255 rather than -1.
                SPUtil.put(mContext, "SHAKE_TIME", data[14].toInt() and 0xff)
                EventBus.getDefault().post(BluetoothMsg("ACTION_HAS_GET_VIBRATION_DETECT"))
            }
            0x09 -> {
                // Type 2 needs 24 bytes, more than the 20 that minSize guarantees, for the three
                // offset values. Each offset is a 16-bit value minus 30000, so a raw 0x75 0x30
                // (30000) reads as 0 and 29990 as -10. Other types send two 16-bit light values
                // and two signed single bytes, posted with 0 in the third slot.
                val type = SPUtil.get(baseContext, "TYPE", 2) as Int
                if (type == 2) {
                    if (data.size < 24) {
                        return
                    }
                    val data1x = byteToInts(data[18], data[19]) - 30000
                    val data1y = byteToInts(data[20], data[21]) - 30000
                    val data1z = byteToInts(data[22], data[23]) - 30000
                    val data2x = byteToInt(data[14], data[15])
                    val data2y = byteToInt(data[16], data[17])
                    Log.e(">>>>>>2", "实时数据" + data2y + "----" + data2x + "-----" + data1z)
                    EventBus.getDefault().post(BleDataEvent(0x6E, data2x, data2y, data1x, data1y, data1z))
                } else {
                    val outSide = data[14]
                    val medium = data[15]
                    val abLightData1 = byteToInt(data[16], data[17])
                    val abLightData2 = byteToInt(data[18], data[19])
                    Log.e(">>>>>>1", "实时数据" + abLightData2 + "----" + abLightData1 + "-----" + medium)
                    EventBus.getDefault().post(BleDataEvent(0x6E, abLightData1, abLightData2, 0, outSide.toInt(), medium.toInt()))

                }

            }
            0x0A -> {
                Log.e("+++++", "数据同步完成")
                val code = data[14]
                // While NEED_DFU_NINT is set, the sync reply is ignored. Code 1 sends the clock
                // (ACTION_FINISH_SYNC_RET) and starts fwBind through ACTION_BIND_DEVICE. For type
                // 2 it also posts ACTION_PUSH_POWOFF unless BATTERY_POWOFF is already 10; an unset
                // value counts as 5, so the push goes out.
                if (!(SPUtil.get(mContext, "NEED_DFU_NINT", false) as Boolean)) {
                    EventBus.getDefault().post(BleDataEvent(0x7A, code))
                    if (code == 0x01.toByte()) {
                        EventBus.getDefault().post(BluetoothMsg("ACTION_FINISH_SYNC_RET"))
                        EventBus.getDefault().post(BluetoothMsg(ACTION_BIND_DEVICE))
                        val powOff = SPUtil.get(mContext, "BATTERY_POWOFF", 5) as Int
                        if (powOff != 10) {
                            val type = SPUtil.get(baseContext, "TYPE", 1) as Int
                            if (type == 2) {
                                EventBus.getDefault().post(BluetoothMsg("ACTION_PUSH_POWOFF"))
                            }

                        }

                    }
                }
            }
            0x0d -> {
                // Five 16-bit calibration values. With NEED_DFU_NINT set, they are stored only if
                // the first is nonzero and REAL is false; then FIRMWARE_VERSION 9 or more just
                // sets isDFU, while a lower or unset version posts ACTION_INTO_DFU. Without the
                // flag they are stored whenever REAL is false.
                val value1 = byteToInt(data[14], data[15])
                val value2 = byteToInt(data[16], data[17])
                val value3 = byteToInt(data[18], data[19])
                val value4 = byteToInt(data[20], data[21])
                val value5 = byteToInt(data[22], data[23])
                Log.e("0d", (SPUtil.get(mContext, "NEED_DFU_NINT", false) as Boolean).toString() + "----" + SPUtil.get(mContext, "FIRMWARE_VERSION", 0))
                if (SPUtil.get(mContext, "NEED_DFU_NINT", false) as Boolean) {
                    if (byteToInt(data[14], data[15]) != 0 && !(SPUtil.get(mContext, "REAL", false) as Boolean)) {
                        SPUtil.put(mContext, "BACK_TO_CHECK_PROXY_20_NUM", value1)
                        SPUtil.put(mContext, "BACK_TO_CHECK_PROXY_30_NUM", value2)
                        SPUtil.put(mContext, "BACK_TO_CHECK_PROXY_40_NUM", value3)
                        SPUtil.put(mContext, "BACK_TO_CHECK_PROXY_50_NUM", value4)
                        SPUtil.put(mContext, "BACK_TO_CHECK_PROXY_60_NUM", value5)
                    }

                    if ((SPUtil.get(mContext, "FIRMWARE_VERSION", 0) as Int) >= 9)
                        isDFU = true
                    else {
                        EventBus.getDefault().post(BluetoothMsg(ACTION_INTO_DFU))
                    }
                } else {
                    if (!(SPUtil.get(mContext, "REAL", false) as Boolean)) {
                        SPUtil.put(mContext, "BACK_TO_CHECK_PROXY_20_NUM", value1)
                        SPUtil.put(mContext, "BACK_TO_CHECK_PROXY_30_NUM", value2)
                        SPUtil.put(mContext, "BACK_TO_CHECK_PROXY_40_NUM", value3)
                        SPUtil.put(mContext, "BACK_TO_CHECK_PROXY_50_NUM", value4)
                        SPUtil.put(mContext, "BACK_TO_CHECK_PROXY_60_NUM", value5)
                    }
                }


                Log.e("pro20 ", value1.toString() ?: "")
                Log.e("pro30", value2.toString() ?: "")
                Log.e("pro40 ", value3.toString() ?: "")
                Log.e("pro50 ", value4.toString() ?: "")
                Log.e("pro60 ", value5.toString() ?: "")
            }
        }
    }

    /**
     * 数据同步事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDataSynEvent(msg: BleResult) {
        when (msg.msg) {
            // Any exception from connect is swallowed here, so a bad result produces no failure
            // event.
            ACTION_BIND_CONNECT_BLE_DEVICE -> {
                isClick = true
                isFirstBind = false
                try {
                    val device = msg.result
                    connect(device)
                } catch (e: Exception) {

                }
            }

        }
    }

    /**
     * Length read from the last frame header, or -1 after a resync.
     */
    private var pkgSize = -1
    internal var isClick: Boolean = false
    /**
     * Tells ACTION_CONNECT_DFU_TARGET which path to take. It is set by a 0x0d reply with
     * FIRMWARE_VERSION 9 or more and by ACTION_DFU_CONNECT_SECOND. It is cleared in onCreate, by
     * ACTION_INDICATE_ON and by ACTION_SCAN_AND_CONNECT_BLE_DEVICE.
     */
    internal var isDFU: Boolean = false
    @Volatile
    internal var isUpData: Boolean = false
    private var isFirstBind: Boolean = false
    var bleMacConnectCallback: BleGattCallback? = null
    /**
     * Heartbeat subscription from startBleTest, disposed before each restart.
     */
    private var bleTest: Disposable? = null
    /**
     * 接收事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getMsgEvent(msg: BluetoothMsg) {
        // TYPE is read once per event and defaults to 1. Most write handlers test type == 1 and
        // give every other type the infoSet framing, but some test type == 2, so a type that is
        // neither gets the P1 framing there.
        val type = SPUtil.get(baseContext, "TYPE", 1) as Int
        when (msg.action) {
            // Prepares the second DFU connection. It drops the current link and its partial data,
            // sets isDFU, and rewrites FIRMWARE_VERSION: for type 1, 10 when DFU_VERSION is 10 or
            // unset and 9 otherwise; for other types, 6. It then reconnects to STATE_DFU_ADDRESS
            // after 2 s; Observable.timer delivers on RxJava's computation scheduler, so reConnect
            // runs off the main thread.
            ACTION_DFU_CONNECT_SECOND -> {
                if (mBluetoothGatt != null) {

                    mBluetoothGatt!!.close()
                }
                bleManager!!.closeBluetoothGatt()
                isClick = false
                btBuffer.clearBuffer()
                isDFU = true
                if (type == 1) {
                    Log.e("st1234", type.toString()+"ACTION_DFU_COONNECT_SECOND")
                    if (SPUtil.get(mContext, "DFU_VERSION", 10) as Int == 10) {
                        SPUtil.put(mContext, "FIRMWARE_VERSION", 10)

                    } else SPUtil.put(mContext, "FIRMWARE_VERSION", 9)
                } else {
                    SPUtil.put(mContext, "FIRMWARE_VERSION", 6)
                }
                isClick = true
                val name = SPUtil.get(mContext, "STATE_DFU_ADDRESS", "") as String
                Log.e("st1234", "$name"+"ACTION_DFU_COONNECT_SECOND-----"+isDFU)
                try {
                    Observable.timer(2, TimeUnit.SECONDS)
                            .subscribe(object:Consumer<Long>{
                                override fun accept(t: Long?) {
                                    reConnect(name)
                                }

                            })

                } catch (e: Exception) {
                    Log.e("BlueTooth", e.message)
                }

            }

            // Starts a fresh bind: isFirstBind is set and old bytes are cleared before scanning.
            ACTION_SCAN_BLE_DEVICE -> {
                isFirstBind = true
                Log.e("st", "ACTION_SCAN_BLE_DEVICE")
                btBuffer.clearBuffer()
                scanDevice()
            }
            ACTION_STOP_SCAN_BLE_DEVICE -> {
                Log.e("st", "ACTION_STOP_SCAN_BLE_DEVICE")
            }
            // This handler runs in MAIN mode, so Handler() binds to the main looper, and the bind
            // scan restarts 500 ms after the failed connect.
            ACTION_BIND_CONNECT_BLE_FAILED -> {
                if (mBluetoothGatt != null) {
                    mBluetoothGatt!!.close()
                }
                bleManager!!.closeBluetoothGatt()
                isClick = false
                btBuffer.clearBuffer()
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        scanDevice()
                    }
                }, 500)

            }
            ACTION_BIND_DEVICE -> {
                // fwBind runs 3 s after the bind is confirmed.
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        fwBind()
                    }
                }, 3000)

            }
            "ACTION_PUSH_POWOFF" -> {
                // Fixed payload with command 0x1F, always built with infoSet. In the shown code
                // only the type 2 branch of dealCfgData posts this message.
                val push = DeviceBytes.infoSet(0x1F.toByte(), "0A14")
                writeToDevice(push)
            }

            ACTION_BIND_CONNECT_BLE_SUCCESS -> {
                Log.e("st", "ACTION_BIND_CONNECT_BLE_SUCCES")
            }
            "ACTION_PUSH_INIT" -> {
                // Commands 0x17 here, 0x1b and 0x15 below pass msg.data through unchanged. Type 1
                // uses the P1 framing and every other type uses infoSet.
                Log.e("dfu", "ACTION_PUSH_INIT")
                if (type == 1) {
                    val push = DeviceBytes.infoSetP1(0x17.toByte(), msg.data)
                    writeToDevice(push)
                } else {
                    val push = DeviceBytes.infoSet(0x17.toByte(), msg.data)
                    writeToDevice(push)
                }
            }
            "ACTION_PUSH_CALIBRATION" -> {
                Log.e("dfu", "强制升级")
                if (type == 1) {
                    val push = DeviceBytes.infoSetP1(0x1b.toByte(), msg.data)
                    writeToDevice(push)
                } else {
                    val push = DeviceBytes.infoSet(0x1b.toByte(), msg.data)
                    writeToDevice(push)
                }
            }
            "ACTION_SET_NUM_CALIBRATION" -> {
                Log.e("dfu", "ACTION_SET_NUM_CALIBRATION")
                // Only type 1 sends this; other types drop the message.
                if (type == 1) {
                    val push = DeviceBytes.infoSetP1(0x1D.toByte(), msg.data)
                    writeToDevice(push)
                }

            }
            "ACTION_PUSH_PROXCFG" -> {
                Log.e("dfu", "ACTION_PUSH_PROXCFG")
                if (type == 1) {
                    val push = DeviceBytes.infoSetP1(0x15.toByte(), msg.data)
                    writeToDevice(push)
                } else {
                    val push = DeviceBytes.infoSet(0x15.toByte(), msg.data)
                    writeToDevice(push)
                }
            }
            ACTION_INDICATE_ON -> {
                // Stops the bind scan once the link is up. Enabling indications waits 2 s and runs
                // on the computation scheduler, so the 200 ms sleep inside does not block the main
                // thread.
                bleManager!!.stopScan(bindscan)
                // Indications on: any DFU init is done, so the next reconnect enables them again.
                isDFU = false
                Observable.timer(2, TimeUnit.SECONDS)
                        .subscribe(object: Consumer<Long> {
                            override fun accept(t: Long?) {
                                enableNotificationOfCharacteristic(true)
                            }
                        })

            }

            "ACTION_PUSH_VIBRATION" -> {
                val push: ByteArray
                if (type == 2) {
                    push = DeviceBytes.infoSet(0x12.toByte(), msg.data)
                } else {
                    push = DeviceBytes.infoSetP1(0x12.toByte(), msg.data)
                }
                writeToDevice(push)
            }
            "ACTION_FINISH_SYNC" -> {
                // Asks for sync status with command 0x0A; the reply is handled by dealCfgData's
                // 0x0A branch.
                val push: ByteArray
                if (type == 2) {
                    push = DeviceBytes.infoGet(0x0A.toByte())
                } else {
                    push = DeviceBytes.infoGetP1(0x0A.toByte())
                }
                writeToDevice(push)
            }
            "ACTION_PUSH_VIBRATION_DETECT" -> {
                val push: ByteArray
                if (type == 2) {
                    push = DeviceBytes.infoSet(0x18.toByte(), msg.data)
                } else {
                    push = DeviceBytes.infoSetP1(0x18.toByte(), msg.data)
                }
                writeToDevice(push)
            }
            "ACTION_INTO_REAL_TIME" -> {
                // Command 0x19 with payload "01" here and "00" in ACTION_CLOSE_REAL_TIME; both
                // pick the framing by type == 2.
                val push: ByteArray
                if (type == 2) {
                    push = DeviceBytes.infoSet(0x19.toByte(), "01")
                } else {
                    push = DeviceBytes.infoSetP1(0x19.toByte(), "01")
                }
                writeToDevice(push)
            }
            "ACTION_CLOSE_REAL_TIME" -> {
                val push: ByteArray
                if (type == 2) {
                    push = DeviceBytes.infoSet(0x19.toByte(), "00")
                } else {
                    push = DeviceBytes.infoSetP1(0x19.toByte(), "00")
                }
                writeToDevice(push)
            }
            ACTION_BLE_DEVICE_DISCONNECTED -> {
                Log.e("BlueTooth", "ACTION_BLE_DEVICE_DISCONNECTED")
                // Posted by the heartbeat and by a failed notification setup. If the link is still
                // connected, nothing happens. Otherwise the gatt is closed and, when an address is
                // saved, reConnect scans for it.
                if (IsBleConnect()) {
                    return
                }


                if (mBluetoothGatt != null) {

                    mBluetoothGatt!!.close()
                }
                isClick = false
                btBuffer.clearBuffer()

                if ((SPUtil.get(this, "ADDRESS", "") as String) != "") {
                    try {
                        // Both branches end in reConnect unless the link came back between the two
                        // checks; reConnect itself returns at once while IsBleConnect is true.
                        if (mBluetoothDevice == null) {
                            val name = SPUtil.get(baseContext, "ADDRESS", "") as String
                            reConnect(name)
                        } else {
                            if (!IsBleConnect()) {
                                val name = SPUtil.get(baseContext, "ADDRESS", "") as String
                                reConnect(name)
                            }
                        }

                    } catch (e: Exception) {
                        Log.e("BlueTooth", e.message)
                    }

                }
            }
            "ACTION_FINISH_SYNC_RET" -> {
                // The payload is seven bytes: zone, second, minute, hour, day, month, year. The
                // zone is the raw offset in whole hours plus 12, ignoring daylight saving and
                // truncating toward zero. UTC+8 gives 20 ("14"), UTC+5:30 gives 17 ("11"), and
                // UTC-3:30 gives 9 ("09").
                val tz = TimeZone.getDefault()
                val time_zone = toHex(tz.rawOffset / 3600 / 1000 + 12)
                val time = System.currentTimeMillis()
                var date = Date(time)
                // The Date getters return local time. Month is zero-based, hence + 1, and year
                // counts from 1900, so the value sent is years past 2017; ten years past it gives
                // "0A".
                val hour = toHex(date.hours)
                val second = toHex(date.seconds)
                val minute = toHex(date.minutes)
                val day = toHex(date.date)
                val month = toHex(date.month + 1)
                val year = toHex(date.year + 1900 - 2017)

                val time_data = time_zone + second + minute + hour + day + month + year

                // Only type 2 devices are sent the time.
                if (type == 2) {
                    val push = DeviceBytes.infoSet(0x16.toByte(), time_data)
                    writeToDevice(push)
                }

            }
            "ACTION_GET_VIBRATION_DETECT" -> {
                val push: ByteArray
                if (type == 2) {
                    push = DeviceBytes.infoGet(0x08.toByte())
                } else {
                    push = DeviceBytes.infoGetP1(0x08.toByte())
                }
                writeToDevice(push)
            }
            ACTION_TO_DISCONNECT_BLE_DEVICE -> {
                Log.e("duf", "ACTION_TO_DISCONNECT_BLE_DEVICE")
                // Closes the link, shuts bleWriteUtil down and posts
                // ACTION_DISCONNECT_BLE_SUCCESS. ADDRESS stays saved, unlike in
                // ACTION_TO_CHANGE_BLE_DEVICE.
                if (mBluetoothGatt != null) {

                    mBluetoothGatt!!.close()
                }
                bleManager!!.closeBluetoothGatt()

                bleState = false
                isClick = false
                bleWriteUtil!!.shutdown()
                btBuffer.clearBuffer()


                EventBus.getDefault().post(BluetoothMsg(ACTION_DISCONNECT_BLE_SUCCESS))
            }
            ACTION_TO_CHANGE_BLE_DEVICE -> {
                Log.e("CHANGE_BLE_DEVICE", "ACTION_TO_CHANGE_BLE_DEVICE")
                // ADDRESS is cleared first, so every reconnect path, each of which needs a saved
                // address, does nothing from now on. Clearing mBluetoothDevice makes IsBleConnect
                // return false.
                SPUtil.put(baseContext, "ADDRESS", "")
                if (mBluetoothGatt != null) {
                    mBluetoothGatt!!.close()
                }
                bleManager!!.closeBluetoothGatt()

                mBluetoothDevice = null
                bleState = false
                isClick = false
                btBuffer.clearBuffer()

                EventBus.getDefault().post(BluetoothMsg(ACTION_DISCONNECT_BLE_SUCCESS))
            }
            ACTION_SCAN_AND_CONNECT_BLE_DEVICE -> {
                Log.e("st", "ACTION_SCAN_AND_CONNECT_BLE_DEVICE")
                // Acts only with the adapter on and an address saved. isDFU is cleared, so a later
                // ACTION_CONNECT_DFU_TARGET takes the first-connect path.
                if (mBluetoothAdapter!!.state == BluetoothAdapter.STATE_ON) {
                    isDFU = false
                    if (SPUtil.get(mContext, "ADDRESS", "") != "") {
                        try {
                            Log.e("重连", SPUtil.get(baseContext, "ADDRESS", "") as String)
                            if (mBluetoothDevice == null) {
                                val name = SPUtil.get(baseContext, "ADDRESS", "") as String
                                reConnect(name)
                            } else {
                                if (!IsBleConnect()) {
                                    val name = SPUtil.get(baseContext, "ADDRESS", "") as String
                                    reConnect(name)
                                }
                            }
                        } catch (e: Exception) {
                            Log.e("BlueTooth", e.message)
                        }


                        Log.e("重连", ((SPUtil.get(mContext, "ADDRESS", "") != "").toString() + "---" + (SPUtil.get(mContext, "FIRMWARE_VERSION", 0) as Int)).toString() ?: "")
                    }


                }
            }
            // Stopping the scan sits in try because bleMacScanCallback may still be null. A
            // reconnect to the saved address follows after 1 s.
            ACTION_SCAN_AND_CONNECT_FAILED -> {
                try {
                    bleManager!!.stopScan(bleMacScanCallback!!)
                } catch (e: Exception) {

                }

                if (mBluetoothGatt != null) {
                    mBluetoothGatt!!.close()
                }

                bleManager!!.closeBluetoothGatt()
                isClick = false
                btBuffer.clearBuffer()

                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        // bleManager and ADDRESS are checked again after the 1 s delay, since
                        // ACTION_TO_CHANGE_BLE_DEVICE may have cleared the address in the
                        // meantime.
                        if (bleManager != null && (SPUtil.get(mContext, "ADDRESS", "") !=""))
                        {
                            Log.e("st1234","ACTION_SCAN_AND_CONNECT_FAILD")
                            try {
                                if (mBluetoothDevice == null) {
                                    val name = SPUtil.get(baseContext, "ADDRESS", "") as String
                                    reConnect(name)
                                } else {
                                    if (!IsBleConnect()) {
                                        val name = SPUtil.get(baseContext, "ADDRESS", "") as String
                                        reConnect(name)
                                    }
                                }
                            } catch (e: Exception) {
                                Log.e("BlueTooth", e.message)
                            }

                        }
                    }
                }, 1000)
            }
            ACTION_UPLOAD_DB -> {
                val userName = SPUtil.get(mContext,"USERNAME","") as String
                Log.e("DataPost", ACTION_UPLOAD_DB)

                synchronized(this, {
                    // Uploads the oldest stored row for the current type and user, under a lock on
                    // this service. The loop body runs at most once per event, because it sets
                    // isUpData and its own condition needs isUpData false. The next row goes only
                    // when a later ACTION_UPLOAD_DB arrives after isUpData is false again.
                    while (noteDao.queryBuilder().where(NoteDataDao.Properties.Type.eq(type), NoteDataDao.Properties.UserName.eq(userName)).list().size > 0 && !isUpData) {
                        isUpData = true
                        val list = noteDao.queryBuilder()
                                .where(NoteDataDao.Properties.Type.eq(type), NoteDataDao.Properties.UserName.eq(userName))
                                .orderAsc(NoteDataDao.Properties.Time).list()
                        val token = SPUtil.get(mContext, "TOKEN", "") as String
                        val upLoadNode = list[0]
                        val tz = TimeZone.getDefault()
                        // Time is sent in seconds and the zone as whole raw hours, without the +12
                        // used in ACTION_FINISH_SYNC_RET; UTC+8 sends 8 and UTC-5 sends -5.
                        val time_zone = tz.rawOffset / 3600 / 1000
                        Log.e("DataPost", upLoadNode.time.toString() + "----" + upLoadNode.type + "====" + Base64.encodeToString(upLoadNode.byteData, Base64.DEFAULT))
                        NetworkMethods.DataPost(userName, token,
                                EnvPostDao(upLoadNode.time!! / 1000, Base64.encodeToString(upLoadNode.byteData, Base64.DEFAULT), "${SPUtil.get(mContext, "FIRMWARE_VERSION", 1) as Int}", "$type", time_zone),
                                DataPostObserver(upLoadNode, this, type, userName))


                    }
                })

            }
            ACTION_INTO_DFU -> {
                Log.e("ACTION_CONNECT_DFU_TRAG", (ACTION_INTO_DFU + type.toString()))


            // Waits 6 s, then sends the 0x10 request directly through writeNewDfuToCharacteristic
            // on the computation scheduler, not through writeToDevice's new thread.
            Observable.timer(6, TimeUnit.SECONDS).

                subscribe(object:Consumer<Long>{
                    override fun accept(t: Long?) {
                        when (type){
                            1 -> {
                                val push = DeviceBytes.infoGetP1(0x10.toByte())
                                writeNewDfuToCharacteristic(push)
                            }
                            else -> {
                                val push = DeviceBytes.infoGet(0x10.toByte())
                                writeNewDfuToCharacteristic(push)
                            }
                        }

                    }

                })
            }
            ACTION_CONNECT_DFU_TARGET -> {
                // After 1.5 s, isDFU picks the path. If set, ACTION_DFU_UPDATE is posted; if
                // clear, ACTION_DFU_CONNECT_FIRST is posted with a BleResult built from
                // STATE_DFU_ADDRESS.
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        val firmwareVersion = SPUtil.get(mContext, "FIRMWARE_VERSION", 0) as Int
                        Log.e("DFU_COONNECT_FIRST", ACTION_CONNECT_DFU_TARGET + firmwareVersion.toString())
                        if (isDFU)
                            EventBus.getDefault().post(BluetoothMsg(ACTION_DFU_UPDATE))
                        else
                            EventBus.getDefault().post(BluetoothMsg(ACTION_DFU_CONNECT_FIRST, BleResult(SPUtil.get(mContext, "STATE_DFU_ADDRESS", "") as String)))
                    }
                }, 1500)
            }

            ACTION_DFU_CONNECT_FIRST -> {
                Log.e("DFU_COONNECT_FIRST", "ACTION_DFU_COONNECT_FIRST")
                isClick = true
                // Saves the target address under both keys before connecting;
                // ACTION_DFU_CONNECT_SECOND later reconnects to STATE_DFU_ADDRESS.
                SPUtil.put(mContext, "STATE_DFU_ADDRESS", msg.bleResult.result.address)
                SPUtil.put(mContext, "DFU_ADDRESS", msg.bleResult.result.address)
                scanAndConnectDfu(msg.bleResult)
            }
        }
    }

    /**
     * Uppercase hex padded to an even length: 5 gives "05", 20 gives "14", 300 gives "012C". A
     * negative input gives 8 digits of two's complement.
     */
    private fun toHex(num: Int): String {
        var hexnum = Integer.toHexString(num).toUpperCase()
        if (hexnum.length % 2 == 1) hexnum = "0" + hexnum
        return hexnum
    }

    /**
     * Turns indications on or off for charaid in serviceid. It sets the local flag first, then
     * writes the Client Characteristic Configuration descriptor (0x2902). With no gatt, service or
     * characteristic it returns silently. A failed local flag or a missing descriptor posts
     * ACTION_BLE_DEVICE_DISCONNECTED, whose handler reconnects. Enabling writes the indication
     * value, not the notification one.
     */
    internal fun enableNotificationOfCharacteristic(enable: Boolean) {
        Log.i("enableNotifiy", "enableNotificationOfCharacteristic: ")
        val service = UUID.fromString(serviceid)//服务
        val characteristic = UUID.fromString(charaid)//通道
        if (mBluetoothGatt != null) {
            val gattService = mBluetoothGatt!!.getService(service)
            if (gattService != null) {
                val gattCharacteristic = gattService
                        .getCharacteristic(characteristic)
                if (gattCharacteristic != null) {
                    val success = mBluetoothGatt!!.setCharacteristicNotification(
                            gattCharacteristic, enable)
                    if (success) {
                        val clientConfig = gattCharacteristic
                                .getDescriptor(UUID
                                        .fromString(notifyid))
                        if (clientConfig != null) {
                            //启用or禁用
                            if (enable) {
                                //设置设备上的服务端特征改变 通知客户端
                                clientConfig
                                        .value = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                            } else {
                                clientConfig
                                        .value = BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
                            }
                            // Blocks whichever thread calls this for 200 ms before the descriptor
                            // write.
                            SystemClock.sleep(200)
                            mBluetoothGatt!!
                                    .writeDescriptor(clientConfig)//向设备端写入特征请求通知
                        } else {
                            EventBus.getDefault().post(BluetoothMsg(ACTION_BLE_DEVICE_DISCONNECTED))
                        }
                    } else {
                        EventBus.getDefault().post(BluetoothMsg(ACTION_BLE_DEVICE_DISCONNECTED))
                    }
                }
            }
        }
    }

    /**
     * Writes on the caller's thread, unlike writeToDevice, and WriteNewDfuCallback receives the
     * result.
     */
    private fun writeNewDfuToCharacteristic(value: ByteArray) {
        bleWriteUtil!!.writeDataToCharacteristic(value, bleManager!!, WriteNewDfuCallback())
    }

    /**
     * A heartbeat every 5 s. bleState is set by each incoming notification and cleared after every
     * tick. So a 5 s window with no data posts ACTION_BLE_DEVICE_DISCONNECTED, and a window with
     * data posts ACTION_UPDATE_ELE. Any earlier heartbeat is disposed first, so only one runs at a
     * time.
     */
    internal fun startBleTest() {
        if (bleTest != null) {
            bleTest!!.dispose()
        }
        // interval emits its first tick after 5 s, not at once, and observeOn moves each check and
        // post onto the main thread.
        bleTest = Flowable.interval(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object:Consumer<Long>{
                    override fun accept(t: Long?) {
                        Log.e("XXXXXXXXXXXXXXXXXX", "run: " + bleState)
                        if (bleState) {
                            EventBus.getDefault().post(BluetoothMsg(ACTION_UPDATE_ELE))
                        } else {
                            EventBus.getDefault().post(BluetoothMsg(ACTION_BLE_DEVICE_DISCONNECTED))
                        }
                        bleState = false
                    }

                })

    }

    /**
     * Unsigned big-endian 16-bit value: 0x01, 0x2C gives 300, and 0xFF, 0xFF gives 65535, so the
     * result is never negative.
     */
    private fun byteToInt(b: Byte, c: Byte): Int {
        return (b.toInt() and 0xff) shl 8 or (c.toInt() and 0xff)
    }

    /**
     * Same formula as byteToInt; the 0x09 branch subtracts 30000 from its result.
     */
    private fun byteToInts(b: Byte, c: Byte): Int {
        return (b.toInt() and 0xff) shl 8 or (c.toInt() and 0xff)
    }

    /**
     * Connects for DFU with a 10 s watchdog. If service discovery has not set rescanAndConnectDfu
     * by then, ACTION_DFU_CONNECT_FAILED is posted once. The flag is captured by the timer and by
     * the callbacks, so whichever sets it first wins.
     */
    @Synchronized
    private fun scanAndConnectDfu(bleResult: BleResult) {
        notify_times = 0
        Log.e("DFU_COONNECT_FIRST", "ACTION_DFU_COONNECT_FIRST" + bleResult.result.address)
        var rescanAndConnectDfu = false
        Observable.timer(10, TimeUnit.SECONDS)
                .subscribe(object:Consumer<Long>{
                    override fun accept(t: Long?) {
                        if (!rescanAndConnectDfu) {
                            EventBus.getDefault().post(BluetoothMsg(ACTION_DFU_CONNECT_FAILED))
                            rescanAndConnectDfu = true
                        }
                    }

                })


        bleManager!!.connectDfu(bleResult.result, false, object : BleGattCallback() {
            override fun onConnectFailure(bleException: BleException) {
                // A link lost after discovery is no connect failure: the gadget restarts as its update ends.
                if (!rescanAndConnectDfu) EventBus.getDefault().post(BluetoothMsg(ACTION_DFU_CONNECT_FAILED))
            }

            // A successful connect also closes the window 10 s later, after which a reported
            // failure is no longer posted.
            override fun onConnectSuccess(bluetoothGatt: BluetoothGatt, status: Int) {
                Log.e("DFU", "onConnectSuccess")
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        rescanAndConnectDfu = true
                    }
                }, 10000)
            }

            // Discovery stores the gatt and device as connect does, but starts no heartbeat and
            // posts ACTION_WRITE_SUCCESS with true.
            override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
                Log.e("DFU", "onServicesDiscovered" + " " + notify_times)
                notify_times++
                Log.i(TAG, "onServicesDiscovered: ")
                mBluetoothGatt = gatt
                mBluetoothDevice = bleResult.result
                rescanAndConnectDfu = true
                EventBus.getDefault().post(BluetoothMsg(ACTION_WRITE_SUCCESS, true))
                EventBus.getDefault().post(BluetoothMsg(ACTION_GATT_SERVICES_DISCOVERED_SUCCESS))
            }

            override fun onCharacteristicWrite(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int) {//写数据的回调函数
                Log.e("DFU ", "onCharacteristicWrite" + DeviceBytes.byte2hex(characteristic!!.value))
                super.onCharacteristicWrite(gatt, characteristic, status)
            }

            override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
                super.onCharacteristicChanged(gatt, characteristic)
                Log.e("DFU", "onCharacteristicChanged" + DeviceBytes.byte2hex(characteristic.value))
                val value = characteristic.value
                // Needs at least five bytes, since byte 4 selects the event: 0xDE also stops the
                // bind scan, while 0xDC only posts.
                if (value == null || value.size <= 4) {
                    return
                }
                if (value[4] == 0xDE.toByte()) {
                    EventBus.getDefault().post(BleDataEvent(0xDE, 0x00))
                    bleManager!!.stopScan(bindscan)
                } else if (value[4] == 0xDC.toByte()) {
                    EventBus.getDefault().post(BleDataEvent(0xDC, 0x00))
                }

            }

            override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
                super.onConnectionStateChange(gatt, status, newState)

                // Here the gatt is closed after a 1 s delay on disconnect, unlike the normal
                // connection, which closes it at once.
                if (newState == BluetoothProfile.STATE_DISCONNECTED) {  //连接断开
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            gatt!!.close()
                        }
                    }, 1000)

                }
                // Status 133 is reported as a DFU connection failure whatever newState is.
                // Otherwise, a connected state starts the update; its completion posts the second
                // DFU connection.
                if (status == 133) {
                    EventBus.getDefault().post(BluetoothMsg(ACTION_DFU_CONNECT_FAILED))
                } else {
                    if (newState == BluetoothGatt.STATE_CONNECTED)
                        EventBus.getDefault().post(BluetoothMsg(ACTION_DFU_UPDATE))
                }

            }

        })

    }

    companion object {

        internal val TAG = "BluetoothLeService"

        /**
         * Handlers match these action strings by value, and several values are spelled differently
         * from their constant names; ACTION_CONNECT_DFU_TARGET, for one, is
         * "ACTION_CONNECT_DFU_TRAG". Posters and handlers must therefore share the constants
         * rather than retype names.
         */
        val ACTION_DEVICE_LIST = "ACTION_DEVICE_LIST"
        val ACTION_SCAN_BLE_DEVICE = "ACTION_SCAN_BLE_DEVICE"
        val ACTION_WRITE_TIME_TO_BLE = "ACTION_WRITE_TIME_TO_BLE"
        val ACTION_BIND_CONNECT_BLE_DEVICE = "ACTION_BIND_CONNECT_BLE_DEVICE"
        val ACTION_INTO_DFU = "ACTION_INTO_DFU"
        val ACTION_CONNECT_DFU_TARGET = "ACTION_CONNECT_DFU_TRAG"
        val ACTION_BIND_CONNECT_BLE_FAILED = "ACTION_BIND_CONNECT_BLE_FAILD"

        val ACTION_DFU_READ_BASE_PROX = "ACTION_DFU_READ_BASE_PROX"
        val ACTION_WRITE_SUCCESS = "ACTION_WRITE_SUCCESS"
        val ACTION_WRITE_FAILED = "ACTION_WRITE_FAILE"
        val ACTION_CLEAR_LIST = "ACTION_CLEAR_LIST"
        val ACTION_DELETE_DEVICE_LIST = "ACTION_DELETE_DEVICE_LIST"

        val ACTION_STOP_SCAN_BLE_DEVICE = "ACTION_STOP_SCAN_BLE_DEVICE"

        val ACTION_BIND_DEVICE = "ACTION_BIND_DEVICE"


        val ACTION_UPDATE_ELE = "ACTION_UPDATA_ELE"
        val ACTION_DISCONNECT_BLE_SUCCESS = "ACTION_DISCONNECT_BLE_SUCCES"//断开蓝牙设备
        val ACTION_BIND_CONNECT_BLE_SUCCESS = "ACTION_BIND_CONNECT_BLE_SUCCES"//向UI界面发送广播蓝牙连接成功
        val ACTION_BLE_DEVICE_DISCONNECTED = "ACTION_BLE_DEVICE_DISCONNECTED"//外部手动断开蓝牙
        val ACTION_DFU_CONNECT_FIRST = "ACTION_DFU_COONNECT_FIRST"//开始DFU升级
        val ACTION_DFU_CONNECT_SECOND = "ACTION_DFU_COONNECT_SECOND"//第二次连接，用于DFU升级
        val ACTION_DFU_CONNECT_FAILED = "ACTION_DFU_COONNECT_FAILD"//dfu升级失败
        val ACTION_DFU_INIT = "ACTION_DFU_INIT"//dfu升级初始化
        val ACTION_DFU_UPDATE = "ACTION_DFU_UPDATA"//dfu升级
        val ACTION_TO_DISCONNECT_BLE_DEVICE = "ACTION_TO_DISCONNECT_BLE_DEVICE"//手动断开蓝牙扫描
        val ACTION_TO_CHANGE_BLE_DEVICE = "ACTION_TO_CHANGE_BLE_DEVICE"//手动换绑
        val ACTION_SCAN_AND_CONNECT_BLE_DEVICE = "ACTION_SCAN_AND_CONNECT_BLE_DEVICE"//扫描并连接指定蓝牙
        val ACTION_SCAN_AND_CONNECT_SUCCESS = "ACTION_SCAN_AND_CONNECT_SUCCES"//扫描并连接指定蓝牙成功
        val ACTION_SCAN_AND_CONNECT_FAILED = "ACTION_SCAN_AND_CONNECT_FAILD"//扫描并连接指定蓝牙失败
        val ACTION_UPLOAD_DB = "ACTION_UPLOAD_DB"//从数据库获取数据并自动上传
        val ACTION_GATT_SERVICES_DISCOVERED_SUCCESS = "ACTION_GATT_SERVICES_DISCOVERED_SUCCES"//gatt连接成功
        val ACTION_INDICATE_ON = "ACTION_INDECADE_ON"//打开指令


        /**
         * Companion fields are shared by every instance and readable from other classes. onCreate
         * sets bleManager, while mBluetoothGatt and mBluetoothDevice describe the current link for
         * IsBleConnect.
         */
        var bleManager: BleManager? = null
        internal var mBluetoothGatt: BluetoothGatt? = null
        /**
         * Set by each notification, and cleared after every heartbeat tick and on a user
         * disconnect or device change.
         */
        var bleState = false


        /**
         * Set in onCreate. IsBleConnect dereferences it once a gatt and device are stored and the
         * adapter is on.
         */
        private var mBluetoothManager: BluetoothManager? = null
        var mBluetoothAdapter: BluetoothAdapter? = null

        var mBluetoothDevice: BluetoothDevice? = null

        /**
         * Passed to BindScanCallback as 10 000 ms.
         */
        private val TIME_OUT = (10 * 1000).toLong()

        /**
         * Standard 128-bit forms of 16-bit UUIDs. Service 0xFEE7 and characteristic 0xFEC8 are the
         * ones enableNotificationOfCharacteristic configures, and 0x2902 is the descriptor it
         * writes.
         */
        private val serviceid = "0000fee7-0000-1000-8000-00805f9b34fb"
        private val charaid = "0000fec8-0000-1000-8000-00805f9b34fb"
        private val get_write_charaid = "0000fec7-0000-1000-8000-00805f9b34fb"
        private val notifyid = "00002902-0000-1000-8000-00805f9b34fb"


        //蓝牙状态与网络变化的广播
        private fun makeGattUpdateIntentFilter(): IntentFilter {
            // Used once, by onCreate; mBleServiceReceiver handles both actions.
            val intentFilter = IntentFilter()
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            return intentFilter
        }

        /**
         * True only when a gatt and device are stored, the adapter is on, and BluetoothManager
         * reports the device's GATT state as STATE_CONNECTED. The stored references alone do not
         * count as connected.
         */
        fun IsBleConnect(): Boolean {
            if (mBluetoothGatt != null && mBluetoothDevice != null) {
                if (mBluetoothAdapter!!.state == BluetoothAdapter.STATE_ON) {
                    Log.e("STATE_CONNECTED", mBluetoothManager!!.getConnectionState(mBluetoothDevice, BluetoothProfile.GATT).toString() + "----" + BluetoothProfile.STATE_CONNECTED.toString())
                    return mBluetoothManager!!.getConnectionState(mBluetoothDevice, BluetoothProfile.GATT) == BluetoothProfile.STATE_CONNECTED
                }
            }
            return false
        }
    }
}
