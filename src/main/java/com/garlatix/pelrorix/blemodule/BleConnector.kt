/*
 * Sends byte writes to one fixed GATT service characteristic and switches notification on another
 * characteristic of the same service, reporting results through the callbacks passed in.
 * getInstance creates one shared instance lazily, and it keeps the BleManager given on first
 * creation; the UUIDs always come from the constructor defaults. Both operations re-read the
 * current BluetoothGatt from that manager on every call, look up the service by serviceid and then
 * the characteristic, and stop at the first missing piece. Writes run on a GlobalScope coroutine
 * under a class-wide lock, while notification setup runs on the caller's thread.
 */
package com.garlatix.pelrorix.blemodule

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattDescriptor
import android.os.SystemClock
import com.garlatix.pelrorix.blemodule.callback.BleCharactCallback
import com.garlatix.pelrorix.blemodule.callback.BleNotificationCallback
import com.garlatix.pelrorix.blemodule.exception.NotificationException
import com.garlatix.pelrorix.blemodule.exception.WriteException
import java.util.UUID
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@Suppress("IMPLICIT_CAST_TO_ANY", "SENSELESS_COMPARISON", "DEPRECATION")
class BleConnector private constructor(private val bleManager: BleManager,
                                       private val serviceid: String = "0000fee7-0000-1000-8000-00805f9b34fb",
                                       private val charaid: String = "0000fec8-0000-1000-8000-00805f9b34fb",
                                       private val notifyid: String = "00002902-0000-1000-8000-00805f9b34fb",
                                       private val write_charaid: String = "0000fec7-0000-1000-8000-00805f9b34fb",
                                       private val read_charaid: String = "00002902-0000-1000-8000-00805f9b34fb"
) {
    /**
     * Cached GATT handle that each public method overwrites from bleManager before use, so a value
     * from an earlier call is not reused.
     */
    private var bluetoothGatt: BluetoothGatt?

    companion object {
        // Volatile lets the unsynchronized first null check see an instance fully published by
        // another thread.
        @Volatile
        var instance: BleConnector? = null

        // Once an instance exists, later calls return it and ignore their bleManager argument, so
        // the first manager is used for the object's whole lifetime.
        fun getInstance(bleManager: BleManager): BleConnector {
            if (instance == null) {
                synchronized(BleConnector::class) {
                    if (instance == null) {
                        instance = BleConnector(bleManager)
                    }
                }
            }
            return instance!!
        }
    }

    init {
        // This is a snapshot. Writes and enableNotificationOfCharacteristic re-read it.
        bluetoothGatt = bleManager.bluetoothGatt
    }

    fun writeCharacteristic(data: ByteArray, bleCallback: BleCharactCallback) {
        GlobalScope.launch {
            // Locking the class object lets only one write at a time refresh the shared
            // bluetoothGatt and issue its write, so concurrent launches do not interleave.
            synchronized(BleConnector::class.java) {
                bluetoothGatt = bleManager.bluetoothGatt
                if (bluetoothGatt == null) {
                    bleCallback.writeFailure(WriteException("bluetoothGatt == null"))
                    return@launch
                }
                //获取到Service
                val service = bluetoothGatt!!.getService(UUID.fromString(serviceid))
                if (service == null) {
                    bleCallback.writeFailure(WriteException("service == null"))
                    return@launch
                }
                //获取到Characteristic
                val characteristic = service.getCharacteristic(UUID.fromString(write_charaid))
                if (characteristic == null) {
                    bleCallback.writeFailure(WriteException("Characteristic == null"))
                    return@launch
                }
                characteristic.value = data
                // Android's writeCharacteristic returns true once the write has been initiated, so
                // onSuccess reports that the request was started, not that the device acknowledged
                // it.
                if (bluetoothGatt!!.writeCharacteristic(characteristic)) {
                    bleCallback.onSuccess(characteristic)
                } else {
                    bleCallback.writeFailure(WriteException("writeFailure"))
                }
            }
        }
    }

    /**
     * 设置通知
     * @param enable 设置ture
     */
    fun enableNotificationOfCharacteristic(enable: Boolean, bleNotificationCallback: BleNotificationCallback) {
        val uuid_service = UUID.fromString(serviceid)
        val uuid_notify = UUID.fromString(charaid)
        bluetoothGatt = bleManager.bluetoothGatt
        // Unlike writeCharacteristic, a null gatt or a missing service returns here without
        // calling the callback.
        if (null == bluetoothGatt) {
            return
        }
        // 查找到服务
        val mBluetoothGattService = bluetoothGatt!!.getService(uuid_service)
        if (mBluetoothGattService == null) {
            return
        }
        //find notifyCharacteristic
        val characteristic = mBluetoothGattService
                .getCharacteristic(uuid_notify)
        if (characteristic == null) {
            bleNotificationCallback.onNotificationFailure(
                    NotificationException("Characteristic == null"))
            return
        }
        //开启通知/监听 通知本机数据通知监听
        if (bluetoothGatt!!.setCharacteristicNotification(characteristic, enable)) {
            //搜索到关于这个服务和特征值有一个descriptor  这段代码是对这个descriptor进行配置
            val descriptor = characteristic.getDescriptor(
                    UUID.fromString(notifyid))
            if (descriptor != null) {        // 同样使用下面的方法，不能是NOTIFICATION
                if (enable) {
                    descriptor.value = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                } else {
                    descriptor.value = BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE     // 关闭通知
                }
                // This holds the calling thread for 200 ms before the descriptor write, because
                // this method is not launched on a coroutine.
                SystemClock.sleep(200)
                bluetoothGatt!!.writeDescriptor(descriptor)
            } else {
                bleNotificationCallback.onNotificationFailure(
                        NotificationException("Characteristic == null"))
            }
        } else {
            bleNotificationCallback.onNotificationFailure(
                    NotificationException("Characteristic == null"))
        }
    }
}
