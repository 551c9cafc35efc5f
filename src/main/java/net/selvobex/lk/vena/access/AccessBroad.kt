/*
 * Runs a login screen Activity that picks its first panel from the saved accounts and the launch
 * "type" extra, then reports that type back to the panels through the AccessEventProxy methods.
 * The companion entry functions start it with or without a type, and each is* check compares that
 * one stored string. A local vanish broadcast is registered only on the full login path and is
 * always detached in onDestroy. The user-agreement flag is read when the object is built and
 * written back through ChannelUtil only when it changes.
 */
package net.selvobex.lk.vena.access

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.access.receiver.AccessVanishListenerReceiver
import net.selvobex.lk.vena.access.receiver.AccessVanishReceiver
import net.selvobex.lk.vena.access.user_account_switch.TokenAccessViewPanel
import net.selvobex.lk.vena.access.view_panel.AuthViewPanel
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelProxy
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelRootView
import net.selvobex.lk.vena.funds.components.loading_layout.LoadingLayout
import net.selvobex.lk.vena.funds.data_config.AuthInfo
import net.selvobex.lk.vena.funds.ui.braod.KBaseBroad
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.util.install_referrer.ChannelUtil

class AccessBroad : KBaseBroad(), ViewPanelProxy, AccessEventProxy, AccessVanishListenerReceiver {

    private var mRootContainer: ViewPanelRootView? = null
    private var mLoading: LoadingLayout? = null

    /**
     * Stays empty when the screen is started through entry(), so isAuthLogin, isSwitchAccount and
     * isOutTokenEntry all return false.
     */
    private var mType = ""
    /**
     * Read once when the Activity object is built, before onCreate, and changed afterwards only
     * through setUserIdeAgree.
     */
    private var userIdeAgree = ChannelUtil.isAgreedUserDeal()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lk_july_login_frame)
        mType = intent.getStringExtra("type") ?: ""
        mRootContainer = findViewById(R.id.mRootContainer)
        mLoading = findViewById(R.id.mLoading)
        mLoading?.showContent()
        val authUserList = AuthInfo.getAccountList()
        // Saved accounts open the account switcher unless the type is auth_login; for example, two
        // saved accounts with type switch_account show TokenAccessViewPanel, while the same
        // accounts with type auth_login show AuthViewPanel.
        if (authUserList.isNotEmpty() && auth_login != mType) {
            // Account switching panel; no backdrop click or vanish receiver here
            mRootContainer?.let { root -> root.addViewHolder(this, TokenAccessViewPanel(this, root)) }
            return
        } else {
            mRootContainer?.let { root -> root.addViewHolder(this, AuthViewPanel(this, root)) }
            findViewById<View>(R.id.mZone)
                .setOnClickListener { finish() }
        }
        // Reached only on the AuthViewPanel path, because the switcher branch returns early.
        onRegisterBroadcast()
    }


    override fun onEnterAnimationComplete() {
        super.onEnterAnimationComplete()
        // 动画加载完成后, 显示色层
        findViewById<View>(R.id.mZone)
            .setBackgroundResource(R.color.lk_black_06)
    }

    companion object {

        const val auth_login = "auth_login"
        const val switch_account = "switch_account"
        const val out_token = "out_token"
        const val TAG = "AccessBroad"

        /**
         * Starting an Activity from a context that is not an Activity needs
         * FLAG_ACTIVITY_NEW_TASK; from an Activity, CLEAR_TOP reuses an AccessBroad already in the
         * back stack. Neither branch adds a type extra.
         */
        fun entry(context: Context) {
            if (context is Activity) {
                val intent = Intent(context, AccessBroad::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                context.startActivity(intent)
            } else {
                val intent = Intent(context, AccessBroad::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
        }

        fun athEntry(context: Context) {
            val intent = Intent(context, AccessBroad::class.java)
            intent.putExtra("type", auth_login)
            context.startActivity(intent)
        }

        fun outTokenEntry(context: Context) {
            val intent = Intent(context, AccessBroad::class.java)
            intent.putExtra("type", out_token)
            context.startActivity(intent)
        }

        fun switchAccount(context: Context) {
            val intent = Intent(context, AccessBroad::class.java)
            intent.putExtra("type", switch_account)
            context.startActivity(intent)
        }
    }

    /**
     * Back first pops the top panel when it has a previous view to return to; only the first panel
     * lets back close the screen.
     */
    override fun onBackPressedSupport() {
        val lastView = mRootContainer?.lastViewHolderContentView
        if (lastView?.mPreView != null) {
            lastView.mCurrentProxy?.removeFromParent()
        } else {
            super.onBackPressedSupport()
        }
    }

    override fun removeAllFromParent() {
        finish()
    }

    override fun isAuthLogin(): Boolean {
        return auth_login == mType
    }

    override fun isSwitchAccount(): Boolean {
        return switch_account == mType
    }

    override fun isOutTokenEntry(): Boolean {
        return out_token == mType
    }

    /**
     * Does nothing if the value is unchanged, so the stored flag is written only on a real change,
     * and the SDK init runs only on a change to true.
     */
    override fun setUserIdeAgree(isUserDeal: Boolean) {
        if (userIdeAgree == isUserDeal) return
        userIdeAgree = isUserDeal
        ChannelUtil.setAgreedUserDeal(userIdeAgree)
        if (userIdeAgree) {
            // 唤起openInstall
            ChannelUtil.initOpenInstall()
        }
    }

    override fun userIdeAgree(): Boolean {
        return userIdeAgree
    }

    override fun onDestroy() {
        super.onDestroy()
        onUnRegisterBroadcast()
        LKAccording.userEvent()
            .endLogin()
    }

    override fun getEvent(): String {
        return mType
    }

    /**
     * Holds the registered receiver, or null when none is registered; the two functions below keep
     * it in step with the LocalBroadcastManager registration.
     */
    private var mAccessVanishReceiver: AccessVanishReceiver? = null

    private fun onRegisterBroadcast() {
        // Removes any earlier registration first, so at most one receiver is registered at a time.
        if (null != mAccessVanishReceiver) onUnRegisterBroadcast()
        mAccessVanishReceiver = AccessVanishReceiver()
        mAccessVanishReceiver?.setListenerReceiver(this)
        // Registers with the context from LKAccording rather than this Activity, and
        // onUnRegisterBroadcast must use the same instance to remove it.
        LocalBroadcastManager.getInstance(LKAccording.getContext())
            .registerReceiver(
                mAccessVanishReceiver!!,
                AccessVanishReceiver.intentFilter
            )
    }

    private fun onUnRegisterBroadcast() {
        // Returns early when nothing was registered, as on the account-switcher path, so the call
        // in onDestroy is safe there.
        if (null == mAccessVanishReceiver) return
        // The listener is cleared before unregistering, and the field is nulled afterwards so that
        // a second call returns at the null check.
        mAccessVanishReceiver?.setListenerReceiver(null)
        LocalBroadcastManager.getInstance(LKAccording.getContext())
            .unregisterReceiver(mAccessVanishReceiver!!)
        mAccessVanishReceiver = null
    }

    override fun onLogInFinish() {
        // 登陆完成
        finish()
    }

}
