// Replacement for Anko commons: the three Context helpers this app calls.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

/** Opens T with the pairs as extras (Int or String values). */
inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) {
    val intent = Intent(this, T::class.java)
    for ((key, value) in params) {
        if (value is Int) intent.putExtra(key, value) else intent.putExtra(key, value as String?)
    }
    startActivity(intent)
}

fun Context.toast(message: CharSequence?): Toast = Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }

/** Dials the number (needs CALL_PHONE); false when no activity could take the call. */
fun Context.makeCall(number: String): Boolean = try {
    startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:$number")))
    true
} catch (e: Exception) {
    false
}
