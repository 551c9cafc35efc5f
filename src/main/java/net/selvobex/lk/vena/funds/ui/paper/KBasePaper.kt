package net.selvobex.lk.vena.funds.ui.paper

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Base of every page (a Fragment). Pages open over each other with [start] and close with [pop].
 */
abstract class KBasePaper : Fragment() {

    lateinit var _mActivity: FragmentActivity

    override fun onAttach(context: Context) {
        super.onAttach(context)
        _mActivity = requireActivity()
    }

    /** Adds [fragment] over everything in the activity's content, on the back stack. */
    fun start(fragment: Fragment) {
        requireActivity().supportFragmentManager.beginTransaction()
            .add(android.R.id.content, fragment)
            .addToBackStack(null)
            .commit()
    }

    /** Closes the newest page opened with [start]. */
    fun pop() {
        requireActivity().supportFragmentManager.popBackStack()
    }

    fun hideSoftInput() {
        val token = (requireActivity().currentFocus ?: view)?.windowToken ?: return
        (requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(token, 0)
    }

    override fun onResume() {
        super.onResume()
        onSupportVisible()
    }

    override fun onPause() {
        super.onPause()
        onSupportInvisible()
    }

    open fun onSupportVisible() {}

    open fun onSupportInvisible() {}

    /** Return true when the page took the back press. */
    open fun onBackPressedSupport(): Boolean = false
}
