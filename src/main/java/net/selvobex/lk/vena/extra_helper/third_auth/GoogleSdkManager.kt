/*
 * Runs Google sign-in for an AppCompatActivity and hands the signed-in account back as AuthData
 * through a callback. auth first tries the Credential Manager flow in GoogleSdkV2Manager when that
 * flow has a client id, and leaves onAuth as its fallback for when no credential is found.
 * Otherwise it goes straight to onAuth, which launches the Google sign-in screen through the
 * activity's result registry. The result is parsed into AuthData, or a failure toast is shown on
 * ApiException. The singleton keeps the sign-in client and the pending launcher between calls, and
 * the launcher is unregistered as soon as any result arrives.
 */
package net.selvobex.lk.vena.extra_helper.third_auth

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.util.LuContext
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.funds.util.otherlogin.AuthData

/**
 * A single instance is created on the first getInstance call and reused afterwards, so the cached
 * client and launcher are shared by every caller.
 */
class GoogleSdkManager private constructor() {


    private var mGoogleSignInClient: GoogleSignInClient? = null

    private var mGoogleSignInLauncher: ActivityResultLauncher<String>? = null

    companion object {
        private const val TAG = "GoogleSdkManager"
        private var mInstance: GoogleSdkManager? = null

        fun getInstance(): GoogleSdkManager {
            return mInstance ?: GoogleSdkManager().also { mInstance = it }
        }
    }

     fun auth(
        mContext: Context,
        result: (AuthData?) -> Unit
    ) {
        if (GoogleSdkV2Manager.getInstance().isEnabled()) {
            // The fallback is stored before auth starts so that the no-credential handler can
            // rerun the legacy flow with the same context and callback.
            GoogleSdkV2Manager.getInstance().mNoCredential = { onAuth(mContext, result) }
            GoogleSdkV2Manager.getInstance().auth(mContext, result)
        } else {
            onAuth(mContext, result)
        }
    }

    private fun onAuth(
        mContext: Context,
        result: (AuthData?) -> Unit
    ) {
        // Throws ClassCastException when the context is not an AppCompatActivity.
        val activity = mContext as AppCompatActivity
        // While a launch is still pending, the existing launcher is reused, and it still carries
        // the callback it was registered with.
        if (mGoogleSignInLauncher == null) {
            mGoogleSignInLauncher =
                activity.activityResultRegistry.register(TAG, SignInResult()) {
                    onGoogleIntent(it, result)
                }
        }
        // The TAG input is what makes SignInResult build the real sign-in intent.
        mGoogleSignInLauncher?.launch(TAG)
    }

    fun logOut(mContext: Context) {
        if (mGoogleSignInClient == null) {
            mGoogleSignInClient = createGoogleSign(mContext)
        }
        // The client is dropped after signOut so the next sign-in builds a fresh one from its own
        // context.
        mGoogleSignInClient?.signOut()
        mGoogleSignInClient = null
    }

    private fun unRegister() {
        mGoogleSignInLauncher?.unregister()
        mGoogleSignInLauncher = null
    }

    private fun onGoogleIntent(mIntent: Intent?, result: (AuthData?) -> Unit) {
        // Unregistering before parsing means even a failed parse leaves no stale launcher, and the
        // next onAuth registers again.
        unRegister()
        try {
            onParseGoogleIntent(mIntent, result)
        } catch (e: Exception) {
            e.printStackTrace()
            // The result callback is not invoked on any failure, and only an ApiException produces
            // a toast.
            if (e is ApiException) {
                ToastView.toastInfo(
                    LuContext.getContext(),
                    if (e.statusCode == CommonStatusCodes.NETWORK_ERROR) {
                        StringBuilder(LuContext.getContext().getString(R.string.lk_login_auth_failure))
                            .append("\n")
                            .append(LuContext.getContext().getString(R.string.lk_str_not_network))
                            .toString()
                    } else {
                        // For a status of, say, 10, the message is the failure text followed
                        // directly by "failed code=10".
                        StringBuilder(LuContext.getContext().getString(R.string.lk_login_auth_failure))
                            .append("failed code=").append(e.statusCode)
                            .toString()
                    }
                )
            }
        }
    }

    private fun onParseGoogleIntent(mIntent: Intent?, result: (AuthData?) -> Unit) {
        val task = GoogleSignIn.getSignedInAccountFromIntent(mIntent)
        // A non-OK result reaches here as an empty Intent, so the task fails and getResult throws
        // ApiException.
        val account = task.getResult(ApiException::class.java)
        val authData = AuthData(
            type = "google",
            userId = account.id ?: "",
            displayName = account.displayName ?: ""
        )
        result.invoke(authData)
    }

    private fun createGoogleSign(mContext: Context): GoogleSignInClient {
        // This requests the default sign-in with id and email, and no server client id.
        val mBuilder =
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestId()
                .requestEmail()
        return GoogleSignIn.getClient(mContext, mBuilder.build())
    }

    private fun createGoogleSignInIntent(mContext: Context): Intent? {
        if (mGoogleSignInClient == null) {
            mGoogleSignInClient = createGoogleSign(mContext)
        }
        return mGoogleSignInClient?.signInIntent
    }

    private inner class SignInResult : ActivityResultContract<String, Intent?>() {
        override fun createIntent(context: Context, input: String): Intent {
            return if (input == TAG) {
                createGoogleSignInIntent(context) ?: Intent()
            } else {
                Intent()
            }
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Intent? {
            // A non-OK result is turned into an empty Intent, not null.
            return if (resultCode == Activity.RESULT_OK) intent else Intent()
        }
    }

}
