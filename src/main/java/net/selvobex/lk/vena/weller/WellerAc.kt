/*
 * Shows a payment panel on its own screen. entry launches it with a DealParam extra, and onCreate
 * reads that extra back, builds a WellerPanel on the root container and adds it. Tapping the outer
 * zone closes the screen, and onDestroy always tells LKAccording that paying has ended.
 */
package net.selvobex.lk.vena.weller

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelProxy
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelRootView
import net.selvobex.lk.vena.funds.data_config.deal_param.DealParam
import net.selvobex.lk.vena.funds.ui.braod.KBaseBroad
import net.selvobex.lk.vena.hook.LKAccording

class WellerAc : KBaseBroad(), ViewPanelProxy {

    companion object {
        @JvmStatic
        fun entry(mActivity: Activity, mParam: DealParam){
            mActivity.startActivity(Intent(mActivity, WellerAc::class.java).apply {
                putExtra("mParam", mParam)
            })
        }
    }

    /**
     * 顶层容器
     */
    private var mRootContainer: ViewPanelRootView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lk_july_pay_activity_waller)
        // The cast fails if the extra is missing, so start this screen through entry.
        val param = intent.getSerializableExtra("mParam") as DealParam
        mRootContainer = findViewById(R.id.mPayingContainer)
        mRootContainer?.let {
            WellerPanel(this, it).apply {
                setParam(param)
            }.addToParent(this)
        }
        findViewById<View>(R.id.mPayingZone).setOnClickListener {
            finish()
        }
    }

    override fun onBackPressedSupport() {
        // Back is ignored while the top holder has a previous view. With no container, the
        // null-safe chain yields null and the default back runs.
        if(null == mRootContainer?.lastViewHolderContentView?.mPreView) {
            super.onBackPressedSupport()
        }
    }

    override fun removeAllFromParent() {
        finish()
    }


    override fun onDestroy() {
        super.onDestroy()
        //结束支付
        LKAccording.onPaying().payingEnd()
    }
}
