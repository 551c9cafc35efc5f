/*
 * Lists each saved account from AuthInfo as a tappable row in mAccountList. A tap posts that
 * account's token to /tokenLogin, and a parsed AuthUser goes to signedIn, which saves it, notifies
 * the game and finishes the activity. The other-account button stacks AuthViewPanel on the same
 * parent with this panel's proxy, so it opens over this panel rather than inside it.
 */
package net.selvobex.lk.vena.access.user_account_switch

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.access.view_panel.AuthViewPanel
import net.selvobex.lk.vena.access.view_panel.signedIn
import net.selvobex.lk.vena.funds.components.abs_view_panel.AbsViewPanel
import net.selvobex.lk.vena.funds.data_config.AuthInfo
import net.selvobex.lk.vena.funds.data_config.AuthUser
import net.selvobex.lk.vena.funds.util.ToastView

/**
 * The saved accounts: picking one signs in with its token; the other button opens [AuthViewPanel].
 */
class TokenAccessViewPanel(context: Context, mParentView: ViewGroup) : AbsViewPanel(context, mParentView) {

    override fun getLayoutId(): Int = R.layout.lk_token_access_view_holder

    override fun initView() {
        val list = mContentView?.findViewById<LinearLayout>(R.id.mAccountList)
        AuthInfo.getAccountList().forEach { user ->
            list?.addView(TextView(mContext).apply {
                // The row shows the username, or the userid when the username is null.
                text = user.username ?: user.userid
                setPadding(32, 24, 32, 24)
                setOnClickListener { tokenLogin(user) }
            })
        }
        mContentView?.findViewById<View>(R.id.mOtherAccount)?.setOnClickListener {
            AuthViewPanel(mContext, mParentView).addToParent(mViewPanelProxy!!)
        }
    }

    /** Sent as user_token: the network module sends the signed-in user's own `token`. */
    private fun tokenLogin(user: AuthUser) {
        "/tokenLogin".post()
            .addParam("user_token", user.token ?: "")
            .asyncObj(ModulesClazz(AuthUser::class.java)) { res ->
                res.success { signedIn(mContext, it) }
                // A refusal from the server shows its own message. cancel covers I/O errors and
                // unreadable answers, where Res holds no outcome.
                res.failure { ToastView.toastInfo(mContext, it.msg) }
                res.cancel {
                    ToastView.toastInfo(mContext, mContext.getString(R.string.lk_str_network_connection_exception))
                }
            }
    }
}
