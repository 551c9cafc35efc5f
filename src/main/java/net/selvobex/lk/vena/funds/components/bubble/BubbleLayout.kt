package net.selvobex.lk.vena.funds.components.bubble

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** The bubble around a chat message; its look comes from the layout. */
class BubbleLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs)
