/*
 * Forwards each ViewPager page selection to a Handler as a message, so the new page index reaches
 * the Handler's thread; scroll progress and scroll-state changes are ignored.
 */
package com.hl.robot.PageChangeListener;

import android.os.Handler;
import android.support.v4.view.ViewPager;

/**
 * Tells the handler which page is now shown: what=3, arg1=position.
 */
public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

    private Handler handler;

    public MyOnPageChangeListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onPageSelected(int position) {
        // obtainMessage binds the message to this handler, so sendToTarget queues it there; arg2
        // is unused and left 0.
        handler.obtainMessage(3, position, 0).sendToTarget();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
