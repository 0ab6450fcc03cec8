package com.fenrotix.personal.utiles

/** The app's languages, with the code stored in AppSpInfo.language and sent in the header. */
enum class LanguageType(val language: String) {
    CHINESE("zh"),
    ENGLISH("en")
}
