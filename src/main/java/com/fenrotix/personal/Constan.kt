package com.fenrotix.personal

object Constan {
    /** The API server; a run can point it elsewhere (for example a stand-in on 127.0.0.1). */
    @JvmField
    var SERVER_URL = "http://api.vendor.example:7080/"

    /** The upload server the web page named last (requestUploadHead's ip). */
    var SERVISER_UPLOADE_URL = ""

    /** The last readings shown: steps, heart rate, temperature. */
    var STEP = "0"
    var HEART = "0"
    var TEM = "0"

    /** Extra keys: the wristband's firmware version, the chosen area code. */
    const val CURRENT_VERSION = "currentVersion"
    const val CITY_CODE = "cityCode"
}
