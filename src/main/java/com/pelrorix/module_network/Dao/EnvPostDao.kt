/*
 * Plain holder for one posted payload with time, firmware, protocol and time-zone fields.
 */
package com.pelrorix.module_network.Dao

class EnvPostDao(
    internal var time: Long,
    internal var data: String,
    internal var firmwareVersion: String,
    internal var protocolVersion: String,
    val timeZone: Int
)
