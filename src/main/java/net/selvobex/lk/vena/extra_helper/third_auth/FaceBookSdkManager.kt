/*
 * Keeps one shared instance that initializes the Facebook SDK from the configurator's fbId and
 * fbToken and wraps LoginManager calls. registerCallback, login and logout each check isFbInit
 * first. If the SDK is enabled but not initialized, they initialize it and call themselves again
 * on the main thread 800 ms later. resultRegister launches FaceBookLogInDelegateBroad through the
 * activity result registry and hands the returned AuthData to a lambda. The shared callbackManager
 * connects the delegate screen's onActivityResult to the callback set by registerCallback.
 */
package net.selvobex.lk.vena.extra_helper.third_auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.core.os.bundleOf
import com.blankj.utilcode.util.LogUtils
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookAuthorizationException
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import java.util.Timer
import java.util.TimerTask
import net.selvobex.lk.vena.funds.util.otherlogin.AuthData
import net.selvobex.lk.vena.hook.LKAccording
import org.json.JSONException
import org.json.JSONObject

/**
 * FaceBook Sdk统一管理使用
 * 内部有统一时机初始化，防止出现未初始化问题，在没有初始化的情况下，会先初始化并在延迟后重试
 */
class FaceBookSdkManager private constructor() {

    /**
     * 初始化是否结束
     */
    val isFbInitOver:Boolean
        get() = isFbInit
    /**
     * Set only after sdkInitialize returns and never cleared, so initFacebookSdk does its work at
     * most once.
     */
    private var isFbInit: Boolean = false
    /**
     * Non-null only from resultRegister until the next result arrives, because onResult clears it.
     */
    private var mFaceBookLoginLauncher: ActivityResultLauncher<String>? = null

    companion object {
        private const val TAG = "FaceBookSdkManager"
        /**
         * Created lazily on the first getInstance call; all callers share its state and its
         * callbackManager.
         */
        private var mInstance: FaceBookSdkManager? = null

        fun getInstance(): FaceBookSdkManager {
            mInstance?.let {
                return it
            }
            mInstance = FaceBookSdkManager()
            return mInstance!!
        }
    }

    val callbackManager: CallbackManager = CallbackManager.Factory.create()

    fun registerCallback(callBack: JsFacebookLoginCallBack?) {
        // The retry normally takes the else branch, because initFacebookSdk has already set
        // isFbInit by the time the retry runs.
        if (isFbInit.not() && isEnabled()){
            initFacebookSdk()
            Timer().schedule(object : TimerTask(){
                override fun run() {
                    ArchTaskExecutor.getInstance().executeOnMainThread {
                        registerCallback(callBack)
                    }
                }
            },800)
        }else{
            LoginManager.getInstance()
                .registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
                    override fun onCancel() {
                        callBack?.onCancel()
                    }

                    override fun onError(error: FacebookException) {
                        //判断异常引起的原因
                        if (error is FacebookAuthorizationException) {
                            Log.d(TAG,error.toString())
                            if (AccessToken.getCurrentAccessToken() != null) {
                                //清除权限
                                LoginManager.getInstance().logOut()
                            }
                        }
                        // The exception message is parsed as JSON. A message such as
                        // {"errorMessage":"Denied","errorCode":5} gives "Denied(5)". Missing keys
                        // give an empty text and 0. An empty or non-JSON message throws
                        // JSONException and is reported as an empty string.
                        val json = error.message ?: ""
                        try {
                            val jsonObject = JSONObject(json)
                            val errorMessage = jsonObject.optString("errorMessage")
                            val errorCode = jsonObject.optInt("errorCode")
                            Log.d(TAG, errorCode.toString())
                            callBack?.onError("${errorMessage}(${errorCode})")
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            callBack?.onError("")
                        }
                    }

                    override fun onSuccess(result: LoginResult) {
                        Log.d(TAG, "onSuccess")
                        // A Graph "me" request fetches the profile. The callback receives AuthData
                        // built from the literal "facebook", the id and the name, each empty when
                        // the response data is null.
                        val graphRequest =
                                GraphRequest.newMeRequest(result.accessToken) { data, _ ->
                                    callBack?.onSuccess(
                                            AuthData(
                                                    "facebook", data?.optString("id") ?: ""
                                                    , displayName = data?.optString("name") ?: ""
                                            )
                                    )
                                }
                        graphRequest.parameters =
                                bundleOf("fields" to "picture,name,id,email,permissions")
                        // Runs asynchronously, so onSuccess returns before the callback gets its
                        // AuthData.
                        graphRequest.executeAsync()
                    }
                })
        }
    }

    fun initFacebookSdk() {
        if (isFbInit) {
            return
        }
        // A missing gameApiUrl or a missing value is treated as an empty string.
        var fbId: String = LKAccording.getConfigurator().gameApiUrl?.fbId ?: ""
        val fbToken: String = LKAccording.getConfigurator().gameApiUrl?.fbToken ?: ""
        // A leading fb prefix in any letter case is removed, so fb12345 or FB12345 becomes 12345.
        if (fbId.lowercase().startsWith("fb")) {
            fbId = fbId.substring(2)
        }
        LogUtils.d(TAG, "fbId:$fbId")
        // In debug mode the configured id and token are not applied before sdkInitialize.
        if (LKAccording.isDebug().not()) {
            // 设置appId
            FacebookSdk.setApplicationId(fbId)
            // 设置ClientToken
            FacebookSdk.setClientToken(fbToken)
        }
        FacebookSdk.sdkInitialize(LKAccording.getContext())
        isFbInit = true
    }

    fun isEnabled():Boolean{
        // Debug mode always counts as enabled; otherwise both fbId and fbToken must be non-empty.
        if (LKAccording.isDebug()){
            return true
        }
        val fbId: String = LKAccording.getConfigurator().gameApiUrl?.fbId ?: ""
        val fbToken: String = LKAccording.getConfigurator().gameApiUrl?.fbToken ?: ""
        return fbId.isNotEmpty() && fbToken.isNotEmpty()
    }

    fun login(context: Activity) {
        if (isFbInit.not() && isEnabled()){
            initFacebookSdk()
            Timer().schedule(object : TimerTask(){
                override fun run() {
                    ArchTaskExecutor.getInstance().executeOnMainThread {
                        login(context)
                    }
                }
            },800)
        }else{
            // The outcome reaches the callback set by registerCallback through callbackManager.
            LoginManager.getInstance().logInWithReadPermissions(
                    context, listOf(
                    "public_profile", "email"
            )
            )
        }
    }

    fun resultRegister(mContext: Context, result:(data:AuthData)->Unit) {
        // A second call made before the result arrives reuses the first launcher and the first
        // lambda.
        if (mFaceBookLoginLauncher == null) {
            // The cast throws unless the context is an AppCompatActivity. A registration made
            // directly on the registry under the fixed key TAG is not tied to a lifecycle, so
            // onResult unregisters it explicitly.
            mFaceBookLoginLauncher =  (mContext as AppCompatActivity).activityResultRegistry.register(TAG,ResultRegister()) {
                onResult(it,result)
            }
        }
        mFaceBookLoginLauncher?.launch(FaceBookLogInDelegateBroad.user_auth)
    }

    private fun unRegister(){
        mFaceBookLoginLauncher?.unregister()
        mFaceBookLoginLauncher = null
    }

    private fun onResult(mIntent: Intent?, result: (data: AuthData) -> Unit) {
        // Unregistered first, so the next resultRegister call registers again even when no data
        // comes back.
        unRegister()
        if (mIntent == null){
            return
        }
        // A result that is not OK arrives as an empty Intent from parseResult, so no AuthData is
        // found and the lambda is not called.
        val data = mIntent.getSerializableExtra(FaceBookLogInDelegateBroad.paramResKey)
        if (data is AuthData){
            result.invoke(data)
        }
    }
    private inner class ResultRegister:ActivityResultContract<String,Intent?>(){
        override fun createIntent(context: Context, input: String): Intent {
            // Any input other than user_auth yields an empty Intent.
            if (input == FaceBookLogInDelegateBroad.user_auth){
                return FaceBookLogInDelegateBroad.userAuth(context)
            }
            return Intent()
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Intent? {
            if (resultCode != Activity.RESULT_OK){
                return Intent()
            }
            return intent
        }
    }

    fun logout() {
        if (isFbInit.not() && isEnabled()){
            initFacebookSdk()
            Timer().schedule(object : TimerTask(){
                override fun run() {
                    ArchTaskExecutor.getInstance().executeOnMainThread {
                        logout()
                    }
                }
            },800)
        }else{
            // When the SDK is initialized or disabled, the current Facebook session is logged out
            // directly.
            LoginManager.getInstance().logOut()
        }
    }
}
