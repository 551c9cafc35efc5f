/*
 * Keeps login state calls behind one lazily created shared object: starting the login screen,
 * opening the user center, logging out of the provider used at sign-in, and passing the login
 * result to a stored callback. onLogin stores a callback that onLogInCallBack later calls and
 * endLogin clears. Both screen openers ignore a second call within 3000 ms of the last accepted
 * one. Login state itself is read from and cleared in AuthInfo.
 */
package net.selvobex.lk.vena.access.proxy

import android.app.Activity
import android.content.Context
import com.blankj.utilcode.util.GsonUtils
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.access.AccessBroad
import net.selvobex.lk.vena.extra_helper.third_auth.FaceBookSdkManager
import net.selvobex.lk.vena.extra_helper.third_auth.GoogleSdkManager
import net.selvobex.lk.vena.extra_helper.third_auth.GoogleSdkV2Manager
import net.selvobex.lk.vena.extra_helper.third_auth.LineSdkManager
import net.selvobex.lk.vena.funds.data_config.AuthInfo
import net.selvobex.lk.vena.funds.data_config.AuthUser
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.reword.RewordBroad
import net.selvobex.lk.vena.window.xf.KXF
import kotlin.math.abs

class AccessAccord private constructor() {

    private var mAccessCallback: AccessCallback? = null
    var userLoginExit: AccessExit? = null

    private val userLoginCallback: AccessCallback? get() = mAccessCallback

    companion object {
        private var mInstance: AccessAccord? = null

        fun getInstance(): AccessAccord {
            // The first call builds the object and stores it; every later call returns that same
            // instance.
            return mInstance ?: AccessAccord().apply { mInstance = this }
        }
    }

    fun onLogin(mActivity: Activity, callback: AccessCallback?) {
        if (!isLogOut) {
            ToastView.toastInfo(mActivity, mActivity.getString(R.string.lk_user_log_out_not_yet))
            return
        }
        // The callback is stored before the time check, so a call ignored as a repeat still
        // replaces the callback of the earlier call.
        mAccessCallback = callback
        val current = System.currentTimeMillis()
        // Ignore repeated calls within 3 seconds
        if (abs(lastLoginTime - current) <= 3000) {
            return
        }
        lastLoginTime = current
        AccessBroad.entry(mActivity)
    }

    fun onExitLogin(mActivity: Activity) {
        userClear(mActivity, false)
    }

    private var lastUserCenterTime = 0L
    /**
     * Starts at 0, so the first call in a process is never taken as a repeat.
     */
    private var lastLoginTime = 0L

    fun enterUserCenter(mActivity: Activity) {
        // A logged-out user is sent to login, with no callback, instead of the user center.
        if (isLogOut) {
            onLogin(mActivity, null)
            return
        }
        val current = System.currentTimeMillis()
        if (abs(lastUserCenterTime - current) <= 3000) {
            return
        }
        lastUserCenterTime = current
        RewordBroad.entryUserCenter(mActivity)
    }

    fun enterService(activity: Activity) {
        RewordBroad.entryService(activity)
    }

    fun endLogin() {
        mAccessCallback = null
    }

    /**
     * witCall defaults to true; onExitLogin passes false, so userLoginExit is not notified on that
     * path.
     */
    fun userClear(mActivity: Activity?, witCall: Boolean = true) {
        KXF.getInstance().onDestroy(mActivity)
        // Only the four listed login types trigger an SDK logout; any other value or a null user
        // skips straight to clearing AuthInfo. A null activity falls back to the LKAccording
        // context.
        when (LKAccording.userEvent().loginUserInfo()?.mLogInType) {
            "line" -> LineSdkManager.getInstance().logOut()
            "facebook" -> FaceBookSdkManager.getInstance().logout()
            "google" -> deleteGoogle(if (mActivity == null) LKAccording.getContext() else mActivity)
            "GOOGLE_V2" -> GoogleSdkV2Manager.getInstance()
                .logOut(if (mActivity == null) LKAccording.getContext() else mActivity)
        }
        AuthInfo.exitLogin()
        if (witCall) {
            userLoginExit?.onLoginExit()
        }
    }

    private fun deleteGoogle(context: Context) {
        GoogleSdkManager.getInstance()
            .logOut(context)
    }

    val uuid: String get() = AuthInfo.getUuid()

    val isLogOut: Boolean get() = AuthInfo.isLoginOut()

    fun loginUserInfoStr(): String {
        // Returns an empty string rather than JSON while logged out.
        if (isLogOut) return ""
        return GsonUtils.toJson(AuthInfo.getLogInUser())
    }

    fun loginUserInfo(): AuthUser? {
        return AuthInfo.getLogInUser()
    }

    fun onLogInCallBack(userInfoStr: String) {
        // Only a non-empty result sets the token refresh flag, but an empty string is still passed
        // to the callback below.
        if (userInfoStr.isNotEmpty()) {
            LKAccording.getConfigurator()
                .withReFreshTokenOver(true)
        }
        // With no stored callback, as after endLogin or a login started from enterUserCenter, the
        // hint flag is left unchanged and nothing is called.
        if (null != userLoginCallback) {
            KXF.getInstance().mHintUserInfo = true
            userLoginCallback?.onLoginSuccess(userInfoStr)
        }
    }
}
