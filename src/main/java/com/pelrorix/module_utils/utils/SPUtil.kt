package com.pelrorix.module_utils.utils

import android.content.Context

/**
 * SharedPreferences access. A value is read with the type of its default (String, Int, Boolean,
 * Long or Float), so `SPUtil.get(ctx, "TYPE", 1) as Int` and `SPUtil[ctx, "TOKEN", ""]` both work.
 */
object SPUtil {
    private const val FILE_NAME = "share_data"

    @JvmStatic
    operator fun get(context: Context?, key: String, defaultObject: Any): Any {
        val sp = context!!.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
        return when (defaultObject) {
            is String -> sp.getString(key, defaultObject) ?: defaultObject
            is Int -> sp.getInt(key, defaultObject)
            is Boolean -> sp.getBoolean(key, defaultObject)
            is Long -> sp.getLong(key, defaultObject)
            is Float -> sp.getFloat(key, defaultObject)
            else -> sp.getString(key, defaultObject.toString()) ?: defaultObject
        }
    }

    /**
     * Stores the value under its own type; any other type is stored as its string, and null
     * removes the key.
     */
    @JvmStatic
    fun put(context: Context?, key: String, value: Any?) {
        val editor = context!!.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit()
        when (value) {
            null -> editor.remove(key)
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }
}
