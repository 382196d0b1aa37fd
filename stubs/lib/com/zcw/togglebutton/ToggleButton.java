// Stand-in for zcw's ToggleButton (com.zcw.togglebutton): an on/off switch, a green (on) or grey (off) track
// with a white spot at the right or left end. A tap flips it and tells the listener. No animation.
package com.zcw.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

public class ToggleButton extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean toggleOn;
    private OnToggleChanged listener;

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> toggle(true));
    }

    /** Flips the switch and tells the listener. */
    public void toggle(boolean animate) {
        toggleOn = !toggleOn;
        invalidate();
        if (listener != null) {
            listener.onToggle(toggleOn);
        }
    }

    public void setOnToggleChanged(OnToggleChanged onToggleChanged) {
        listener = onToggleChanged;
    }

    public boolean isToggleOn() {
        return toggleOn;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), r = getHeight() / 2f;
        paint.setColor(toggleOn ? 0xff4ebb7f : 0xffdadbda);
        canvas.drawRoundRect(0, 0, w, 2 * r, r, r, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(toggleOn ? w - r : r, r, r * 0.85f, paint);
    }

    /** Reports the switch as checkable and its state, for screen readers. */
    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setCheckable(true);
        info.setChecked(toggleOn);
    }

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }
}
