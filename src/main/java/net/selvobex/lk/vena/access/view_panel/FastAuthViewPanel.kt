/*
 * Shows a full-screen quick-login panel whose checkbox mirrors an agreement flag held by the host
 * context, which must be both an AccessEventProxy and an Activity. Clicks either open the terms
 * web page, close the panel, or start a guest login. A guest login shows a loading popup, resolves
 * the install channel and posts it to "/tourist". A successful reply stores the user, notifies the
 * host listener and finishes the Activity. The isLogin flag stops a second request while one is
 * pending.
 */
package net.selvobex.lk.vena.access.view_panel

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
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
 * 快速授权 界面
 */
internal class FastAuthViewPanel(context: Context, mParentView: ViewGroup) : AbsViewPanel(context, mParentView), View.OnClickListener {

    /**
     * Null until initView looks it up, so every use goes through a safe call.
     */
    private var mCheckBox: CheckBox? = null
    /**
     * Holds the loading popup currently shown, if any; the popup's dismiss callback sets it back
     * to null.
     */
    private var mLoading: LoadingPopupView? = null
    /**
     * Set to true just before a guest-login request and back to false in its response callback.
     */
    private var isLogin: Boolean = false

    override fun initView() {
        mCheckBox = mContentView?.findViewById(R.id.main_july_mobile_reg_rb)
        // The cast throws ClassCastException if the host context does not implement
        // AccessEventProxy.
        mCheckBox?.isChecked = (mContext as AccessEventProxy).userIdeAgree()
        // Each toggle is written back at once, so onReViews and later panels read the same value.
        mCheckBox?.setOnCheckedChangeListener { buttonView, isChecked ->
            (mContext as AccessEventProxy).setUserIdeAgree(isChecked)
        }
        // All six buttons share this listener; an id missing from the layout is skipped by the
        // safe call.
        intArrayOf(
                R.id.btn_dialog_s,
                R.id.btn_mobile_reg_clause,
                R.id.btn_mobile_reg_policy,
                R.id.btn_dialog,
                R.id.btn_tip,
                R.id.play_page_back
        ).forEach { id ->
            mContentView?.findViewById<View>(id)?.setOnClickListener(this)
        }
    }

    override fun onReViews() {
        super.onReViews()
        // Re-reads the flag when the panel is shown again, because it may have changed while the
        // panel was hidden.
        mCheckBox?.isChecked = (mContext as AccessEventProxy).userIdeAgree()
    }

    override fun getLayoutId(): Int = R.layout.lk_fast_login_dialog

    override fun layoutParams(): FrameLayout.LayoutParams {
        val layoutParams = super.layoutParams()
        layoutParams.gravity = Gravity.CENTER
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        return layoutParams
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The three buttons open the same page; DebouncingUtils rejects rapid repeat clicks on
            // the same view, so one tap burst opens one web panel.
            R.id.btn_tip,
            R.id.btn_mobile_reg_clause, R.id.btn_mobile_reg_policy -> if (DebouncingUtils.isValid(v)) {
                onServer()
            }
            R.id.btn_dialog -> removeFromParent()
            R.id.btn_dialog_s -> {
                // Only an unchecked box blocks login; a null checkbox makes the comparison false
                // and login goes ahead.
                if (mCheckBox?.isChecked == false) {
                    Toast.makeText(LKAccording.getContext(), LKAccording.getContext().resources.getString(R.string.lk_tip), Toast.LENGTH_LONG)
                            .show()
                    return
                }
                touristLogin()
            }
            R.id.play_page_back -> removeFromParent()
        }
    }

    /**
     * Opens the terms page in a web panel over this content, titled with the app name.
     */
    private fun onServer() {
        WebViewUserDeal(mContext, mParentView)
                .setWebUrl(LKPath.serviceIdeal())
                .setTitleTxt(AppUtils.getAppName())
                .addToParent(mContentView)
    }

    /**
     * 游客登录
     */
    private fun touristLogin() {
        // Closes any earlier popup first, so that only one loading popup is tracked.
        mLoading?.dismiss()
        mLoading = XPopup.Builder(mContext)
                .setPopupCallback(object : SimpleCallback() {
                    override fun onDismiss(popupView: BasePopupView?) {
                        super.onDismiss(popupView)
                        // Dropping the reference once the popup closes lets later dismiss calls
                        // through mLoading do nothing; a newer popup in mLoading is kept.
                        if (mLoading === popupView) mLoading = null
                    }
                })
                .asLoading()
        mLoading?.show()
        // A tap during a pending request still shows a spinner but sends nothing; the pending
        // response dismisses whatever popup mLoading holds by then.
        if (isLogin) return else isLogin = true
        ChannelUtil.getChannel(mContext) { channel: String ->
            "/tourist".post()
                    .addParam("inv", channel)
                    .asyncObj(ModulesClazz(AuthUser::class.java)) { res ->
                        mLoading?.dismiss()
                        // Cleared before the result is handled, so a failed or cancelled attempt
                        // can be retried.
                        isLogin = false
                        res.success {
                            onLogInUser(it)
                        }
                        res.failure {
                            ToastView.toastInfo(LKAccording.getContext(), it.msg)
                        }
                        res.cancel {
                            // A cancelled call is reported as a network-connection problem.
                            ToastView.toastInfo(LKAccording.getContext(), LKAccording.getContext().getString(R.string.lk_str_network_connection_exception))
                        }
                    }
        }
    }

    private fun onLogInUser(user: AuthUser?) {
        // Registered users send their user id, or an empty string when it is null, plus a sign-in
        // event; everyone else sends the login event.
        if (user?.isRegister() == true) {
            AnalyticsEventAid.getInstance().userId(user.userid ?: "")
            AnalyticsEventAid.getInstance().gameSigIn()
        } else {
            AnalyticsEventAid.getInstance().inLogin()
        }
        AuthInfo.saveLogInUser(user)
        ToastView.toastInfo(mContext, mContext.getString(R.string.lk_str_login_success_hint))
        // The listener receives the user as JSON, and then the host Activity is closed.
        LKAccording.userEvent().onLogInCallBack(GsonUtils.toJson(user))
        (mContext as Activity).finish()
    }

    /**
     * The previous panel fades out while this one slides in from the left.
     */
    override fun enterInAnim(mPreView: ViewPanelView?) {
        mPreView?.goneAlphaAnimation()
        mContentView?.visibleFromLeftAnimation()
    }
}
