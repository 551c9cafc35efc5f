/*
 * Hosts the user center as one activity with a tab per page. onCreate builds the two pages and
 * their tabs in a single transaction, then select shows the chosen page, hides the other, dims the
 * other tab and tells each page whether it is open. mPages and the children of mTabs are filled in
 * the same loop, so index i in one matches index i in the other. The companion's entry functions
 * start the activity with the page id in the intent.
 */
package net.selvobex.lk.vena.reword

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.ui.braod.KBaseBroad
import net.selvobex.lk.vena.reword.sub_page.RewordSubPaperIdeal
import net.selvobex.lk.vena.reword.sub_page.bag.RewordPaper
import net.selvobex.lk.vena.reword.sub_page.sevice.ServicePaper

/**
 * The user center: the gift page and the service page as tabs, one page shown at a time. The intent's
 * pageId picks the page opened first.
 */
class RewordBroad : KBaseBroad() {

    /**
     * Pages in tab order; page i belongs to child i of mTabs, which select relies on.
     */
    private val mPages = ArrayList<Fragment>()
    private lateinit var mTabs: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lk_reword_activity)
        mTabs = findViewById(R.id.mRewordTabs)
        val ft = supportFragmentManager.beginTransaction()
        for (page in listOf<Fragment>(RewordPaper.newInstance(), ServicePaper.newInstance())) {
            // Every page must implement RewordSubPaperIdeal, or this cast throws
            // ClassCastException.
            val ideal = page as RewordSubPaperIdeal
            val tag = ideal.pageId().toString()
            // After a re-creation the fragment manager already holds the pages.
            mPages.add(supportFragmentManager.findFragmentByTag(tag) ?: page.also { ft.add(R.id.mRewordContainer, it, tag) })
            val tab = TextView(this)
            tab.gravity = Gravity.CENTER
            tab.setText(ideal.title())
            tab.setCompoundDrawablesWithIntrinsicBounds(0, ideal.icon(), 0, 0)
            // The tab selects by the page's id, not by its index, so select compares ids.
            tab.setOnClickListener { select(ideal.pageId()) }
            mTabs.addView(tab, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        ft.commit()
        // With no extra the gift page opens; an id that no page has hides every page and dims
        // every tab.
        select(intent.getIntExtra(EXTRA_PAGE, GIFT_PAGE))
    }

    private fun select(pageId: Int) {
        val ft = supportFragmentManager.beginTransaction()
        mPages.forEachIndexed { i, page ->
            val ideal = page as RewordSubPaperIdeal
            val opened = ideal.pageId() == pageId
            if (opened) ft.show(page) else ft.hide(page)
            ideal.onPageOpenedStatus(opened)
            // The opened tab is drawn at full opacity, the others at half.
            mTabs.getChildAt(i).alpha = if (opened) 1f else 0.5f
        }
        ft.commit()
    }

    companion object {
        private const val EXTRA_PAGE = "pageId"

        /** pageId() of RewordPaper and of ServicePaper. */
        private const val GIFT_PAGE = 1
        private const val SERVICE_PAGE = 2

        fun entryUserCenter(activity: Activity) = start(activity, GIFT_PAGE)

        fun entryService(activity: Activity) = start(activity, SERVICE_PAGE)

        fun entry(context: Context) = start(context, SERVICE_PAGE)

        private fun start(context: Context, pageId: Int) {
            val intent = Intent(context, RewordBroad::class.java).putExtra(EXTRA_PAGE, pageId)
            // Starting an activity from a context that is not an activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
