/*
 * Opens the gift page the way the game does. setUp signs in a fresh server user. openGiftPage
 * calls enterUserCenter from a host activity, builds the RewordBroad it started, and waits until
 * gift titles are laid out. find measures the decor view at 1080 by 1920 and walks the whole tree,
 * because list rows exist as views only after layout. Banner tests reach into the Banner's
 * adapter, bind one page by hand and click it. The role info set in ChartsHolder decides whether
 * that tap toasts the role error or opens a WebViewBroad with the banner's link.
 */
package net.selvobex.lk.vena.reword

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.example.game.server.GameServerStub
import com.google.gson.Gson
import com.youth.banner.Banner
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.SdkTest
import net.selvobex.lk.vena.access.proxy.AccessAccord
import net.selvobex.lk.vena.charts.ChartsHolder
import net.selvobex.lk.vena.funds.data_config.AuthInfo
import net.selvobex.lk.vena.funds.data_config.AuthUser
import net.selvobex.lk.vena.reword.sub_page.bag.RewordHeaderAdapter
import net.selvobex.lk.vena.reword.sub_page.bag.bean.PresentPackBannerBean
import net.selvobex.lk.vena.web.WebViewBroad
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The gift page, opened by the game's enterUserCenter for a signed-in player. */
@RunWith(RobolectricTestRunner::class)
class GiftPageTest {
    private lateinit var server: GameServerStub
    private lateinit var user: GameServerStub.User

    @Before
    fun setUp() {
        server = SdkTest.init()
        user = server.newUser("player${server.nextId()}")
        // The Gson round trip turns the server's user JSON into an AuthUser. Saving it makes
        // enterUserCenter treat the player as signed in.
        AuthInfo.saveLogInUser(Gson().run { fromJson(toJson(server.userJson(user)), AuthUser::class.java) })
        // enterUserCenter ignores calls within 3 s (AccessAccord's private lastUserCenterTime); the singleton outlives tests.
        AccessAccord::class.java.getDeclaredField("lastUserCenterTime").apply { isAccessible = true }
            .setLong(AccessAccord.getInstance(), 0L)
    }

    private fun openGiftPage(): RewordBroad {
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        AccessAccord.getInstance().enterUserCenter(game)
        val broad = Robolectric.buildActivity(RewordBroad::class.java, shadowOf(game).nextStartedActivity).setup().get()
        // At least one cs_gb_item_title view in the laid-out tree means the gift list has arrived
        // and rendered.
        SdkTest.waitFor { find(broad, R.id.cs_gb_item_title).isNotEmpty() }
        return broad
    }

    /** Lays the screen out and gives every view with [id]. */
    private fun find(a: Activity, id: Int): List<View> {
        val root = a.window.decorView
        val spec = { px: Int -> View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY) }
        // EXACTLY specs force a 1080 by 1920 px layout, so lists create their rows within that
        // space before the walk below.
        root.measure(spec(1080), spec(1920))
        root.layout(0, 0, 1080, 1920)
        // Depth-first pre-order: a view is listed before its children, so matches come in tree
        // order.
        fun walk(v: View): List<View> = (if (v.id == id) listOf(v) else emptyList()) +
            ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { walk(g.getChildAt(it)) } } ?: emptyList())
        return walk(root)
    }

    private fun banner(broad: RewordBroad): RewordHeaderAdapter {
        // realCount counts banner data items. The wait passes once the server's banners are loaded
        // into the adapter.
        val adapter = broad.findViewById<Banner<PresentPackBannerBean, RewordHeaderAdapter>>(R.id.mBanner).adapter as RewordHeaderAdapter
        SdkTest.waitFor { adapter.realCount > 0 }
        return adapter
    }

    /** Taps the banner page of [type]. */
    private fun tapBanner(broad: RewordBroad, type: String): GameServerStub.GiftBanner {
        val adapter = banner(broad)
        // The adapter's item positions differ from data positions, so the test finds the data
        // index of the type, then an adapter position whose getRealPosition maps to it.
        val real = (0 until adapter.realCount).first { adapter.getData(it).type == type }
        // A holder is created and bound by hand with mBanner as parent. Clicking its itemView runs
        // the page's own click handling without scrolling the banner.
        val holder = adapter.onCreateViewHolder(broad.findViewById(R.id.mBanner), 0)
        adapter.onBindViewHolder(holder, (0 until adapter.itemCount).first { adapter.getRealPosition(it) == real })
        holder.itemView.performClick()
        // Returns the server's record for that banner, so callers can compare its url and id.
        return server.giftBanners.first { it.type == type }
    }

    @Test
    fun listsTheGiftsAndShowsTheBanner() {
        // Added before opening, so the rendered titles must equal every server gift name in order,
        // including this one.
        server.gifts.add(GameServerStub.Gift("g${server.nextId()}", "Test pack", "10 gems"))
        val broad = openGiftPage()
        assertEquals(server.gifts.map { it.name }, find(broad, R.id.cs_gb_item_title).map { (it as TextView).text.toString() })
        val adapter = banner(broad)
        val view = broad.findViewById<Banner<PresentPackBannerBean, RewordHeaderAdapter>>(R.id.mBanner)
        assertEquals(View.VISIBLE, view.visibility)
        // Banner data urls must match the server's banners in order.
        assertEquals(server.giftBanners.map { it.url }, (0 until adapter.realCount).map { adapter.getData(it).url })
        // It opens on the first banner, with the first dot lit.
        assertEquals(0, adapter.getRealPosition(view.currentItem))
        assertEquals(0, view.indicator.indicatorConfig.currentPosition)
    }

    @Test
    fun claimingAGiftShowsItsCode() {
        val broad = openGiftPage()
        find(broad, R.id.cs_gb_item_get).first().performClick()
        // Issued codes are keyed as userid/giftId. The wait ends once the server has issued the
        // code and mGiftCode shows the same text.
        val key = "${user.userid}/${server.gifts.first().id}"
        SdkTest.waitFor { server.giftCodes[key] != null && broad.findViewById<TextView>(R.id.mGiftCode)?.text.toString() == server.giftCodes[key] }
    }

    @Test
    fun bannerWithoutRoleInfoShowsTheRoleError() {
        // With an empty role map, the webview banner toasts the server's rolErrorContent and
        // starts no activity.
        ChartsHolder.instance.setRoleInfo(emptyMap())
        val broad = openGiftPage()
        tapBanner(broad, "webview")
        assertEquals(server.gameBackground["rolErrorContent"], ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(broad).nextStartedActivity)
    }

    @Test
    fun bannerWithRoleInfoOpensItsLinkWithItsFields() {
        // With roleId set, tapping the webview banner starts WebViewBroad. Its WebView must load
        // the banner url followed by "?" and an id parameter equal to the banner's id.
        ChartsHolder.instance.setRoleInfo(mapOf("roleId" to "r1"))
        val broad = openGiftPage()
        val b = tapBanner(broad, "webview")
        val web = Robolectric.buildActivity(WebViewBroad::class.java, shadowOf(broad).nextStartedActivity).setup().get()
        val url = shadowOf(web.findViewById<WebView>(R.id.mWebView)).lastLoadedUrl
        // The loaded url is the assertion's message, so a failure shows what was actually loaded.
        assertTrue(url, url.startsWith(b.url + "?") && url.contains("id=${b.id}"))
    }
}
