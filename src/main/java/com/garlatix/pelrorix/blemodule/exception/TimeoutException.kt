package com.garlatix.pelrorix.blemodule.exception

/**
 * The link was not up when BleManager's connect timeout ran out.
 */
class TimeoutException : BleException("Timeout")
