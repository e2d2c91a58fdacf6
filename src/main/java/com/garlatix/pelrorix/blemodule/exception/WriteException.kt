/*
 * BleException subtype that adds no members, only a distinct type.
 */
package com.garlatix.pelrorix.blemodule.exception

class WriteException(description: String) : BleException(description)
