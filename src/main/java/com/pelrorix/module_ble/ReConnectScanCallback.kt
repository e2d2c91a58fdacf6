/*
 * Reconnects to a known device found by scanning for mac and name. Each find stops
 * service.bleMacScanCallback, builds the shared service.bleMacConnectCallback once, and connects
 * only while service.isConnecting is false. That flag is the guard shared with the callback:
 * connect success and failure both clear it. After services are discovered, the callback stores
 * the gatt and device in BluetoothLeService statics and starts startBleTest. It then posts the
 * discovered and success events, followed by ACTION_DFU_INIT or ACTION_INDICATE_ON depending on
 * service.isDFU.
 */
package com.pelrorix.module_ble

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothProfile
import android.util.Log

import com.pelrorix.module_utils.base.BluetoothMsg
import com.pelrorix.module_utils.utils.SPUtil
import com.garlatix.pelrorix.blemodule.callback.BleGattCallback
import com.garlatix.pelrorix.blemodule.callback.BleMacScanCallback
import com.garlatix.pelrorix.blemodule.exception.BleException

import org.greenrobot.eventbus.EventBus

class ReConnectScanCallback(private val service: BluetoothLeService, val mac: String, name: String, timeout: Long) : BleMacScanCallback(name,timeout) {

    /**
     * A timeout does nothing here, so no failure event is posted.
     */
    override fun onScanTimeout() {

    }

    override fun onDeviceFound(device: BluetoothDevice, rssi: Int, scanRecord: ByteArray) {
        hasFound.set(false)
        // Throws if service.bleMacScanCallback is null.
        bleManager.stopScan(service.bleMacScanCallback!!)
        // The callback is built only once and later finds reuse it as is, so it records the device
        // of the link it is told about, not the one found when it was built.
        if (service.bleMacConnectCallback == null) {
            service.bleMacConnectCallback = object : BleGattCallback() {
                override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
                    // Any notification marks the link as active through the static bleState.
                    BluetoothLeService.bleState = true
                    Log.i("notify data", "onCharacteristicChanged: " + DeviceBytes.byte2hex(characteristic.value))
                    service.getBleMsg(characteristic)
                    super.onCharacteristicChanged(gatt, characteristic)
                }

                override fun onCharacteristicWrite(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int) {
                    Log.i("test", "onCharacteristicWrite: " + DeviceBytes.byte2hex(characteristic!!.value))
                    super.onCharacteristicWrite(gatt, characteristic, status)
                }

                override fun onConnectFailure(exception: BleException) {
                    // Clearing isConnecting lets the next onDeviceFound start a new connect.
                    service.btBuffer.clearBuffer()
                    service.isConnecting = false
                    service.notify_times = 0
                    // The failure event is posted only when a saved ADDRESS differs from the
                    // default.
                    if(SPUtil.get(service.mContext, "ADDRESS", "") != ""){
                        EventBus.getDefault().post(BluetoothMsg(BluetoothLeService.ACTION_SCAN_AND_CONNECT_FAILED))
                    }
                    Log.e(BluetoothLeService.TAG," Services Discovered FAILURE !")
                }

                override fun onConnectSuccess(gatt: BluetoothGatt, status: Int) {
                    // Only clears the guard; all events wait until service discovery.
                    service.isConnecting = false
                }

                override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
                    super.onConnectionStateChange(gatt, status, newState)
                    if (newState == BluetoothProfile.STATE_DISCONNECTED){
                        // Closing on disconnect frees the gatt, and it cannot be reused
                        // afterwards.
                        gatt!!.close()
                    }
                }

                override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {

                    // The statics are set before any event is posted, so handlers can read them.
                    BluetoothLeService.mBluetoothGatt = gatt
                    BluetoothLeService.mBluetoothDevice = gatt!!.device
                    service.startBleTest()
                    Log.e("save reScanAndConnect", mac + "mac地址保存啦。。。。"+service.isDFU)
                    EventBus.getDefault().post(BluetoothMsg(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED_SUCCESS))
                    EventBus.getDefault().post(BluetoothMsg(BluetoothLeService.ACTION_SCAN_AND_CONNECT_SUCCESS))
                    // DFU mode posts ACTION_DFU_INIT instead of ACTION_INDICATE_ON.
                    if(service.isDFU){
                        EventBus.getDefault().post(BluetoothMsg(BluetoothLeService.ACTION_DFU_INIT))
                    }else{
                        EventBus.getDefault().post(BluetoothMsg(BluetoothLeService.ACTION_INDICATE_ON))
                    }
                    // The cast throws if TAG_ZHIJIAN was saved as another type.
                    val TAG_ZHIJIAN = SPUtil.get(service.mContext,"TAG_ZHIJIAN",0)as Int

                    if (TAG_ZHIJIAN == 10){
                        // ADDRESS is saved here only when TAG_ZHIJIAN is 10; otherwise it keeps
                        // its earlier value.
                        SPUtil.put(service.mContext, "ADDRESS", gatt.device.address)
                    }

                }
            }
        }
        // Repeated finds while a connect is pending do not start a second connect.
        if (!service.isConnecting){
            service.isConnecting = true
            bleManager.connect(device, false, service.bleMacConnectCallback!!)
        }

    }
}
