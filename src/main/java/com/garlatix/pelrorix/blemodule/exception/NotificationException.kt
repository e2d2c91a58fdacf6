/*
 * BleException subtype; it adds no members, only a distinct type.
 */
package com.garlatix.pelrorix.blemodule.exception

class NotificationException(description: String) : BleException(description)
