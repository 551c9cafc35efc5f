/*
 * Shows a centred spinner while it runs one Facebook login and returns the outcome to the caller.
 * onCreate reads the event extra and calls initFB. initFB polls every 800 ms until
 * FaceBookSdkManager reports that initialization is over, then registers the login callback and
 * starts the login. SDK results come in through onActivityResult and are forwarded to the
 * manager's callbackManager. On success the screen finishes with RESULT_OK and the AuthData under
 * paramResKey; on cancel or error it shows a toast and finishes without setting a result.
 */
package net.selvobex.lk.vena.extra_helper.third_auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.arch.core.executor.ArchTaskExecutor
import com.blankj.utilcode.util.SizeUtils
import java.util.Timer
import java.util.TimerTask
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.ui.braod.KBaseBroad
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.funds.util.otherlogin.AuthData
import net.selvobex.lk.vena.hook.LKAccording

/**
 * 仅用来自托管 FaceBookSdk 使用，不实现其他功能
 */
class FaceBookLogInDelegateBroad:KBaseBroad() {

    /**
     * Set once in onCreate from the event extra, or empty if the extra is absent, and copied into
     * the AuthData passed back on success.
     */
    private var event:String = ""

    companion object{
        /**
         * Extra key under which onSuccessData stores the AuthData; FaceBookSdkManager.onResult
         * reads it back with the same key.
         */
        const val paramResKey = "accessToken"
        const val user_auth = "user_auth"

        /**
         * FaceBookSdkManager's result contract builds its launch intent here when its input equals
         * user_auth.
         */
        fun userAuth(context: Context):Intent{
            return  Intent(context, FaceBookLogInDelegateBroad::class.java).apply {
                putExtra("event",user_auth)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply {
            addView(ProgressBar(this@FaceBookLogInDelegateBroad).apply {
                layoutParams = FrameLayout.LayoutParams(
                    SizeUtils.dp2px(42f),
                    SizeUtils.dp2px(42f)
                ).apply {
                    gravity = Gravity.CENTER
                }
            })
        })
        event = intent.getStringExtra("event") ?: ""
        initFB()
    }



    private fun initFB(){
        // If the SDK is enabled but not yet initialized, start initialization and call this method
        // again 800 ms later. Once it is initialized, or when it is disabled, go straight to
        // login.
        if (FaceBookSdkManager.getInstance().isFbInitOver.not() && FaceBookSdkManager.getInstance().isEnabled()){
            FaceBookSdkManager.getInstance().initFacebookSdk()
            val timer = Timer()
            timer.schedule(object : TimerTask(){
                override fun run() {
                    // The timer fires only once, so it is cancelled, and the retry is posted back
                    // from the timer thread to the main thread.
                    timer.cancel()
                    ArchTaskExecutor.getInstance().executeOnMainThread {
                        initFB()
                    }
                }
            },800)
        }else{
            // The callback is registered before login starts so that the login result has a
            // receiver.
            registerFacebookLogIn()
            onFacebookLogIn()
        }
    }

    private fun registerFacebookLogIn() {
        FaceBookSdkManager.getInstance().registerCallback(object : JsFacebookLoginCallBack {
            override fun onSuccess(authData: AuthData) {
                // Tags the result with the event this screen was opened with.
                authData.mEvent = event
                onSuccessData(authData)
            }

            override fun onCancel() {
                ToastView.toastInfo(
                    LKAccording.getContext(),
                    LKAccording.getContext().getString(R.string.lk_login_auth_cancle)
                )
                finish()
            }

            override fun onError(message: String?) {
                ToastView.toastInfo(
                    LKAccording.getContext(),
                    "${
                        LKAccording.getContext().getString(R.string.lk_login_auth_failure)
                    }:${message ?: ""}"
                )
                finish()
            }
        })
    }

    private fun onFacebookLogIn() {
        FaceBookSdkManager.getInstance().login(this)
    }

    private fun onSuccessData(authData: AuthData) {
        // The manager's ResultRegister passes this intent through only because the result code is
        // RESULT_OK.
        setResult(Activity.RESULT_OK, Intent().apply {
            putExtra(paramResKey,authData)
        })
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The Facebook SDK delivers login results to the callback registered with LoginManager
        // only through this callback manager, so every result is forwarded here.
        FaceBookSdkManager.getInstance().callbackManager.onActivityResult(requestCode, resultCode, data)
    }
}
