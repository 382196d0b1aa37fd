// Stand-in for SlidingMenu's SlidingFragmentActivity, built on the app's BaseActivity (Request casts its
// Activity to BaseActivity): the content view and a behind (menu) view inside one SlidingMenu.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.hl.robotapp.activity.BaseActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends BaseActivity {
    private SlidingMenu mSlidingMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSlidingMenu = new SlidingMenu(this);
    }

    /** Puts the layout behind the content view; call it after setContentView. */
    public void setBehindContentView(int layoutResID) {
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        View above = content.getChildAt(0);
        content.removeView(above);
        mSlidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false), above);
        content.addView(mSlidingMenu);
    }

    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    public void toggle() {
        mSlidingMenu.toggle();
    }
}
