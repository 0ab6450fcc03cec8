package com.fenrotix.personal.utiles

object RegexUtils {
    /** 6 to 16 letters and digits, with at least one letter and one digit. */
    private val PASWORLD = Regex("^(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d]{6,16}$")

    fun isMatchesPasworld(pasworld: String): Boolean = PASWORLD.matches(pasworld)
}
