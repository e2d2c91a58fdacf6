package com.pelrorix.module_utils.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Formats millisecond timestamps for display. language is "US" or "TW" (BaseActivity.language).
 */
object TimeChangeUtil {

    /** Month and day, e.g. "03-25". */
    @JvmStatic
    fun stampToDateMD(time: Long): String {
        return SimpleDateFormat("MM-dd", Locale.US).format(Date(time))
    }

    /** The day: "Mar 25, 2024" for US, "2024年03月25日" otherwise. */
    @JvmStatic
    fun stampToDate2(time: Long, language: String): String {
        val format = if (language == "US") SimpleDateFormat("MMM dd, yyyy", Locale.US)
        else SimpleDateFormat("yyyy年MM月dd日", Locale.TAIWAN)
        return format.format(Date(time))
    }

    /** Day and time: "03/25/2024 14:05" for US, "2024/03/25 14:05" otherwise. */
    @JvmStatic
    fun stampToDate(time: Long, language: String): String {
        val format = if (language == "US") SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.US)
        else SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.TAIWAN)
        return format.format(Date(time))
    }

    /** Hours and minutes, e.g. "08:30". */
    @JvmStatic
    fun stampToDateHM(time: Long): String {
        return SimpleDateFormat("HH:mm", Locale.US).format(Date(time))
    }
}
