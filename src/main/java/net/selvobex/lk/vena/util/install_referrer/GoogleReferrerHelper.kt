/*
 * Each start call opens a new connection and turns every outcome (setup result, disconnect or
 * thrown exception) into one string. All of them go through answer, so the callback is delivered
 * on the main thread.
 */
package net.selvobex.lk.vena.util.install_referrer

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener

/**
 * Reads the Play install referrer, used as the channel. Any failure or disconnect answers "".
 */
class GoogleReferrerHelper private constructor() {

    companion object {
        private var mInstance: GoogleReferrerHelper? = null

        /**
         * The helper is created on the first call and reused afterwards.
         */
        fun getIns(): GoogleReferrerHelper {
            return mInstance ?: GoogleReferrerHelper().also { mInstance = it }
        }
    }

    /** [callback] gets the referrer once, on the main thread. */
    fun start(context: Context, callback: (String) -> Unit) {
        // Stops a second answer, such as a disconnect after setup has already answered, from
        // reaching the callback. The flag is only touched on the main thread.
        var answered = false
        val answer: (String) -> Unit = { referrer ->
            val deliver = Runnable {
                if (!answered) {
                    answered = true
                    callback(referrer)
                }
            }
            if (Looper.myLooper() == Looper.getMainLooper()) deliver.run()
            else Handler(Looper.getMainLooper()).post(deliver)
        }
        val client = InstallReferrerClient.newBuilder(context).build()
        try {
            client.startConnection(object : InstallReferrerStateListener {
                override fun onInstallReferrerSetupFinished(responseCode: Int) {
                    // A non-OK response code, or an exception while reading the details, gives an
                    // empty referrer.
                    val referrer = if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK)
                        runCatching { client.installReferrer.installReferrer }.getOrNull().orEmpty()
                    else ""
                    // The connection is ended before answering, whatever the response code.
                    client.endConnection()
                    answer(referrer)
                }

                override fun onInstallReferrerServiceDisconnected() {
                    answer("")
                }
            })
        } catch (e: Exception) {
            answer("")
        }
    }
}
