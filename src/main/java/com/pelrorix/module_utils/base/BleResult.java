package com.pelrorix.module_utils.base;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * A device event posted on EventBus: msg names the action and result is the device. Scan results
 * also carry the time seen, the firmware version and the advert's status bits.
 */
public class BleResult {
    public String msg;
    public BluetoothDevice result;
    public Long time;
    /**
     * The bind scan does not pass the signal strength, so it stays 0.
     */
    public int rssi;
    public Integer version;
    /**
     * Bind bits of the advert (the byte before the status byte, shifted right by 6).
     */
    public int custdow;
    /**
     * Status bits 0x0A of the advert; 10 lets the device bind without the server's calibration.
     */
    public int zhijian_tag;

    /**
     * Bind-scan result: connected becomes zhijian_tag and binded becomes custdow.
     */
    public BleResult(BluetoothDevice result, String msg, Long time, int version, byte connected, int binded) {
        this.result = result;
        this.msg = msg;
        this.time = time;
        this.version = version;
        this.zhijian_tag = connected;
        this.custdow = binded;
    }

    public BleResult(BluetoothDevice result, String msg) {
        this.result = result;
        this.msg = msg;
    }

    /**
     * Resolves the device from its MAC address; result stays null when there is no adapter or
     * the address is not a valid MAC.
     */
    public BleResult(String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && BluetoothAdapter.checkBluetoothAddress(address)) {
            this.result = adapter.getRemoteDevice(address);
        }
    }
}
