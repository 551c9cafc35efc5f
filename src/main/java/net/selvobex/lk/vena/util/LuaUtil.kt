package net.selvobex.lk.vena.util

import java.util.Locale
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.util.country_code.CountryCoding
import org.json.JSONArray

object LuaUtil {

    /** The countries of assets/country_code.json, each with CountryCoding's code, locale and en. */
    val countries: List<CountryCoding> by lazy {
        val text = LKAccording.getContext().assets.open("country_code.json").bufferedReader().use { it.readText() }
        val array = JSONArray(text)
        List(array.length()) { i ->
            val entry = array.getJSONObject(i)
            CountryCoding(entry.getString("code"), entry.getString("locale"), entry.getString("en"), firstLetter = entry.getString("en").take(1))
        }
    }

    /** The device's country, else the first entry. */
    fun createCurrentCountryCode(): CountryCoding =
        countries.firstOrNull { it.locale == Locale.getDefault().country } ?: countries.first()
}
