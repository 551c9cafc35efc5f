package net.selvobex.lk.vena.util

import android.os.Build

object HttpImpl {
    fun getInstance(): HttpImpl = this

    /** True on an emulator, judged from the Build fields. */
    val isEmulator: Boolean
        get() = "${Build.FINGERPRINT} ${Build.MODEL} ${Build.HARDWARE}".let { s ->
            listOf("generic", "emulator", "Android SDK", "goldfish", "ranchu").any { s.contains(it, true) }
        }
}
