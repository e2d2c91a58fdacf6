package com.pelrorix.module_utils.utils

/**
 * Shared constants.
 */
object BaseConfig {
    object Key {
        /** SharedPreferences key of the P1 reminder strength level (0..4). */
        const val LEVEL = "LEVEL"
    }
}
