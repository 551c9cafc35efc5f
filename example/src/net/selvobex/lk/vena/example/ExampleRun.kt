/*
 * Drives the sample game end to end under Robolectric. A server stub is started and its base URL
 * passed to GameActivity as the "server" extra, then each button in the game's layout is clicked.
 * Every activity that a click starts is built, settled and printed, following chains through
 * nextStartedActivity until none is left. settle must follow every click or launch, because Req
 * posts its callbacks to the main looper from worker threads.
 */
package net.selvobex.lk.vena.example

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import com.example.game.server.GameServerStub
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.access.AccessBroad
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The README's start: the server stand-in, the game's activity under Robolectric, each button pressed in
 * turn, and each SDK screen that opens printed with the texts it shows.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {

    @Test
    fun run() {
        val server = GameServerStub().start()
        val game = Robolectric.buildActivity(GameActivity::class.java,
            Intent().putExtra("server", server.baseUrl)).setup().get()
        settle()
        // result's parent is the activity's LinearLayout, so its children are the result TextView
        // and then the buttons in the order they were added. filterIsInstance<Button> keeps only
        // the buttons.
        val buttons = (game.result.parent as ViewGroup).let { root -> (0 until root.childCount).map { root.getChildAt(it) } }
            .filterIsInstance<Button>()
        for (button in buttons) {
            println("== game: ${button.text}")
            button.performClick()
            settle()
            var next = shadowOf(game).nextStartedActivity
            // Each screen's own started activity is read before it is finished, so a screen that
            // opens another one is walked too.
            while (next != null) {
                val screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next)
                    .setup().get()
                settle()
                println("-- screen ${screen.javaClass.simpleName}: " + texts(screen.window.decorView).joinToString(" | "))
                if (screen is AccessBroad) {
                    // The player takes the guest sign-in: its panel, the agreement box, then sign in.
                    screen.findViewById<View>(R.id.mGuestLogin).performClick()
                    settle()
                    println("-- guest panel: " + texts(screen.window.decorView).joinToString(" | "))
                    screen.findViewById<CheckBox>(R.id.main_july_mobile_reg_rb).isChecked = true
                    screen.findViewById<View>(R.id.btn_dialog_s).performClick()
                    settle()
                }
                next = shadowOf(screen).nextStartedActivity
                screen.finish()
            }
            println("   game shows: ${game.result.text}")
        }
        server.stop()
    }

    /**
     * Forty rounds of idling the main looper with 25 ms sleeps, about one second, lets
     * worker-thread requests finish and post their results back.
     */
    private fun settle() = repeat(40) { ShadowLooper.idleMainLooper(); Thread.sleep(25) }

    /**
     * Collects text depth-first from visible views only, so a hidden ViewGroup hides its whole
     * subtree; blank or null texts are dropped, and buttons count because Button is a TextView.
     */
    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOfNotNull(v.text?.toString()?.takeIf { it.isNotBlank() })
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
