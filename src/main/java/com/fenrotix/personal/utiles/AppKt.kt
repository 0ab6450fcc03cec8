package com.fenrotix.personal.utiles

import java.text.DecimalFormat

/**
 * @description 保留小数点后两位
 */
fun Float.reserved2(da: Float): String {
    // Formats the argument, not the receiver. The ".00" pattern drops the leading zero, so 0.5f
    // gives ".50".
    return DecimalFormat(".00").format(da).toString()

}
