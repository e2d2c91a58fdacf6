/*
 * Abstract holder of a single hook taking a NotificationException.
 */
package com.garlatix.pelrorix.blemodule.callback

import com.garlatix.pelrorix.blemodule.exception.NotificationException

abstract class BleNotificationCallback {

    abstract fun onNotificationFailure(exception: NotificationException)
}
