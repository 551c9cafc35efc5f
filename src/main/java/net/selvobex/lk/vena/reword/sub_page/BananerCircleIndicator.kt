/*
 * Extends the banner library's CircleIndicator so its dot colors and sizes are set from resource
 * ids. Each on… call resolves the id against this view's context or resources, writes the value
 * into the indicator's config and returns the indicator for chaining.
 */
package net.selvobex.lk.vena.reword.sub_page

import android.content.Context
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat
import com.youth.banner.config.IndicatorConfig
import com.youth.banner.indicator.CircleIndicator

/** Banner dots configured from resource ids, in a chain. */
class BananerCircleIndicator(context: Context) : CircleIndicator(context) {

    fun onNormalColor(@ColorRes id: Int): BananerCircleIndicator =
        apply { config.setNormalColor(ContextCompat.getColor(context, id)) }

    fun onSelectedColor(@ColorRes id: Int): BananerCircleIndicator =
        apply { config.setSelectedColor(ContextCompat.getColor(context, id)) }

    fun onNormalWidth(@DimenRes id: Int): BananerCircleIndicator =
        apply { config.setNormalWidth(px(id)) }

    fun onSelectedWidth(@DimenRes id: Int): BananerCircleIndicator =
        apply { config.setSelectedWidth(px(id)) }

    fun onIndicatorSpace(@DimenRes id: Int): BananerCircleIndicator =
        apply { config.setIndicatorSpace(px(id)) }

    fun onMargins(margins: IndicatorConfig.Margins): BananerCircleIndicator =
        apply { config.setMargins(margins) }

    /**
     * Converts a dimension resource to whole pixels for the current display density.
     */
    private fun px(@DimenRes id: Int) = resources.getDimensionPixelSize(id)
}
