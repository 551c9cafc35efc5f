// Stand-in for XPopup's BasePopupView (com.lxj.xpopup.core), which no registry serves.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lxj.xpopup.enums.PopupPosition;
import com.lxj.xpopup.interfaces.SimpleCallback;

/**
 * A layer over the activity's content. A custom popup inflates its layout into itself; its first
 * child is the popup body, sized and placed at show() by the builder's settings. A tap outside
 * the body dismisses it.
 */
public class BasePopupView extends FrameLayout {

    /** The builder's settings. */
    public static class PopupInfo {
        public boolean hasShadowBg = true;
        public PopupPosition popupPosition;
        public int maxWidth;
        public int maxHeight;
        public int popupHeight;
        public SimpleCallback callback;
    }

    public PopupInfo popupInfo = new PopupInfo();

    public BasePopupView(Context context) {
        super(context);
    }

    /**
     * Adds the popup to the screen at once, with no show animation, whereas XPopup animates a
     * popup in by default.
     */
    public BasePopupView show() {
        Context c = getContext();
        while (!(c instanceof Activity) && c instanceof ContextWrapper) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        if (getParent() != null || !(c instanceof Activity)) return this;
        PopupInfo info = popupInfo;
        if (info.hasShadowBg) setBackgroundColor(0x7F000000);
        if (getChildCount() > 0) {
            View body = getChildAt(0);
            LayoutParams lp = (LayoutParams) body.getLayoutParams();
            if (info.maxWidth > 0 && (lp.width == LayoutParams.MATCH_PARENT || lp.width > info.maxWidth)) {
                lp.width = info.maxWidth;
            }
            if (info.maxHeight > 0 && (lp.height == LayoutParams.MATCH_PARENT || lp.height > info.maxHeight)) {
                lp.height = info.maxHeight;
            }
            if (info.popupHeight > 0) lp.height = info.popupHeight;
            if (info.popupPosition == PopupPosition.Right) {
                lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            } else if (lp.gravity == LayoutParams.UNSPECIFIED_GRAVITY) {
                lp.gravity = Gravity.CENTER;
            }
            body.setLayoutParams(lp);
            body.setClickable(true);
        }
        setOnClickListener(v -> dismiss());
        ViewGroup content = ((Activity) c).findViewById(android.R.id.content);
        content.addView(this, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        return this;
    }

    /**
     * Removes the view and calls onDismiss at once, whereas XPopup first plays a dismiss
     * animation.
     */
    public void dismiss() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) return;
        parent.removeView(this);
        if (popupInfo.callback != null) popupInfo.callback.onDismiss(this);
    }
}
