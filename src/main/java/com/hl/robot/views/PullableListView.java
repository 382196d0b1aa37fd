package com.hl.robot.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that can be pulled down at its top and up at its bottom inside a PullToRefreshLayout.
 */
public class PullableListView extends ListView implements Pullable {

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canPullDown() {
        return atTop(this);
    }

    @Override
    public boolean canPullUp() {
        return atBottom(this);
    }

    /** True when the list is empty or its first item is fully shown. */
    static boolean atTop(AbsListView list) {
        // Empty counts as at the top so an empty list can still be pulled. Otherwise the first
        // item must be in view with its top not above the top padding, so nothing is cut off
        // above.
        return list.getChildCount() == 0
                || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
    }

    /** True when the list is empty or its last item is fully shown. */
    static boolean atBottom(AbsListView list) {
        // This mirrors atTop: the last item must be in view with its bottom not below the bottom
        // padding.
        return list.getChildCount() == 0
                || (list.getLastVisiblePosition() == list.getCount() - 1
                && list.getChildAt(list.getChildCount() - 1).getBottom() <= list.getHeight() - list.getPaddingBottom());
    }
}
