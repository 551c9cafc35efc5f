// Stand-in for XPopup's LoadingPopupView (com.lxj.xpopup.impl), which no registry serves.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.view.Gravity;
import android.widget.ProgressBar;

import com.lxj.xpopup.core.BasePopupView;

/** A popup showing a spinning ProgressBar in the middle. */
public class LoadingPopupView extends BasePopupView {

    public LoadingPopupView(Context context) {
        super(context);
        addView(new ProgressBar(context),
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
