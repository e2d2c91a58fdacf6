package com.pelrorix.module_utils.utils

/**
 * Device data posted by the BLE service on EventBus. action says which fields are set:
 * 50 battery (ele_state, ele_percent), 0x6E live data (proxy, lux, x, y, z),
 * 0x7A reply to the sync query (open_realTime_mode_ret, 1 = real-time mode allowed).
 */
class BleDataEvent {
    var action = 0
    var ele_state = 0
    var ele_percent = 0
    var proxy = 0
    var lux = 0
    var x = 0
    var y = 0
    var z = 0
    var open_realTime_mode_ret = 0

    constructor(action: Int, ele_state: Int, ele_percent: Int) {
        this.action = action
        this.ele_state = ele_state
        this.ele_percent = ele_percent
    }

    constructor(action: Int, proxy: Int, lux: Int, x: Int, y: Int, z: Int) {
        this.action = action
        this.proxy = proxy
        this.lux = lux
        this.x = x
        this.y = y
        this.z = z
    }

    constructor(action: Int, ret: Int) {
        this.action = action
        this.open_realTime_mode_ret = ret
    }

    /** The reply byte is read unsigned. */
    constructor(action: Int, ret: Byte) : this(action, ret.toInt() and 0xff)
}
