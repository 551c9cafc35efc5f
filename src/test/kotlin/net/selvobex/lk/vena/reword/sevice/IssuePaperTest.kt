/*
 * Tests the FAQ reached from the service page. setUp signs in a new server user, calls
 * enterService and builds RewordBroad. openFaq taps mFaq and waits until the current IssuePaper
 * has its first page in mData. pick types a keyword into mSearchTv and waits for mSearchList to
 * hold one row per server question whose title contains it. It then opens the first match, and the
 * history tag that opening records is read back from the adapter's header. reopen lays the screen
 * out, goes back and opens the FAQ again, so tag persistence for the user is checked across pages.
 */
package net.selvobex.lk.vena.reword.sevice

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.children
import com.example.game.server.GameServerStub
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.SdkTest
import net.selvobex.lk.vena.access.proxy.AccessAccord
import net.selvobex.lk.vena.funds.data_config.AuthInfo
import net.selvobex.lk.vena.funds.data_config.AuthUser
import net.selvobex.lk.vena.reword.RewordBroad
import net.selvobex.lk.vena.reword.sub_page.sevice.issue.IssueDetailPaper
import net.selvobex.lk.vena.reword.sub_page.sevice.issue.IssuePaper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The FAQ, from the game's enterService: list pages, search, answer, history tags. */
@RunWith(RobolectricTestRunner::class)
class IssuePaperTest {
    private lateinit var server: GameServerStub
    private lateinit var broad: RewordBroad

    @Before
    fun setUp() {
        server = SdkTest.init()
        // History tags are kept per user: each test signs in a new one.
        val u = server.newUser("faq")
        // The AuthUser is filled by hand with the new user's id, name and token.
        AuthInfo.saveLogInUser(AuthUser().apply { userid = u.userid; username = u.username; token = u.token })
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        AccessAccord.getInstance().enterService(game)
        broad = Robolectric.buildActivity(RewordBroad::class.java, shadowOf(game).nextStartedActivity).setup().get()
    }

    /**
     * The last match in the activity fragment manager's list is taken as the current page of that
     * type; null when none is attached.
     */
    private inline fun <reified T> top(): T? = broad.supportFragmentManager.fragments.filterIsInstance<T>().lastOrNull()

    /** Taps the FAQ entry of the service page; waits for the first page of questions. */
    private fun openFaq(): IssuePaper {
        broad.findViewById<View>(R.id.mFaq).performClick()
        // The == true comparison keeps the wait false while no IssuePaper or no mData exists yet.
        SdkTest.waitFor { top<IssuePaper>()?.mData?.isNotEmpty() == true }
        return top()!!
    }

    /** Types [keyword], checks the listed matches and opens the first. */
    private fun pick(paper: IssuePaper, keyword: String): GameServerStub.Question {
        paper.requireView().findViewById<EditText>(R.id.mSearchTv).setText(keyword)
        val matches = server.questions.filter { it.title.contains(keyword) }
        var list: ViewGroup? = null
        // The wait captures the search list and ends when it holds exactly one row per server
        // question whose title contains the keyword. Titles are then compared in order.
        SdkTest.waitFor { paper.view?.findViewById<ViewGroup>(R.id.mSearchList)?.also { list = it }?.childCount == matches.size }
        assertEquals(matches.map { it.title }, list!!.children.map { it.findViewById<TextView>(R.id.mTitle).text.toString() }.toList())
        list!!.getChildAt(0).performClick()
        // The first row was just tapped, so its question is returned for the caller to check.
        return matches[0]
    }

    /** The list header, laid into the list or not. */
    private fun header(paper: IssuePaper): ViewGroup = paper.mAdapter!!.headerLayout!!

    private fun tags(paper: IssuePaper) =
        header(paper).findViewById<ViewGroup>(R.id.mRecyclerView).children.map { (it as TextView).text.toString() }.toList()

    private fun layOut() {
        val spec = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY)
        // The same 1000 px EXACTLY spec is used for width and height before the decor view is laid
        // out.
        broad.window.decorView.run { measure(spec, spec); layout(0, 0, 1000, 1000) }
    }

    /** Closes [paper] with its back button (its header saves the tags) and opens the FAQ again. */
    private fun reopen(paper: IssuePaper): IssuePaper {
        layOut()
        paper.requireView().findViewById<View>(R.id.mNavBack).performClick()
        SdkTest.waitFor { top<IssuePaper>() == null }
        return openFaq()
    }

    @Test
    fun listShowsPagesOnLoadMore() {
        val paper = openFaq()
        val sent = server.requests.size
        // The first page holds the server's first ten questions. loadMoreToLoading asks for the
        // next page, so mData reaches at least 20.
        assertEquals(server.questions.take(10).map { it.title }, paper.mData.take(10).map { it.title })
        paper.mAdapter!!.loadMoreModule.loadMoreToLoading()
        SdkTest.waitFor { paper.mData.size >= 20 }
        // Each recorded request pairs a path with its parameter map; page "2" must have been asked
        // for after the first open.
        assertTrue(server.requests.drop(sent).any { it.first == "/serviceQuestionList" && it.second["page"] == "2" })
        // Item 10 of mData must be the server's eleventh question, the first of page 2.
        assertEquals(server.questions[10].title, paper.mData[10].title)
    }

    @Test
    fun searchOpensAnswerAndAddsHistoryTag() {
        val paper = openFaq()
        val q = pick(paper, "payment")
        // The detail page shows the question's description in mDes and its title in mTitle.
        SdkTest.waitFor { top<IssueDetailPaper>()?.view?.findViewById<TextView>(R.id.mDes)?.text?.toString() == q.description }
        assertEquals(q.title, top<IssueDetailPaper>()!!.requireView().findViewById<TextView>(R.id.mTitle).text.toString())
        // Opening a search result adds its title as the only history tag on the list's header.
        assertEquals(listOf(q.title), tags(paper))
    }

    @Test
    fun historyTagsKeptForUserAndCleared() {
        var paper = openFaq()
        val q = pick(paper, "gift")
        SdkTest.waitFor { top<IssueDetailPaper>() != null }
        top<IssueDetailPaper>()!!.requireView().findViewById<View>(R.id.mNavBack).performClick()
        SdkTest.waitFor { top<IssueDetailPaper>() == null }
        // Back from the detail page, then close and reopen. The tag is still listed for this user,
        // mClear empties it, and it stays empty after another reopen.
        paper = reopen(paper)
        assertEquals(listOf(q.title), tags(paper))
        header(paper).findViewById<View>(R.id.mClear).performClick()
        assertEquals(emptyList<String>(), tags(paper))
        assertEquals(emptyList<String>(), tags(reopen(paper)))
    }

    @Test
    fun refreshComesBackWhenTheSearchIsCleared() {
        val paper = openFaq()
        val search = paper.requireView().findViewById<EditText>(R.id.mSearchTv)
        search.setText("gift")
        // Typing a search disables pull to refresh; clearing the text enables it again.
        assertFalse(paper.mSwipeRefreshLayout!!.isEnabled)
        search.setText("")
        assertTrue(paper.mSwipeRefreshLayout!!.isEnabled)
    }

    @Test
    fun listTopWithoutHistoryTagsLetsThePullStart() {
        val paper = openFaq()
        // With no tags in the header and the screen laid out, canChildScrollUp is false: the list
        // is at its top, so a pull starts a refresh.
        assertEquals(emptyList<String>(), tags(paper))
        layOut()
        assertFalse(paper.mSwipeRefreshLayout!!.canChildScrollUp())
    }
}
