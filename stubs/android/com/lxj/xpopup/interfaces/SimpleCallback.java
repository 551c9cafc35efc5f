// Stand-in for XPopup's SimpleCallback (com.lxj.xpopup.interfaces), which no registry serves.
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.BasePopupView;

/** Told when a popup has been dismissed. */
public class SimpleCallback {

    public void onDismiss(BasePopupView popupView) {
    }
}
