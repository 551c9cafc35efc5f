/*
 * Tests the chat reached from the service page. setUp signs in a fresh server user, calls
 * enterService from a host activity and builds the RewordBroad it starts. open taps mOnLine and
 * searches nested fragment managers until the OnLineMsgListPaper has a view. views lays the decor
 * view out 20000 px tall so every row is created, and shown matches visible TextViews by exact
 * text. Messages the server adds after opening reach the screen only when poll advances the main
 * looper 3 s at a time. Text is sent through the input and send button of the list's parent
 * fragment.
 */
package net.selvobex.lk.vena.reword.online

import android.app.Activity
import android.content.ClipboardManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.example.game.server.GameServerStub
import com.google.gson.Gson
import java.time.Duration
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.SdkTest
import net.selvobex.lk.vena.access.proxy.AccessAccord
import net.selvobex.lk.vena.funds.data_config.AuthInfo
import net.selvobex.lk.vena.funds.data_config.AuthUser
import net.selvobex.lk.vena.reword.RewordBroad
import net.selvobex.lk.vena.reword.sub_page.sevice.on_line.msg_list.OnLineMsgListPaper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The online chat, opened from the service page of the game's enterService, for a signed-in player. */
@RunWith(RobolectricTestRunner::class)
class OnLineChatTest {
    private lateinit var server: GameServerStub
    private lateinit var user: GameServerStub.User
    private lateinit var broad: RewordBroad

    @Before
    fun setUp() {
        server = SdkTest.init()
        user = server.newUser("chat${server.nextId()}")
        // The Gson round trip turns the server's user JSON into the AuthUser that enterService
        // sees as signed in.
        AuthInfo.saveLogInUser(Gson().run { fromJson(toJson(server.userJson(user)), AuthUser::class.java) })
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        AccessAccord.getInstance().enterService(game)
        // Built from the intent enterService recorded; the service page with mOnLine is its
        // content.
        broad = Robolectric.buildActivity(RewordBroad::class.java, shadowOf(game).nextStartedActivity).setup().get()
    }

    /** Taps the service page's online entry; gives the chat's list once its view is made. */
    private fun open(): OnLineMsgListPaper {
        broad.findViewById<View>(R.id.mOnLine).performClick()
        var list: OnLineMsgListPaper? = null
        // The fragment may be added after the click, so the search runs on each try. The list
        // found last is returned once its view exists.
        SdkTest.waitFor { list = find(broad.supportFragmentManager); list?.view != null }
        return list!!
    }

    private fun find(fm: FragmentManager): OnLineMsgListPaper? =
        fm.fragments.firstNotNullOfOrNull { it as? OnLineMsgListPaper ?: find(it.childFragmentManager) }

    /** Lays the screen out, tall enough for every row, and gives all its views. */
    private fun views(): List<View> {
        val root = broad.window.decorView
        val spec = { px: Int -> View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY) }
        root.measure(spec(1080), spec(20000))
        root.layout(0, 0, 1080, 20000)
        // Unlike GiftPageTest's walk, every view is kept, pre-order, so callers can filter by
        // type, id or text.
        fun walk(v: View): List<View> = listOf(v) +
            ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { walk(g.getChildAt(it)) } } ?: emptyList())
        return walk(root)
    }

    /**
     * isShown also requires every ancestor to be visible, so text in hidden rows or closed popups
     * does not count.
     */
    private fun shown(text: String) = views().any { it is TextView && it.isShown && it.text.toString() == text }

    /** Runs the 3 s poll until [done]. */
    private fun poll(done: () -> Boolean) = SdkTest.waitFor {
        // Advances the paused main looper by 3 s per try, running any poll posted within that
        // span, then checks done.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        done()
    }

    @Test
    fun openingShowsTheHistory() {
        server.addServiceMessage(user.userid, "txt", "Welcome")
        open()
        SdkTest.waitFor { shown("Welcome") }
        // The server's greeting is shown next to the stored history.
        assertTrue(shown(server.chatGreeting))
    }

    @Test
    fun serviceMessageArrivesByPolling() {
        server.addServiceMessage(user.userid, "txt", "Welcome")
        open()
        SdkTest.waitFor { shown("Welcome") }
        server.addServiceMessage(user.userid, "txt", "Anything else?")
        poll { shown("Anything else?") }
    }

    @Test
    fun sentTextShowsAsUserRowAndGetsReadMark() {
        // The input and send button belong to the list's parent fragment, not to the list itself.
        val page = open().parentFragment!!.requireView()
        page.findViewById<EditText>(R.id.mInput).setText("Where is my gift?")
        page.findViewById<View>(R.id.mSend).performClick()
        // A sent row shows its text with "Unread". After markRead, only a poll turns it into
        // "Read".
        SdkTest.waitFor { shown("Where is my gift?") && shown("Unread") }
        server.markRead(user.userid)
        poll { shown("Read") }
    }

    @Test
    fun readMarkShowsAfterOlderHistoryWasLoaded() {
        // 21 messages, m0 to m20. The test waits for the newest, m20, then onRefresh loads older
        // history until m0 shows. The read mark must still land on the user's row after the older
        // rows are added.
        repeat(21) { server.addServiceMessage(user.userid, "txt", "m$it") }
        val list = open()
        SdkTest.waitFor { shown("m20") }
        val page = list.parentFragment!!.requireView()
        page.findViewById<EditText>(R.id.mInput).setText("Hi")
        page.findViewById<View>(R.id.mSend).performClick()
        SdkTest.waitFor { shown("Unread") }
        list.onRefresh()
        SdkTest.waitFor { shown("m0") }
        server.markRead(user.userid)
        // mData.last() is the row just sent; "1" in read is the read flag that turns the label
        // into "Read".
        poll { list.mData.last().mChatModel?.read == "1" }
        assertTrue(shown("Read"))
    }

    @Test
    fun reopeningShowsCachedRowsBeforeTheServer() {
        server.addServiceMessage(user.userid, "txt", "Welcome")
        val first = open()
        SdkTest.waitFor { shown("Welcome") }
        first.parentFragment!!.requireView().findViewById<View>(R.id.mNavBack).performClick()
        // The back button removes the list fragment; the wait ensures the next open builds a new
        // one.
        SdkTest.waitFor { find(broad.supportFragmentManager) == null }
        // Request count before reopening. Requests after it must include no /chatHistory, while
        // mData is checked right after open returns, so the row comes from what was kept.
        val sent = server.requests.size
        val again = open()
        assertEquals(listOf("Welcome"), again.mData.map { it.mChatModel?.content })
        assertTrue(server.requests.toList().drop(sent).none { it.first == "/chatHistory" })
    }

    @Test
    fun longPressCopiesServiceText() {
        server.addServiceMessage(user.userid, "txt", "Code GIFT42")
        open()
        SdkTest.waitFor { shown("Code GIFT42") }
        // Long-pressing the row's mTitle copies its text to the clipboard's primary clip and
        // toasts lk_july_copy.
        views().first { it.id == R.id.mTitle && (it as TextView).text.toString() == "Code GIFT42" }.performLongClick()
        val clip = SdkTest.app.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals("Code GIFT42", clip.getItemAt(0).text.toString())
        assertEquals(SdkTest.app.getString(R.string.lk_july_copy), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun tappingMoreQuestionsListsThem() {
        // A message of type "more" carries a questions map. Tapping its visible mPopTv lists the
        // question titles.
        server.addServiceMessage(user.userid, "more", "Other questions", questions = mapOf("How do I pay?" to "In the shop."))
        open()
        SdkTest.waitFor { shown("Other questions") }
        views().first { it.id == R.id.mPopTv && it.isShown }.performClick()
        SdkTest.waitFor { shown("How do I pay?") }
    }
}
