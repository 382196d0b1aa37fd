package com.hl.robot.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A PullToRefreshLayout that only refreshes: pulling the content down past the threshold calls
 * onRefresh; a pull up does nothing.
 */
public class PullOnlyRefreshLayout extends PullToRefreshLayout {

    public interface OnRefreshListener {
        void onRefresh(PullOnlyRefreshLayout pullToRefreshLayout);

        /**
         * Never called: pullUpEnabled is false, so the content can never be pulled up.
         */
        void onLoadMore(PullOnlyRefreshLayout pullToRefreshLayout);
    }

    private OnRefreshListener listener;

    public PullOnlyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    @Override
    protected boolean pullUpEnabled() {
        return false;
    }

    @Override
    protected void startRefresh() {
        // Replaces the parent's call, so a listener set through the parent's setOnRefreshListener
        // gets no refresh.
        if (listener != null) listener.onRefresh(this);
    }
}
