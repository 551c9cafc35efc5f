/*
 * Builds the sign-in panel inside the current stack. The agreement checkbox mirrors the activity's
 * AccessEventProxy flag in both directions. The phone form goes into mMobileFrame with this
 * panel's proxy. The guest button stacks another panel, while Facebook and Google go to
 * /thirdLogin. Every successful path ends in signedIn, which casts mContext to Activity, so the
 * context must be both an Activity and an AccessEventProxy.
 */
package net.selvobex.lk.vena.access.view_panel

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import com.blankj.utilcode.util.GsonUtils
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.access.AccessEventProxy
import net.selvobex.lk.vena.extra_helper.third_auth.FaceBookSdkManager
import net.selvobex.lk.vena.extra_helper.third_auth.GoogleSdkManager
import net.selvobex.lk.vena.funds.components.abs_view_panel.AbsViewPanel
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelView
import net.selvobex.lk.vena.funds.data_config.AuthInfo
import net.selvobex.lk.vena.funds.data_config.AuthUser
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.funds.util.goneAlphaAnimation
import net.selvobex.lk.vena.funds.util.otherlogin.AuthData
import net.selvobex.lk.vena.hook.LKAccording

/**
 * The sign-in panel: the agreement box, the phone sign-in form ([MobileAuthViewPanel], embedded in
 * this panel's mMobileFrame, not stacked), and buttons for guest, Facebook and Google sign-in.
 */
class AuthViewPanel(context: Context, mParentView: ViewGroup) : AbsViewPanel(context, mParentView) {

    private var mCheckBox: CheckBox? = null

    override fun getLayoutId(): Int = R.layout.lk_auth_view_holder

    override fun initView() {
        val content = mContentView ?: return
        mCheckBox = content.findViewById(R.id.mAgreeBox)
        // The flag is read from the activity rather than kept here, so it survives panels being
        // rebuilt.
        mCheckBox?.isChecked = (mContext as AccessEventProxy).userIdeAgree()
        mCheckBox?.setOnCheckedChangeListener { _, isChecked ->
            (mContext as AccessEventProxy).setUserIdeAgree(isChecked)
        }
        val mobile = MobileAuthViewPanel(mContext, content.findViewById<ViewGroup>(R.id.mMobileFrame))
        // Sign-up is stacked on mParentView, not in mMobileFrame, so it covers this whole panel.
        mobile.registerAction = { SignUpViewPanel(mContext, mParentView).addToParent(mViewPanelProxy!!) }
        // The phone form checks agreement through isAgreed, which also toasts lk_tip when the box
        // is unchecked.
        mobile.onPolicyAgree = { isAgreed() }
        mobile.addToParent(mViewPanelProxy!!)
        content.findViewById<View>(R.id.mGuestLogin).setOnClickListener {
            FastAuthViewPanel(mContext, mParentView).addToParent(mViewPanelProxy!!)
        }
        content.findViewById<View>(R.id.mFacebookLogin).setOnClickListener {
            FaceBookSdkManager.getInstance().resultRegister(mContext) { thirdLogin(it) }
        }
        content.findViewById<View>(R.id.mGoogleLogin).setOnClickListener {
            // A null AuthData from Google is dropped with no message, while Facebook's result is
            // passed straight on.
            GoogleSdkManager.getInstance().auth(mContext) { data -> data?.let { thirdLogin(it) } }
        }
    }

    /** Over the saved-accounts panel, that one is hidden until this one is taken away. */
    override fun enterInAnim(mPreView: ViewPanelView?) {
        mPreView?.goneAlphaAnimation()
        super.enterInAnim(mPreView)
    }

    override fun onReViews() {
        super.onReViews()
        // The panels over this one may have changed the agreement.
        mCheckBox?.isChecked = (mContext as AccessEventProxy).userIdeAgree()
    }

    private fun isAgreed(): Boolean {
        // A missing checkbox counts as not agreed.
        val agreed = mCheckBox?.isChecked == true
        if (!agreed) ToastView.toastInfo(mContext, mContext.getString(R.string.lk_tip))
        return agreed
    }

    /** The server signs in the third-party user; its mLogInType is [AuthData.type]. */
    private fun thirdLogin(data: AuthData) {
        "/thirdLogin".post()
            .addParam("type", data.type)
            .addParam("userId", data.userId)
            .addParam("displayName", data.displayName)
            .asyncObj(ModulesClazz(AuthUser::class.java)) { res ->
                res.success { signedIn(mContext, it) }
                // A refusal shows the server's message. No answer shows the network error string.
                res.failure { ToastView.toastInfo(mContext, it.msg) }
                res.cancel {
                    ToastView.toastInfo(mContext, mContext.getString(R.string.lk_str_network_connection_exception))
                }
            }
    }
}

/** After every sign-in: keep the user, hand its JSON to the game, close the screen. */
internal fun signedIn(context: Context, user: AuthUser?) {
    AuthInfo.saveLogInUser(user)
    // The game's callback runs before the activity finishes, and after the user is saved.
    LKAccording.userEvent().onLogInCallBack(GsonUtils.toJson(user))
    (context as Activity).finish()
}
