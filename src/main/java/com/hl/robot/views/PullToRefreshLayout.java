package com.hl.robot.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;

/**
 * Wraps one content view (a Pullable, or a plain ListView/GridView). Pulling the content down past
 * a threshold while it is at its top calls onRefresh; pulling it up past the threshold while it is
 * at its bottom calls onLoadMore. The content stays pulled until refreshFinish/loadmoreFinish.
 */
public class PullToRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    /**
     * While REFRESHING or LOADING every touch goes straight to the content until finish().
     */
    private static final int INIT = 0, REFRESHING = 1, LOADING = 2;
    private int state = INIT;
    private float lastY;
    /** Pull distance that starts a refresh or a load, 60dp. */
    private final float threshold;
    private OnRefreshListener listener;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 60dp in pixels, e.g. 180 px at density 3.
        threshold = 60 * context.getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** @param result 0 succeeded, 1 failed; either way the content returns to place. */
    public void refreshFinish(int result) {
        finish();
    }

    /** @param result 0 succeeded, 1 failed, 3 nothing more to load; the content returns to place. */
    public void loadmoreFinish(int result) {
        finish();
    }

    private void finish() {
        // Back to INIT first, so the next touch can pull again while the content is still
        // animating home.
        state = INIT;
        moveTo(0);
    }

    /** Whether a pull up may load more; PullOnlyRefreshLayout has none. */
    protected boolean pullUpEnabled() {
        return true;
    }

    protected void startRefresh() {
        if (listener != null) listener.onRefresh(this);
    }

    protected void startLoadMore() {
        if (listener != null) listener.onLoadMore(this);
    }

    private static boolean canPull(View content, boolean down) {
        // A Pullable decides for itself, a plain list uses PullableListView's top and bottom
        // checks, and any other view never pulls.
        if (content instanceof Pullable)
            return down ? ((Pullable) content).canPullDown() : ((Pullable) content).canPullUp();
        if (content instanceof AbsListView)
            return down ? PullableListView.atTop((AbsListView) content) : PullableListView.atBottom((AbsListView) content);
        return false;
    }

    private void moveTo(float y) {
        View content = getChildAt(0);
        // Animates from the current translation; the next ACTION_DOWN cancels it so a new pull
        // starts from the offset shown.
        if (content != null) content.animate().translationY(y).setDuration(200);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View content = getChildAt(0);
        // With no child or while refreshing or loading, touches reach the content unchanged.
        if (content == null || state != INIT) return super.dispatchTouchEvent(ev);
        // The pull is kept only in the content's translationY.
        float offset = content.getTranslationY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                content.animate().cancel();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Half the finger's move, so the pull feels held back.
                float dy = (ev.getY() - lastY) / 2;
                lastY = ev.getY();
                // A pull down continues while the content is below its place, and a new one starts
                // only when moving down at the top; clamping at 0 stops it turning into a pull up.
                if (offset > 0 || (offset == 0 && dy > 0 && canPull(content, true))) {
                    offset = Math.max(0, offset + dy);
                } else if (offset < 0 || (offset == 0 && dy < 0 && pullUpEnabled() && canPull(content, false))) {
                    // Same for a pull up, clamped at 0 from below.
                    offset = Math.min(0, offset + dy);
                } else {
                    // Neither pull applies, so the move reaches the content as it is and it
                    // scrolls normally.
                    break;
                }
                content.setTranslationY(offset);
                // While pulled the content neither scrolls nor takes the touch as a click.
                ev.setAction(MotionEvent.ACTION_CANCEL);
                // The cancel still reaches the children so they drop their pressed state.
                super.dispatchTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release past the threshold holds the content at exactly the threshold until
                // finish; a shorter pull springs back.
                if (offset >= threshold) {
                    state = REFRESHING;
                    moveTo(threshold);
                    startRefresh();
                } else if (offset <= -threshold) {
                    state = LOADING;
                    moveTo(-threshold);
                    startLoadMore();
                } else if (offset != 0) {
                    moveTo(0);
                }
                break;
        }
        // DOWN, UP and unhandled moves also reach the content, so its own gesture ends properly.
        return super.dispatchTouchEvent(ev);
    }
}
