/*
 * Converts between hex text, decimal text and byte arrays. Byte-to-hex output masks each byte with
 * 0xFF, so a negative byte prints as two digits instead of a sign-extended value.
 */
package com.fenrotix.personal.utiles

import android.util.Log
import okhttp3.internal.and

object HexUtiles {
    /**
     *  16 进制 字符串转10进制字符串
     */
    @JvmStatic
    fun hex2decimal(hex: String): String {
        Log.e("hex2decimal", hex)
        // Parsing gives a signed Int, so "1A" becomes "26". Input above 7FFFFFFF throws
        // NumberFormatException.
        return Integer.parseInt(hex, 16).toString() + ""
    }

    /**
     * byte 转 hexstring
     */
    @JvmStatic
    fun byte2HexString(bytes: ByteArray?): String {
        var ret = ""
        if (bytes != null) {
            for (b in bytes) {
                // %02X pads to two uppercase digits. For example, byte -1 gives "FF" and byte 10
                // gives "0A".
                ret += String.format("%02X", b.toInt() and 0xFF)
            }
        }
        return ret
    }

    /**
     * hex  bytearr 转字符串
     *
     * @param b
     * @return
     */
    fun byteArrHexToString(b: ByteArray): String {
        var ret = ""
        for (i in b.indices) {
            val hex = Integer.toHexString(b[i] and 0xFF)
            // toHexString drops the leading zero, so 0x0A yields "a". This branch turns it into
            // "0a" before the final uppercase.
            if (hex.length % 2 == 1) {
                ret = ret + "0" + hex
            } else {
                ret += hex
            }
        }
        return ret.uppercase()
    }

    /**
     * 16进制数据 高低字节 转换
     */
    fun reverseHexHighTwoLow(value: String): String {
        val len = value.length / 2
        val revValue = StringBuffer()
        var i = 0
        var j = 0

        // Each two-character pair is inserted at the front, so "A1B2C3" becomes "C3B2A1". A
        // trailing odd character is dropped.
        while (i < len) {
            val stringBuffer = StringBuffer()
            stringBuffer.append(value.substring(j, j + 2))
            revValue.insert(0, stringBuffer)
            i++
            j += 2
        }
        return revValue.toString()
    }

    /**
     * 16进制字符串转字节数组  2个字符串 对应 一个byte
     */
    fun hex2byte(hex: String): ByteArray? {
        // require throws IllegalArgumentException for odd-length input.
        require(hex.length % 2 == 0)
        val str = hex.toCharArray()
        val result = ByteArray(hex.length / 2)
        var i = 0
        var j = 0
        val len = hex.length
        while (i < len) {
            // "FF" parses to 255, and toByte wraps it to -1.
            result[j] = Integer.parseInt(str[i].toString() + "" + str[i + 1], 16).toByte()
            i = i + 2
            j = j + 1
        }
        return result
    }

    fun byteArrToShort(b: ByteArray?): Short {
        return ByteArrUtiles.byteArrToShort(b!!, 0)
    }

}
