/*
 * Keeps one process-wide Bluetooth LE controller that starts and stops scans, opens a GATT
 * connection to a single device and tears it down. getInstance creates it once from the
 * application context. connect records both the device and its GATT client, which IsBleConnect and
 * closeBluetoothGatt then depend on. IsBleConnect asks the system BluetoothManager for the live
 * state of the stored device. A bit mask set through setScanDeviceName selects which entries of
 * the fixed name list checkDeviceName accepts.
 */
package com.garlatix.pelrorix.blemodule

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import android.util.Log

import com.garlatix.pelrorix.blemodule.callback.BleGattCallback
import com.garlatix.pelrorix.blemodule.callback.BleScanCallback
import com.garlatix.pelrorix.blemodule.exception.TimeoutException

import io.reactivex.Observable
import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

class BleManager private constructor(context: Context) {


    private val TAG: String = BleManager::class.java.name
    private val bluetoothAdapter: BluetoothAdapter
    /**
     * Only the application context is kept, so the long-lived singleton holds no Activity or
     * Service.
     */
    private var mContext: Context = context.applicationContext
    private var bluetoothManager: BluetoothManager =
        context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
    var bluetoothGatt: BluetoothGatt? = null
    private val callbackList: MutableSet<BleGattCallback> = LinkedHashSet()
    @Volatile
    private var deviceNames: Array<String> = arrayOf("Pelrorix","Pelrorix P2","Pelrorix 100","Pelrorix M2")
     var mBluetoothDevice: BluetoothDevice? = null
    /**
     * Starts at 0x00, so checkDeviceName rejects every name until setScanDeviceName sets bits.
     */
    private var deviceNameFlags = 0x00


    companion object {

        /**
         * Each flag is the bit for the deviceNames entry at the same position, 0x01 for index 0
         * through 0x08 for index 3; combine them with or before passing them to setScanDeviceName.
         */
        val CLOULIP_P1 = 0x01
        val CLOULIP_P2 = 0x02
        val CLOULIP_100 = 0x04
        val CLOULIP_M2 = 0x08


        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: BleManager? = null


        /**
         * The volatile instance lets later calls skip the lock, and the second null check inside
         * it stops two threads that both saw null from building two managers. The context matters
         * only on the first call; later arguments are ignored.
         */
        fun getInstance(context: Context): BleManager {
            if (instance == null) {
                synchronized(BleManager::class) {
                    if (instance == null) {
                        instance = BleManager(context)
                    }
                }
            }
            return instance!!
        }
    }


    init {
        bluetoothAdapter = bluetoothManager.adapter
    }

    fun init(bleService: Service) {
        mContext.startService(Intent(mContext, bleService::class.java))
    }

    fun setScanDeviceName(name: Int) {
        this.deviceNameFlags = name
    }

    /**
     * 开始扫描
     * @param callback 扫描回调
     */
    @Synchronized
    fun startLeScan(callback: BleScanCallback) {
        callback.setBleManager(this).notifyScanStarted()
        bluetoothAdapter.startLeScan(callback)
    }

    /**
     * 停止扫描
     * @param callBack 扫描回调
     */
    fun stopScan(callBack: BluetoothAdapter.LeScanCallback) {
        // A BleScanCallback has its disposable released first; a plain LeScanCallback only has the
        // scan stopped.
        if (callBack is BleScanCallback) {
            callBack.disposable?.dispose()
        }
        bluetoothAdapter.stopLeScan(callBack)
    }

    /**
     * 发起gatt连接
     * @param device          设备
     * @param autoConnect     是否自动连接
     * @param callback        BluetoothGattCallback
     */
    @Synchronized
    fun connect(device: BluetoothDevice, autoConnect: Boolean, callback: BleGattCallback) {

        // While a connection is already up, the call does nothing and the callback hears nothing.
        if (!this.IsBleConnect()) {
            mBluetoothDevice = device
            bluetoothGatt = device.connectGatt(mContext, autoConnect, callback)
            // After 10 seconds, if the system still does not report the stored device as
            // connected, the callback receives onConnectFailure with a TimeoutException; a
            // connection made within that time leaves the timer silent.
            Observable.timer(10, TimeUnit.SECONDS)
                .subscribe(Consumer<Long> {
                    if (!this.IsBleConnect()) {
                        callback?.onConnectFailure(TimeoutException())
                    }
                })
        }
    }

    @Synchronized
    fun connectDfu(device: BluetoothDevice, autoConnect: Boolean, callback: BleGattCallback) {
        if (!this.IsBleConnect()) {
            mBluetoothDevice = device
            // The returned GATT client is not stored in bluetoothGatt, so IsBleConnect and
            // closeBluetoothGatt keep acting on whatever client was stored before, or on none.
            device.connectGatt(mContext, autoConnect, callback)
        }
    }


    /**
     * 启用蓝牙
     * @param activity
     */
    fun enableBluetooth(activity: Activity, requestCode: Int) {
        val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        // The requestCode comes back in the Activity's onActivityResult together with whether
        // Bluetooth was turned on.
        activity.startActivityForResult(intent, requestCode)
    }

    /**
     * 获取连接操作辅助类
     */
    fun getBleConnector(): BleConnector {
        return BleConnector.getInstance(this)
    }

    /**
     * For example, deviceNameFlags = 0x0A (P2 or M2) and a name at index 1 gives 0x0A and 0x02 = 0x02,
     * so true. An unknown name (index -1) gives false.
     */
    fun checkDeviceName(name: String): Boolean {

        // The name must match an entry exactly, including case and spaces.
        return deviceNames.indexOf(name) != -1 && (deviceNameFlags and (0x01 shl deviceNames.indexOf(name))) == (0x01 shl deviceNames.indexOf(
            name
        ))
    }


    fun closeBluetoothGatt() {

        // While the adapter is off, nothing is disconnected or closed.
        if (bluetoothAdapter.state != BluetoothAdapter.STATE_OFF) {

            if (bluetoothGatt != null) {

                bluetoothGatt?.disconnect()
            }
            if (bluetoothGatt != null) {
                // After the disconnect, the device's cached services are cleared, then the GATT
                // client is closed so that each reconnect does not hold another one. It is not set
                // to null.
                refreshDeviceCache()
                bluetoothGatt?.close()
            }
        }

    }

    /**
     * Both stored fields must be set; the answer then comes from the system's current GATT state
     * for the device, not from connection callbacks.
     */
    fun IsBleConnect(): Boolean {
        if (bluetoothGatt == null) {
            return false
        }
        if (mBluetoothDevice == null) {
            return false
        }

        return bluetoothManager.getConnectionState(
            mBluetoothDevice,
            BluetoothProfile.GATT
        ) == BluetoothProfile.STATE_CONNECTED
    }

    /**
     * 清除蓝牙设备缓存
     * @return 成功与否
     */
    private fun refreshDeviceCache(): Boolean {
        try {
            // refresh is not in the public BluetoothGatt API, so it is looked up by name;
            // getMethod throws when it is absent, which lands in the catch and returns false.
            val refresh = BluetoothGatt::class.java.getMethod("refresh")
            if (refresh != null) {
                val res = refresh.invoke(bluetoothGatt) as Boolean
                Log.i(TAG, "Refreshing result: $res")
                return res
            }
        } catch (e: Exception) {
            Log.e(TAG, "An exception occured while refreshing device", e)
        }
        return false
    }
}
