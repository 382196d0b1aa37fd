// Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib): a menu view behind the content that toggle()
// shows and hides. It does not slide by touch, fade or draw a shadow: those setters are accepted and ignored.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int TOUCHMODE_MARGIN = 0;

    private View mBehind;
    private View mAbove;
    private int mBehindOffset;

    public SlidingMenu(Context context) {
        super(context);
    }

    /** Lays the menu (hidden) under the content. */
    public void setMenu(View behind, View above) {
        mBehind = behind;
        mAbove = above;
        behind.setVisibility(INVISIBLE);
        addView(behind);
        addView(above);
    }

    /** Shows the menu by moving the content right, leaving the behind offset of it on screen; or hides it again. */
    public void toggle() {
        boolean show = mBehind.getVisibility() != VISIBLE;
        mBehind.setVisibility(show ? VISIBLE : INVISIBLE);
        mAbove.setTranslationX(show ? getWidth() - mBehindOffset : 0);
    }

    /** Width of the content left showing while the menu is open. */
    public void setBehindOffsetRes(int resID) {
        mBehindOffset = getResources().getDimensionPixelSize(resID);
    }

    public void setMode(int mode) {
    }

    public void setShadowWidthRes(int resId) {
    }

    public void setFadeDegree(float degree) {
    }

    public void setTouchModeAbove(int mode) {
    }

    public void setFadeEnabled(boolean enabled) {
    }

    public void setShadowDrawable(int resId) {
    }
}
