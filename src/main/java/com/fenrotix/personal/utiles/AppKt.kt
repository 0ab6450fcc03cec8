package com.fenrotix.personal.utiles

import java.text.DecimalFormat

/**
 * @description 保留小数点后两位
 */
fun Float.reserved2(da: Float): String {
    // Formats the argument, not the receiver; every caller passes the receiver itself.
    return DecimalFormat("0.00").format(da).toString()

}
