/*
 * Every showList call rebuilds the whole list from LuaUtil.countries, so opening the popup, typing
 * in the search box and setting the current country each redraw all rows, and the current
 * country's row is marked selected by equality.
 */
package net.selvobex.lk.vena.util.country_code

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import com.lxj.xpopup.core.BasePopupView
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.util.LuaUtil

/**
 * The country picker: a search box filtering the country list with [CountryCoding.compared]; a pick
 * goes to the callback and closes the popup.
 */
class CountryCodePanelPop(context: Context) : BasePopupView(context) {

    private var mCallback: ((CountryCoding) -> Unit)? = null
    private var mCurrent: CountryCoding? = null
    private val mList: LinearLayout

    init {
        View.inflate(context, R.layout.lk_country_code_pop, this)
        mList = findViewById(R.id.mCountryList)
        findViewById<EditText>(R.id.mCountrySearch).doAfterTextChanged { showList(it?.toString() ?: "") }
        showList("")
    }

    /**
     * A width of zero or less keeps the first child's layout width as it is.
     */
    fun setW(w: Int) {
        if (w > 0) getChildAt(0).layoutParams.width = w
    }

    fun setCurrentCountryCode(current: CountryCoding) {
        mCurrent = current
        showList("")
    }

    /**
     * Pushes the content down by the anchor's height through top padding.
     */
    fun setAnchorHeight(height: Int) {
        setPadding(0, height, 0, 0)
    }

    fun setCallback(callback: (CountryCoding) -> Unit) {
        mCallback = callback
    }

    /**
     * Rows are removed and added again on each call, not updated in place.
     */
    private fun showList(search: String) {
        mList.removeAllViews()
        LuaUtil.countries.filter { it.compared(search) }.forEach { c ->
            mList.addView(TextView(context).apply {
                text = "${c.flagUnicode} ${c.countryName} ${c.onCode}"
                isSelected = c == mCurrent
                setPadding(24, 20, 24, 20)
                // A tap calls the callback, if one is set, and then dismisses the popup.
                setOnClickListener {
                    mCallback?.invoke(c)
                    dismiss()
                }
            })
        }
    }
}
