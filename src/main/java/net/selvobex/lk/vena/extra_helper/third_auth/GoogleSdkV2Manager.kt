/*
 * Signs in with Google through Android Credential Manager and reports the credential as AuthData.
 * auth builds a Google ID option using the client id from webId, then requests a credential
 * asynchronously on the main executor. A response is mapped by handleOnResult. An error goes to
 * handleOnException, which runs the one-shot mNoCredential fallback when the device has no
 * credential. The cached CredentialManager is cleared after every get result or error, and after a
 * successful clear in logOut, so the next call creates it again from its own context. Callers must
 * set mNoCredential before auth for the fallback to run.
 */
package net.selvobex.lk.vena.extra_helper.third_auth

import android.content.Context
import android.os.CancellationSignal
import android.util.Log

import androidx.arch.core.executor.ArchTaskExecutor
import androidx.core.content.ContextCompat
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.PasswordCredential
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException

import com.blankj.utilcode.util.MetaDataUtils
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.funds.util.otherlogin.AuthData
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.util.LogUtils

class GoogleSdkV2Manager private constructor() {

    private var credentialManager: CredentialManager? = null

    /**
     * The fallback is set by GoogleSdkManager and cleared once it runs. It stays set if auth
     * succeeds or fails for another reason.
     */
    var mNoCredential: (() -> Unit)? = null

    companion object {
        private const val TAG = "GoogleSdkV2Manager"
        private var mInstance: GoogleSdkV2Manager? = null

        fun getInstance(): GoogleSdkV2Manager {
            return mInstance ?: GoogleSdkV2Manager().also { mInstance = it }
        }
    }

    fun auth(
        mContext: Context,
        result: (AuthData?) -> Unit
    ) {
        if (credentialManager == null) {
            credentialManager = CredentialManager.create(mContext)
        }

        val signInWithGoogleOption: GetGoogleIdOption =
            GetGoogleIdOption.Builder().setFilterByAuthorizedAccounts(false).setAutoSelectEnabled(true).setServerClientId(webId()).build()
        val request: GetCredentialRequest =
            GetCredentialRequest.Builder().addCredentialOption(signInWithGoogleOption).build()

        val cancellationSignal = CancellationSignal()
        cancellationSignal.setOnCancelListener {

        }
        credentialManager?.let {
            // The callbacks arrive on the main thread, and executeOnMainThread posts their work to
            // the main thread again.
            val mainExecutor = ContextCompat.getMainExecutor(mContext)
            it.getCredentialAsync(mContext,request,cancellationSignal,mainExecutor,
                object: CredentialManagerCallback<GetCredentialResponse, GetCredentialException> {
                    override fun onResult(response: GetCredentialResponse) {
                        // Resetting the manager makes the next auth create a new one.
                        credentialManager = null
                        ArchTaskExecutor.getInstance().executeOnMainThread {
                            // A null mapping, from an unsupported credential type or a failed
                            // parse, shows the data-exception toast instead of invoking the
                            // callback.
                            handleOnResult(response)?.let {
                                result.invoke(it)
                                return@executeOnMainThread
                            }
                            ToastView.toastInfo(
                                LKAccording.getContext(),LKAccording.getContext().getString(R.string.lk_data_exception)
                            )
                        }
                    }

                    override fun onError(e: GetCredentialException) {
                        credentialManager = null
                        ArchTaskExecutor.getInstance().executeOnMainThread {
                            handleOnException(mContext,e)
                        }
                    }
                }
            )
        }
    }

    fun isEnabled(): Boolean {
        // This is true only for a non-empty client id, and GoogleSdkManager uses it to choose
        // between the two flows.
        return webId().isNotEmpty()
    }

    private fun webId(): String {
        // Debug builds read the google_client_id meta-data from the app manifest. Other builds
        // read it from the configurator, and a missing value gives "".
        if (LKAccording.isDebug()) {
            return MetaDataUtils.getMetaDataInApp("google_client_id")
        }
        return LKAccording.getConfigurator().gameApiUrl?.googleClientId ?: ""
    }

    private fun handleOnResult(result: GetCredentialResponse): AuthData? {
        val credential = result.credential
        // A password credential's id becomes userId, and a custom credential is parsed as a Google
        // ID token. Any other type yields null.
        return when (credential) {
            is PasswordCredential -> {
                val username: String = credential.id
                AuthData(
                    type = "GOOGLE_V2",
                    userId = username,
                    displayName = credential.password
                )
            }

            is CustomCredential -> {
                createAuthDataFromCustomCredential(credential)
            }

            else -> {
                null
            }
        }
    }


    private fun createAuthDataFromCustomCredential(
        credential: CustomCredential
    ): AuthData? {
        return try {
            // createFrom throws when the bundle is not a Google ID token credential, and that is
            // caught below to return null.
            val googleIdTokenCredential = GoogleIdTokenCredential.createFrom(credential.data)
            AuthData(
                type = "GOOGLE_V2",
                userId = googleIdTokenCredential.id,
                displayName = googleIdTokenCredential.displayName ?: ""
            )
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun handleOnException(
        mContext: Context,
        e: GetCredentialException
    ) {
        try {
            // No credential is detected either by the exception type or by the message text.
            if ((e.message ?: "").contains("No credentials available") || e is NoCredentialException) {
                // no credential on the device: run the registered fallback
                onGoogleSignIn()
            }
            // The failure toast is shown for every error, including after the fallback has
            // started.
            ToastView.toastInfo(
                LKAccording.getContext(),LKAccording.getContext().getString(R.string.lk_login_auth_failure)
            )
            LogUtils.d(TAG,"errorMessage ${e.errorMessage}")
            LogUtils.d(TAG,"type ${e.type}")
        } catch (cause: Exception) {
            cause.printStackTrace()
            ToastView.toastInfo(
                LKAccording.getContext(),LKAccording.getContext().getString(R.string.lk_login_auth_failure)
            )
        }
    }

    private fun onGoogleSignIn() {
        mNoCredential?.invoke()
        // Clearing the fallback after the call means each assignment runs at most once.
        mNoCredential = null
    }

    fun logOut(mContext: Context) {
        if (credentialManager == null) {
            credentialManager = CredentialManager.create(mContext)
        }
        val request = ClearCredentialStateRequest()
        val cancellationSignal = CancellationSignal()

        credentialManager?.let {
            val mainExecutor = ContextCompat.getMainExecutor(mContext)
            // This clears the stored sign-in state so auto-select will not reuse the account. The
            // manager is reset only on success, and errors are only logged.
            it.clearCredentialStateAsync(
                request,
                cancellationSignal,
                mainExecutor,
                object : CredentialManagerCallback<Void?, ClearCredentialException> {
                    override fun onResult(result: Void?) {
                        credentialManager = null
                    }

                    override fun onError(e: ClearCredentialException) {
                        Log.d(TAG, "onError: $e")
                    }
                },
            )
        }
    }

}
