/*
 * Drives a phone-number sign-in panel: the user picks a country code, enters a mobile number,
 * requests an SMS code and then submits number plus code to log in. Clicks are routed through
 * onClick, which validates input before calling onVerify (the SMS request) or onRegister (the
 * login request). A successful SMS request starts the countdown in mJsTimer, which rewrites the
 * code button's label until onTheEnd unlocks it again. A successful login stores the user, reports
 * it through the LKAccording user event and finishes the hosting Activity. mCurrentCountryCode is
 * shared state: it sets the phone validation rule and the sms_area sent to both endpoints.
 */
package net.selvobex.lk.vena.access.view_panel

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.RegexUtils
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.callback.successRaw
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.enums.PopupPosition
import com.lxj.xpopup.impl.LoadingPopupView
import com.lxj.xpopup.interfaces.SimpleCallback
import java.util.Locale
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.extra_helper.point.AnalyticsEventAid
import net.selvobex.lk.vena.funds.components.EditTextWithDelete
import net.selvobex.lk.vena.funds.components.abs_view_panel.AbsViewPanel
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelView
import net.selvobex.lk.vena.funds.data_config.AuthInfo
import net.selvobex.lk.vena.funds.data_config.AuthUser
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.funds.util.timer.EndTimerListener
import net.selvobex.lk.vena.funds.util.timer.ITimerListener
import net.selvobex.lk.vena.funds.util.timer.TimerDelegate
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.reword.RewordBroad
import net.selvobex.lk.vena.util.LuaUtil
import net.selvobex.lk.vena.util.country_code.CountryCodePanelPop
import net.selvobex.lk.vena.util.country_code.CountryCoding
import net.selvobex.lk.vena.util.install_referrer.ChannelUtil
import net.selvobex.lk.vena.web.view_holder.WebViewUserDeal
import org.json.JSONObject

/**
 * The panel is its own click, tick and end listener, so startTimer and initView register `this`
 * instead of separate listener objects.
 */
internal class MobileAuthViewPanel(
    context: Context,
    mParentView: ViewGroup,
) : AbsViewPanel(
    context,
    mParentView,
),
    View.OnClickListener,
    ITimerListener,
    EndTimerListener {
    private var mobileTv: EditTextWithDelete? = null
    private var mAuthCode: EditTextWithDelete? = null
    private var verifyNext: TextView? = null
    private var getAuthCode: Button? = null
    /**
     * Hooks set by the owner of the panel; each is only invoked from its matching row click and
     * does nothing while null.
     */
    var registerAction: (() -> Unit)? = null
    var forgetAction: (() -> Unit)? = null
    /**
     * Consent gate for login: onClick continues only when this returns true, so leaving it null
     * blocks login entirely.
     */
    var onPolicyAgree: (() -> Boolean)? = null

    override fun getLayoutId(): Int = R.layout.lk_mobile_v2_login_view_holder

    override fun initView() {
        mAuthCode = mContentView?.findViewById(R.id.edt_mobile_reg_et)
        getAuthCode = mContentView?.findViewById(R.id.btn_mobile_reg_code)
        mInputMobileFrame = mContentView?.findViewById(R.id.mInputMobileFrame)
        tvCountryCode = mContentView?.findViewById(R.id.tvCountryCode)
        tvCountryCode?.text = mCurrentCountryCode.onCode
        mobileTv = mContentView?.findViewById(R.id.mobileTv)
        verifyNext = mContentView?.findViewById(R.id.txt_mobile_verify_next) //登录
        mAuthCode?.let {
            // Marks the login button selected only when both the number and the code are
            // non-empty; selection is visual only, so clicks still reach onClick, which does its
            // own validation.
            it.setOnAfterTextChanged {
                var enable = false
                val mobileText = mobileTv?.textString
                if (mobileTv != null && mobileText != null && mobileText.isNotEmpty()) {
                    val codeText = mAuthCode?.textString
                    if (mAuthCode != null && codeText != null && codeText.isNotEmpty()) {
                        enable = true
                    }
                }
                verifyNext?.isSelected = enable
            }
        }
        mobileTv?.let {
            // Same rule as the code watcher, so editing either field keeps the button state in
            // step with both.
            it.setOnAfterTextChanged {
                var enable = false
                val mobileText = mobileTv?.textString
                if (mobileTv != null && mobileText != null && mobileText.isNotEmpty()) {
                    val codeText = mAuthCode?.textString
                    if (mAuthCode != null && codeText != null && codeText.isNotEmpty()) {
                        enable = true
                    }
                }
                verifyNext?.isSelected = enable
            }
        }
        // A single listener serves all six views; an id absent from the layout is skipped by the
        // safe call rather than failing.
        intArrayOf(
            R.id.contact_sever,
            R.id.txt_mobile_verify_next,
            R.id.mCountryCode,
            R.id.btn_mobile_reg_code,
            R.id.ll_forget,
            R.id.ll_register,
        ).forEach { id ->
            mContentView?.findViewById<View>(id)?.setOnClickListener(this)
        }
    }

    /**
     * Resets the panel for reuse: stops any countdown, unlocks the code button and empties both
     * inputs.
     */
    fun clear() {
        stopTimer()
        getAuthCode?.isClickable = true
        mobileTv?.setText("")
        mAuthCode?.setText("")
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        val layoutParams = super.layoutParams()
        layoutParams.gravity = Gravity.CENTER
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        return layoutParams
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.contact_sever -> {
                // DebouncingUtils.isValid rejects a repeat tap on the same view that arrives too
                // soon after the previous one.
                if (v != null && DebouncingUtils.isValid(v)) {
                    showContactSever()
                }
            }
            R.id.txt_mobile_verify_next -> {
                // Order matters: the number is checked first, then consent, and onLogIn checks the
                // code last, so a missing number is reported before anything else.
                if (checkMobile()) {
                    if (onPolicyAgree?.invoke() == true) {
                        onLogIn()
                    }
                }
            }
            R.id.mCountryCode -> {
                showCountryCode(v)
            }
            R.id.btn_mobile_reg_code -> {
                if (checkMobile()) {
                    onVerify()
                }
            }
            R.id.ll_forget -> {
                forgetAction?.invoke()
            }
            R.id.ll_register -> {
                registerAction?.invoke()
            }
        }
    }

    private fun showContactSever() {
        RewordBroad.entry(mContext)
    }

    /**
     * Validation depends on the selected region: when its locale equals the China country code,
     * "12345" fails RegexUtils.isMobileExact, while under any other region the same "12345" passes
     * because only emptiness is checked.
     */
    private fun checkMobile(): Boolean {
        val mobile = mobileTv?.textString ?: ""
        if (mCurrentCountryCode.locale == Locale.CHINA.country) {
            //校检中国手机号码
            if (!RegexUtils.isMobileExact(mobile)) {
                ToastView.toastInfo(
                    mContext,
                    mContext.getString(R.string.lk_str_illegal_phone_number_hint)
                )
                return false
            }
        } else {
            if (mobile.isEmpty()) {
                ToastView.toastInfo(
                    mContext,
                    mContext.getString(R.string.lk_str_illegal_phone_number_hint_1)
                )
                return false
            }
        }
        return true
    }

    /**
     * The code is only checked for being non-empty; its format is left to the server.
     */
    private fun checkAuthCode(): Boolean {
        val authCode = mAuthCode?.textString ?: ""
        if (TextUtils.isEmpty(authCode)) {
            ToastView.toastInfo(
                mContext,
                LKAccording.context.getString(R.string.lk_str_enter_verification_code_alert)
            )
            return false
        }
        return true
    }

    private fun onLogIn() {
        if (!checkAuthCode()) {
            return
        }
        onRegister()
    }


    private var isLogin = false

    /**
     * The loading popup is replaced on every call, even while a request is pending, because the
     * isLogin guard below runs after show().
     */
    private fun onRegister() {
        val authCode = mAuthCode?.textString ?: ""
        val mobile = mobileTv?.textString ?: ""
        mLoading?.dismiss()
        mLoading = XPopup.Builder(mContext)
            .setPopupCallback(object : SimpleCallback() {
                override fun onDismiss(popupView: BasePopupView) {
                    super.onDismiss(popupView)
                    // Dropping the reference on dismiss lets the next dismiss() call skip a popup
                    // that is already gone; a newer popup in mLoading is kept.
                    if (mLoading === popupView) mLoading = null
                }
            }).asLoading()
        mLoading?.show()
        // A second tap while /mobile is in flight shows a fresh popup but sends no new request;
        // that popup is closed by the pending response, since the callback dismisses whatever
        // mLoading holds.
        if (isLogin) return
        isLogin = true
        // The channel value arrives asynchronously and is sent as the inv parameter, so the
        // request is posted only after it resolves.
        ChannelUtil.getChannel(mContext) { inv ->
            post("/mobile")
                .addParam("user", mobile)
                .addParam("code", authCode)
                .addParam("sms_area", mCurrentCountryCode.code)
                .addParam("inv", inv)
                .asyncObj<AuthUser>(null, ModulesClazz(AuthUser::class.java)) { res ->
                    mLoading?.dismiss()
                    // The guard is released before the outcome is handled, so a failed or
                    // cancelled attempt can be retried right away.
                    isLogin = false
                    success(res) {
                        onLogInUser(it)
                    }
                    failure(res) { err ->
                        ToastView.toastInfo(mContext, err.msg)
                    }
                    cancel(res) {
                        ToastView.toastInfo(
                            mContext,
                            LKAccording.context.getString(R.string.lk_str_network_intgerruption_and_check__hint)
                        )
                    }
                }
        }
    }

    /**
     * A registered user records its id and a sign-in event, while any other result, including a
     * null user, records the login event; the user is saved and sent on as JSON either way.
     */
    private fun onLogInUser(user: AuthUser?) {
        if (user != null && user.isRegister) {
            AnalyticsEventAid.getInstance().userId(user.userid.orEmpty())
            AnalyticsEventAid.getInstance().gameSigIn()
        } else {
            AnalyticsEventAid.getInstance().inLogin()
        }
        // mContext must be an Activity, because the panel closes its host right after notifying
        // the listener.
        AuthInfo.saveLogInUser(user)
        //执行回调
        LKAccording.userEvent().onLogInCallBack(GsonUtils.toJson(user))
        (mContext as Activity).finish()
    }

    private fun onWeb(title: String, url: String) {
        WebViewUserDeal(mContext, mParentView).setWebUrl(url).setTitleTxt(title)
            .addToParent(mContentView)
    }

    /**
     * Asks the server to text a login code to the entered number; the raw success body is parsed
     * by onVerifyPars, and a parse error is shown as a connection-exception toast.
     */
    private fun onVerify() {
        val mobile = mobileTv?.textString ?: ""
        post("/sms")
            .addParam("user", mobile)
            .addParam("type", "login").addParam("sms_area", mCurrentCountryCode.onCode)
            .asyncJsonString(mContext) { res ->
                successRaw(res) {
                    try {
                        onVerifyPars(it)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ToastView.toastInfo(
                            mContext,
                            LKAccording.context.getString(R.string.lk_str_network_connection_exception)
                        )
                    }
                }
                failure(res) { err ->
                    ToastView.toastInfo(mContext, err.msg)
                }
                cancel(res) {
                    ToastView.toastInfo(
                        mContext,
                        mContext.getString(R.string.lk_str_network_connection_exception)
                    )
                }
            }
    }

    /**
     * The countdown length comes from the response's "time" field, so {"time":60} gives 60, while
     * a body without it falls back to the lk_jn_waiting_time integer resource.
     */
    private fun onVerifyPars(json: String) {
        val defaultTime = LKAccording.context.resources.getInteger(R.integer.lk_jn_waiting_time)
        val time = JSONObject(json).optInt("time", defaultTime)
        // The button stays unclickable until onTheEnd, which prevents a second SMS request during
        // the countdown.
        getAuthCode?.isClickable = false
        startTimer(time.toLong())
    }

    /**
     * Listeners and duration are set again on every start, so the shared timer instance can be
     * restarted after each SMS request.
     */
    private fun startTimer(time: Long) {
        mJsTimer.setTimerListener(this)
        mJsTimer.setEndTimerListener(this)
        mJsTimer.setDuration(time)
        mJsTimer.setIsCountDown(true)
        mJsTimer.startTimer()
    }

    private fun stopTimer() {
        mJsTimer.stopTimer()
    }

    /**
     * One timer per panel; clear and both removal paths stop it.
     */
    private var mJsTimer: TimerDelegate = TimerDelegate.newInstance()

    /**
     * The picker's width matches the input frame and its anchor height is twice the frame height;
     * both are 0 if the frame was not found.
     */
    private fun showCountryCode(anchor: View?) {
        CountryCodePanelPop(mContext).also { pop ->
            pop.setW(mInputMobileFrame?.width ?: 0)
            pop.setCurrentCountryCode(mCurrentCountryCode)
            pop.setAnchorHeight((mInputMobileFrame?.height ?: 0) * 2)
            // Updating the selection also changes the rule used by checkMobile and the sms_area
            // sent to both endpoints.
            pop.setCallback {
                tvCountryCode?.text = it.onCode
                mCurrentCountryCode = it
            }
        }.let { popup ->
            XPopup.Builder(mContext)
                .hasShadowBg(false)
                .hasBlurBg(false)
                .hasStatusBarShadow(true)
                .hasNavigationBar(false)
                .isDestroyOnDismiss(true)
                .moveUpToKeyboard(false)
                .popupPosition(PopupPosition.Right)
                .asCustom(popup).show()
        }
    }

    /**
     * Stopping the countdown on removal keeps ticks from updating a detached button.
     */
    override fun removeFromParent() {
        super.removeFromParent()
        stopTimer()
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        stopTimer()
    }

    /**
     * Entry has no animation; the content view is only made visible.
     */
    override fun enterInAnim(mPreView: ViewPanelView?) {
        mContentView?.isVisible = true
    }

    /**
     * Each tick writes the remaining count into the button through a formatted string resource.
     */
    override fun onTimer(counter: Long) {
        getAuthCode?.text = LKAccording.context.getString(
            R.string.lk_str_reget_verification_code_count_down,
            counter.toString()
        )
    }

    /**
     * Re-enables the button and switches its label to the re-send text once the countdown ends.
     */
    override fun onTheEnd() {
        getAuthCode?.isClickable = true
        getAuthCode?.setText(R.string.lk_str_reget)
    }

    /**
     * Initial region, used until the user picks another one in the country picker.
     */
    private var mCurrentCountryCode: CountryCoding = LuaUtil.createCurrentCountryCode()
    private var mInputMobileFrame: View? = null
    private var tvCountryCode: TextView? = null
    /**
     * Set to null by the popup's dismiss callback only when it still refers to the popup being
     * dismissed.
     */
    private var mLoading: LoadingPopupView? = null
}
