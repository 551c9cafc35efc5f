/*
 * Builds the service tab of the user center. Its view has two entries, and each starts a new paper
 * on top of this one: the question list, titled with the FAQ string, or the online chat. It gives
 * RewordBroad its tab icon, title and id through RewordSubPaperIdeal.
 */
package net.selvobex.lk.vena.reword.sub_page.sevice

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.ui.paper.KBasePaper
import net.selvobex.lk.vena.reword.sub_page.RewordSubPaperIdeal
import net.selvobex.lk.vena.reword.sub_page.sevice.issue.IssuePaper
import net.selvobex.lk.vena.reword.sub_page.sevice.on_line.OnLineServicePaper

/** The service page of the user center: opens the questions (FAQ) or the online chat. */
class ServicePaper : KBasePaper(), RewordSubPaperIdeal {

    companion object {
        fun newInstance(): ServicePaper = ServicePaper()
    }

    /**
     * Starts as true until RewordBroad's select reports the real state through onPageOpenedStatus.
     */
    private var onViewOpened: Boolean = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.lk_service_paper, container, false)
        root.findViewById<View>(R.id.mFaq).setOnClickListener {
            start(IssuePaper.newInstance(getString(R.string.lk_service_faq)))
        }
        root.findViewById<View>(R.id.mOnLine).setOnClickListener {
            start(OnLineServicePaper.newInstance())
        }
        return root
    }

    override fun icon(): Int = R.drawable.lk_service_icon

    override fun title(): Int = R.string.lk_service_title

    /**
     * Equals RewordBroad's SERVICE_PAGE, so entryService and entry open this tab.
     */
    override fun pageId(): Int = 2

    /**
     * Throws IllegalStateException if called before onCreateView or after the view is destroyed.
     */
    override fun onRootView(): View = requireView()

    override fun isPageOpened(): Boolean = onViewOpened

    override fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        onViewOpened = mOpenedStatus
    }
}
