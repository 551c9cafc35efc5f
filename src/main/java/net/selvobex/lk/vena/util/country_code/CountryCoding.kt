/*
 * Describes one country entry: its dialing code, two-letter region code and English name, plus a
 * display and search layer derived from them. The flag emoji is built from the region letters, and
 * the shown name prefers countryTag over en. Search and keyword matching compare single characters
 * of that shown name. Equality and hashing use only en.
 */
package net.selvobex.lk.vena.util.country_code

import java.util.Locale

import net.selvobex.lk.vena.util.PinyinConverter

data class CountryCoding(
  val code: String,
  val locale: String,
  val en: String,
  var countryTag: String? = "",
  var keyWord: String = "",
  var firstLetter: String = "",
  var mLast: CountryCoding? = null
) {
  companion object {
    private const val TAG = "CountryCoding"
  }

  val flagUnicode: String
    get() = localeToEmoji(locale)

  val onCode: String
    get() = "+" + code

  val onFirstLetter: String
    get() {
      // Returns the uppercased first letter when PinyinConverter accepts it, otherwise "#".
      return if (PinyinConverter.checkIfEnglishOnly(firstLetter))
        firstLetter.uppercase(Locale.ROOT)
      else
        "#"
    }

  /**
   * Maps each letter to its regional indicator symbol; e.g. "cn" becomes 'C'(67)+127397 and
   * 'N'(78)+127397. Any code not two characters long gives "".
   */
  private fun localeToEmoji(countryCode: String): String {
    if (countryCode.length != 2)
      return ""
    // Offset from 'A' to the regional indicator symbol letter A (U+1F1E6)
    val flagOffset = 127397
    var local = countryCode
    // "uk" is rewritten to "gb" before conversion.
    if (local.lowercase(Locale.ROOT) == "uk")
      local = "gb"
    local = local.uppercase(Locale.ROOT)
    val builder = StringBuilder()
    for (i in local.indices) {
      val flagLetter = local[i].code + flagOffset
      builder.appendCodePoint(flagLetter)
    }
    return builder.toString()
  }

  val countryName: String
    get() {
      return if (countryTag.isNullOrEmpty())
        en
      else
        countryTag ?: en
    }

  /**
   * Adds one entry for every matching pair of characters, so duplicates occur: name "Chad" with
   * keyWord "aa" gives ["a","a"].
   */
  val relatedKeyWord: Collection<String>
    get() {
      val keys = mutableListOf<String>()
      for (char in countryName)
        for (i in 0 until keyWord.count()) {
          if (char == keyWord[i])
            keys.add(char.toString())
        }
      return keys
    }

  /**
   * Empty text matches every entry, and an exact code such as "86" matches. Otherwise one
   * character shared with the name is enough, so "xz" matches any name containing x or z.
   */
  fun compared(searchText: String): Boolean {
    return if (searchText.isEmpty()) {
      true
    } else if (code == searchText) {
      true
    } else
      sharedChars(searchText).isNotEmpty()
  }

  private fun sharedChars(searchText: String): List<String> {
    val shared = mutableListOf<String>()
    for (sChar in countryName.toCharArray())
      for (char in searchText.toCharArray())
        if (char == sChar)
          shared.add(char.toString())
    return shared
  }

  /**
   * Two entries with the same en but different codes count as equal.
   */
  override fun equals(other: Any?): Boolean {
    if (other !is CountryCoding)
      return false
    return other.en == this.en
  }

  override fun hashCode(): Int {
    return en.hashCode()
  }
}
