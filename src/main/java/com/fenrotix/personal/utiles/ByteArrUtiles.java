/*
 * Reads b[index] and b[index+1] as a big-endian signed short, so bytes 0x01, 0x02 give 258.
 */
package com.fenrotix.personal.utiles;

public class ByteArrUtiles {
    public static short byteArrToShort(byte[] b, int index) {
        return (short) (((b[index + 0] << 8) | b[index + 1] & 0xff));
    }
}
