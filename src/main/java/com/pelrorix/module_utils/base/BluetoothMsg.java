package com.pelrorix.module_utils.base;

/**
 * EventBus message between the screens and the BLE service. action names the event; data carries
 * a hex payload for commands, state a flag and bleResult a device.
 */
public class BluetoothMsg {
    public String action;
    public String data;
    public Boolean state;
    public BleResult bleResult;

    public BluetoothMsg(String action) {
        this.action = action;
    }

    public BluetoothMsg(String action, String data) {
        this.action = action;
        this.data = data;
    }

    public BluetoothMsg(String action, Boolean state) {
        this.action = action;
        this.state = state;
    }

    public BluetoothMsg(String action, BleResult bleResult) {
        this.action = action;
        this.bleResult = bleResult;
    }

    /**
     * Same message as (action, bleResult), with the arguments the other way round.
     */
    public BluetoothMsg(BleResult bleResult, String action) {
        this(action, bleResult);
    }
}
