/*
 * Holds one LineApiClient, created with the singleton on the first getInstance call. logOut
 * forwards to its logout, and the class offers no other action.
 */
package net.selvobex.lk.vena.extra_helper.third_auth

import com.linecorp.linesdk.api.LineApiClient

/** LINE sign-in: only the sign-out the SDK calls. */
class LineSdkManager private constructor() {
    private val lineApiClient = LineApiClient()

    companion object {
        private var mInstance: LineSdkManager? = null

        fun getInstance(): LineSdkManager {
            return mInstance ?: LineSdkManager().also { mInstance = it }
        }
    }

    fun logOut() {
        lineApiClient.logout()
    }
}
