package net.selvobex.lk.vena.util

object PinyinConverter {
    /** True when [text] is one or more Latin letters. */
    fun checkIfEnglishOnly(text: String): Boolean = text.matches(Regex("[A-Za-z]+"))
}
