package com.fenrotix.personal.utiles

object StringUtils {
    /** True for null or "". */
    @JvmStatic
    fun isEmpty(str: CharSequence?): Boolean = str == null || str.isEmpty()

    @JvmStatic
    fun isNotEmpty(str: CharSequence?): Boolean = !isEmpty(str)
}
