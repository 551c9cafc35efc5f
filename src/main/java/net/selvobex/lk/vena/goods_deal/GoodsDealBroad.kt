/*
 * Opens a payment screen for a DealParam passed through its intent, asks the "/config" endpoint
 * for a GameConfigBean and, from two of its flags, either closes with a failure toast or mounts
 * one of two panels into the root container. Control runs from entry to onCreate, which binds the
 * views and calls requestInfo; a successful answer reaches handleConfig, and a failed one reaches
 * handleFailure. While a panel has a previous view open, back presses are ignored. Every exit ends
 * the paying session in onDestroy.
 */
package net.selvobex.lk.vena.goods_deal

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import kotlin.jvm.JvmStatic
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelProxy
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelRootView
import net.selvobex.lk.vena.funds.components.loading_layout.LoadingLayout
import net.selvobex.lk.vena.funds.data_config.deal_param.DealParam
import net.selvobex.lk.vena.funds.ui.braod.KBaseBroad
import net.selvobex.lk.vena.funds.util.GameConfigBean
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.goods_deal.view_panel.GoodsDealViewPanel
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.weller.WellerPanel

class GoodsDealBroad : KBaseBroad(), ViewPanelProxy {

    private var mRootContainer: ViewPanelRootView? = null
    private var mLoading: LoadingLayout? = null

    companion object {
        @JvmStatic
        fun entry(mActivity: Activity, mParam: DealParam) {
            val mIntent = Intent(mActivity, GoodsDealBroad::class.java)
            // The key "mParam" must match the one getParam reads; the DealParam travels as a
            // Serializable extra.
            mIntent.putExtra("mParam", mParam)
            mActivity.startActivity(mIntent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lk_july_pay_activity_frame)
        mRootContainer = findViewById(R.id.mPayingContainer)
        mLoading = findViewById(R.id.mLoading)
        // Tapping this zone closes the whole activity, whatever the panel is doing.
        findViewById<View>(R.id.mPayingZone).setOnClickListener {
            finish()
        }
        requestInfo()
    }

    private fun getParam(): DealParam {
        // The cast is non-null, so starting the activity without this extra throws here; entry
        // always sets it.
        return intent.getSerializableExtra("mParam") as DealParam
    }

    private fun requestInfo() {
        // The loading view stays up until the request answers; on failure it is never swapped out,
        // since the activity finishes.
        mLoading?.showLoading()
        "/config".post().asyncObj(clazz = ModulesClazz(GameConfigBean::class.java)) { res ->
            res.success<GameConfigBean> { bean ->
                mLoading?.showContent()
                handleConfig(bean)
            }
            res.failure {
                handleFailure()
            }
        }
    }

    private fun handleConfig(bean: GameConfigBean) {
        // isOnPNon is checked first, so when both flags are true the activity still closes with a
        // failure. isOnP picks WellerPanel, and otherwise GoodsDealViewPanel; both get the same
        // param and this activity as their proxy.
        if (bean.isOnPNon) {
            handleFailure()
        } else if (bean.isOnP) {
            // If the container was not found, no panel is added and the screen stays empty.
            mRootContainer?.let {
                WellerPanel(this, it).apply {
                    setParam(getParam())
                    addToParent(this@GoodsDealBroad)
                }
            }
        } else {
            mRootContainer?.let {
                GoodsDealViewPanel(this, it).apply {
                    setParam(getParam())
                    addToParent(this@GoodsDealBroad)
                }
            }
        }
    }

    private fun handleFailure() {
        // The context from LKAccording is used rather than this activity, which finishes right
        // after the toast is shown.
        ToastView.toastInfo(
            LKAccording.getContext(),
            LKAccording.getContext().getString(R.string.game_failed)
        )
        finish()
    }

    override fun onBackPressedSupport() {
        // When the last holder's content view has an mPreView, the back press is consumed and does
        // nothing; otherwise the default handling runs.
        if (mRootContainer?.lastViewHolderContentView?.mPreView != null) {
            return
        }
        super.onBackPressedSupport()
    }

    /**
     * As the ViewPanelProxy, removing all panels ends the activity.
     */
    override fun removeAllFromParent() {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs on every exit path (failure, back, outside tap or a panel finishing), so the
        // session is always ended through LKAccording.onPaying().
        LKAccording.onPaying().payingEnd()
    }
}
