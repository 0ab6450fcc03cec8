/*
 * Keeps login state, the bound device's uuid, name and address, the authorization token, person
 * id, phone and language in SharedPreferences through Kotpref property delegates.
 */
package com.fenrotix.personal.sp

import com.chibatching.kotpref.KotprefModel

object AppSpInfo : KotprefModel() {
    var isLogin: Boolean by booleanPref(false)
    var isBindDevice: Boolean by booleanPref(false)
    var deviceUuid: String by stringPref("ODM")
    var deviceName: String by stringPref("")
    var deviceAddr: String by stringPref("")
    var authorization: String by stringPref("")
    var personId: String by stringPref("")
    var phone: String by stringPref("")
    var language: String by stringPref("")
}
