package com.fenrotix.personal.utiles

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtils {
    /** A day: the start of a day's query. */
    const val DATE_FORMAT_DATE = "yyyy-MM-dd"
    /** Date and time. */
    const val DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss"
    /** Time of day. */
    const val DATE_HOURSE_FORMAT_DATE = "HH:mm:ss"

    /** Formats the time in milliseconds with the given pattern, in the local time zone. */
    @JvmStatic
    fun getTime(timeInMillis: Long, format: String): String =
        SimpleDateFormat(format, Locale.getDefault()).format(Date(timeInMillis))
}
