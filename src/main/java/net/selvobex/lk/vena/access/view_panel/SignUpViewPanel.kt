/*
 * Handles account sign-up: it collects an account, a password and a confirmation, validates them,
 * and posts them with a channel value to "/register". On success it records analytics, saves the
 * returned user, hands the user as JSON to the user event callback and closes the panels. The
 * agreement checkbox state lives in the host context, cast to AccessEventProxy; it is read in
 * initView and onReViews and written back on every change. The policy and service links open web
 * panels on top of this one.
 */
package net.selvobex.lk.vena.access.view_panel

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.Toast
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.impl.LoadingPopupView
import com.lxj.xpopup.interfaces.SimpleCallback
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.access.AccessEventProxy
import net.selvobex.lk.vena.extra_helper.point.AnalyticsEventAid
import net.selvobex.lk.vena.funds.components.EditTextWithDelete
import net.selvobex.lk.vena.funds.components.abs_view_panel.AbsViewPanel
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelView
import net.selvobex.lk.vena.funds.config_holder.LKPath
import net.selvobex.lk.vena.funds.data_config.AuthInfo
import net.selvobex.lk.vena.funds.data_config.AuthUser
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.funds.util.goneAlphaAnimation
import net.selvobex.lk.vena.funds.util.visibleFromLeftAnimation
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.util.install_referrer.ChannelUtil
import net.selvobex.lk.vena.web.view_holder.WebViewUserDeal

/**
 * The host context must implement AccessEventProxy, because initView and onReViews cast mContext
 * to it without a check and would throw ClassCastException otherwise.
 */
class SignUpViewPanel(context: Context, mParentView: ViewGroup) : AbsViewPanel(context, mParentView), View.OnClickListener {

    private var mLoading: LoadingPopupView? = null

    private var mAccountTv: EditTextWithDelete? = null
    private var mPassTv: EditTextWithDelete? = null
    private var mConfirmPassTv: EditTextWithDelete? = null

    private var mCheckbox: CheckBox? = null

    /**
     * Makes the panel fill its parent with centered content, whatever the base params set for
     * width, height and gravity.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            gravity = Gravity.CENTER
            height = FrameLayout.LayoutParams.MATCH_PARENT
            width = FrameLayout.LayoutParams.MATCH_PARENT
        }
    }

    override fun getLayoutId(): Int = R.layout.lk_register_account_v2_view_holder

    override fun initView() {

        // These lookups give null when mContentView is null, so every later use of the fields goes
        // through a safe call or a "" fallback.
        mAccountTv = mContentView?.findViewById(R.id.mAccountTv)
        mPassTv = mContentView?.findViewById(R.id.ext_pass)
        mConfirmPassTv = mContentView?.findViewById(R.id.cs_confirm_pass)

        mCheckbox = mContentView?.findViewById(R.id.checkbox)
        // The checked state is kept on the host rather than in this view, so it is restored when
        // the panel is rebuilt.
        mCheckbox?.isChecked = (mContext as AccessEventProxy).userIdeAgree()
        mCheckbox?.setOnCheckedChangeListener { _: CompoundButton, isChecked: Boolean ->
            (mContext as AccessEventProxy).setUserIdeAgree(isChecked)
        }
        // All five ids share one listener, and onClick dispatches on the view id.
        listOf(R.id.cs_page_back, R.id.cs_login, R.id.btn_tip, R.id.tv_server, R.id.tv_policy).forEach {
            mContentView?.findViewById<View?>(it)?.setOnClickListener(this)
        }
        val registerBtn: View? = mContentView?.findViewById(R.id.cs_login)
        // The register button's isSelected only mirrors whether all fields are filled; onRegister
        // still runs its own checks, since the button stays clickable either way.
        mAccountTv?.setOnAfterTextChanged { registerBtn?.isSelected = allFieldsFilled() }
        mPassTv?.setOnAfterTextChanged { registerBtn?.isSelected = allFieldsFilled() }
        mConfirmPassTv?.setOnAfterTextChanged { registerBtn?.isSelected = allFieldsFilled() }
    }

    /**
     * A missing view counts as an empty string; for example, account "a", password "b" and an
     * empty confirmation give false.
     */
    private fun allFieldsFilled(): Boolean {
        return !(arrayOf(
            mAccountTv?.textString ?: "",
            mPassTv?.textString ?: "",
            mConfirmPassTv?.textString ?: ""
        ).any { it.isEmpty() })
    }

    /**
     * Reads the agreement again when this panel is shown anew, so a value stored on the host while
     * it was covered appears here.
     */
    override fun onReViews() {
        super.onReViews()
        mCheckbox?.isChecked = (mContext as AccessEventProxy).userIdeAgree()
    }

    /**
     * Fades out the previous panel while this one slides in from the left.
     */
    override fun enterInAnim(mPreView: ViewPanelView?) {
        mPreView?.goneAlphaAnimation()
        mContentView?.visibleFromLeftAnimation()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cs_page_back -> removeFromParent()
            R.id.cs_login -> onRegister()
            // The web panel openers are debounced against repeated taps, while back and register
            // are not.
            R.id.btn_tip -> if (DebouncingUtils.isValid(v)) {
                onPolicy()
            }
            R.id.tv_server -> if (DebouncingUtils.isValid(v)) {
                onServer()
            }
            R.id.tv_policy -> if (DebouncingUtils.isValid(v)) {
                onPolicy()
            }
        }
    }

    /**
     * The checks run in order: agreement, then empty name or password, then password mismatch. Any
     * failure shows a message and returns before a popup is made. For example, password "abc" with
     * an empty confirmation passes the empty check but fails the mismatch check.
     */
    private fun onRegister() {
        val nameStr = mAccountTv?.textString ?: ""
        val pwdStr = mPassTv?.textString ?: ""
        val confirmPwdStr = mConfirmPassTv?.textString ?: ""
        // A null checkbox compares as not equal to false, so registration proceeds in that case.
        if (mCheckbox?.isChecked == false) {
            Toast.makeText(mContext, mContext.getString(R.string.lk_tip), Toast.LENGTH_LONG).show()
            return
        }
        if (nameStr.isEmpty() || pwdStr.isEmpty()) {
            ToastView.toastInfo(mContext, LKAccording.getContext().getString(R.string.lk_str_name_or_password_not_null_hint))
            return
        }
        if (confirmPwdStr != pwdStr) {
            ToastView.toastInfo(mContext, LKAccording.getContext().getString(R.string.lk_str_password_unequal_hint))
            return
        }
        // Close any earlier popup before making a new one. Each popup's onDismiss clears mLoading
        // only while it still holds that popup.
        mLoading?.dismiss()
        mLoading = XPopup.Builder(mContext).setPopupCallback(object : SimpleCallback() {
            override fun onDismiss(popupView: BasePopupView?) {
                super.onDismiss(popupView)
                if (mLoading === popupView) mLoading = null
            }
        }).asLoading().also { it.show() }
        // Only one register request at a time
        if (isLogin) return
        isLogin = true
        // The channel arrives through a callback and is sent as "inv". The form values were
        // captured before this call, so edits during the request don't change what is sent.
        ChannelUtil.getChannel(mContext) {
            "/register".post()
                .addParam("user", nameStr)
                .addParam("pass", pwdStr)
                .addParam("verify", confirmPwdStr)
                .addParam("inv", it)
                .asyncObj<AuthUser?>(
                    jsonObjectAdapter = ModulesClazz(AuthUser::class.java)
                ) {
                    // The popup is dismissed and the flag reset before any branch, so success,
                    // failure and cancel all release both.
                    mLoading?.dismiss()
                    isLogin = false
                    success {
                        onLogInUser(it)
                    }
                    failure {
                        ToastView.toastInfo(LKAccording.getContext(), msg)
                    }
                    cancel {
                        ToastView.toastInfo(LKAccording.getContext(), LKAccording.getContext().getString(R.string.lk_str_network_connection_exception))
                    }
                }
        }
    }

    /**
     * Set in onRegister and cleared only in the request callback.
     */
    private var isLogin = false

    /**
     * Both links open a web panel titled with the app name, added over this panel's content view.
     */
    private fun onPolicy() {
        WebViewUserDeal(mContext, mParentView).setWebUrl(LKPath.policyIdeal()).setTitleTxt(AppUtils.getAppName()).addToParent(mContentView)
    }

    private fun onServer() {
        WebViewUserDeal(mContext, mParentView).setWebUrl(LKPath.serviceIdeal()).setTitleTxt(AppUtils.getAppName()).addToParent(mContentView)
    }

    /**
     * A user with isRegister true sends userId and gameSigIn; a false result or a null user sends
     * inLogin instead. Saving, the toast and the callback run in either case.
     */
    private fun onLogInUser(user: AuthUser?) {
        if (user?.isRegister() == true) {
            AnalyticsEventAid.instance.userId(user.userid ?: "")
            AnalyticsEventAid.instance.gameSigIn()
        } else AnalyticsEventAid.instance.inLogin()
        AuthInfo.saveLogInUser(user)
        ToastView.toastInfo(mContext, LKAccording.getContext().getString(R.string.lk_str_register_success))
        LKAccording.userEvent().onLogInCallBack(GsonUtils.toJson(user))
        // Back removes only this panel, whereas this call removes every panel from the parent.
        removeAllFromParent()
    }
}
