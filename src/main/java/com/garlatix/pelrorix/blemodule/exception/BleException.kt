package com.garlatix.pelrorix.blemodule.exception

/**
 * A BLE failure handed to the callbacks. Only its description is read.
 */
open class BleException(val description: String)
