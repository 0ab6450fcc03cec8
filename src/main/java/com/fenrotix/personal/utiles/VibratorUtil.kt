package com.fenrotix.personal.utiles

import android.content.Context
import android.os.Vibrator

/** Drives the phone's vibrator (needs android.permission.VIBRATE). */
class VibratorUtil(context: Context) {
    private val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?

    /** Vibrates in the pattern (off/on times in ms); repeat is the index to loop from, -1 once. */
    fun startVibratorForRepeat(pattern: LongArray, repeat: Int) {
        vibrator?.vibrate(pattern, repeat)
    }

    fun startVibrator(milliseconds: Long) {
        vibrator?.vibrate(milliseconds)
    }

    fun cancleVibrator() {
        vibrator?.cancel()
    }
}
