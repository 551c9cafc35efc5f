package net.selvobex.lk.vena.funds.util

import android.view.View

private const val DURATION = 250L

/** Fades the view out, then makes it GONE. */
fun View.goneAlphaAnimation() {
    animate().cancel()
    animate().alpha(0f).setDuration(DURATION).withEndAction { visibility = View.GONE }.start()
}

/** Makes the view VISIBLE (from alpha 0 if it was hidden) and fades it in. */
fun View.visibleAlphaAnimation() {
    animate().cancel()
    if (visibility != View.VISIBLE) {
        alpha = 0f
        visibility = View.VISIBLE
    }
    animate().alpha(1f).setDuration(DURATION).start()
}

/** Makes the view VISIBLE and slides it in from the left. */
fun View.visibleFromLeftAnimation() {
    animate().cancel()
    visibility = View.VISIBLE
    alpha = 1f
    translationX = -(if (width > 0) width else resources.displayMetrics.widthPixels).toFloat()
    animate().translationX(0f).setDuration(DURATION).start()
}
