package net.selvobex.lk.vena.funds.util

import java.io.File
import net.selvobex.lk.vena.hook.LKAccording

/** A small text store: one file per key in the app's files folder. */
object ACache {
    fun get(): ACache = this

    private fun file(key: String) = File(LKAccording.getContext().filesDir, "acache/$key")

    /** The text stored under [key], or "" when there is none. */
    fun getAsString(key: String): String = file(key).let { if (it.exists()) it.readText() else "" }

    fun put(key: String, value: String) {
        file(key).apply { parentFile?.mkdirs() }.writeText(value)
    }
}
