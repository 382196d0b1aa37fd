package com.hl.robot.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动选择器: draws its items in a column with the selected one in the middle; a vertical drag
 * moves the selection, and the release reports it through onSelectListener.
 */
public class PickerView extends View {
	private List<String> data = new ArrayList<String>();
	private int selected;
	/** How far the column is dragged off the selected item, in px. */
	private float offset;
	private float lastY;
	private final float textSize;
	private final float itemHeight;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private onSelectListener listener;

	public interface onSelectListener {
		void onSelect(String text);
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, getResources().getDisplayMetrics());
		itemHeight = textSize * 2;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(0xff333333);
	}

	/** Shows data and selects its middle item. */
	public void setData(List<String> data) {
		// Copied, so later changes to the caller's list show only after another setData.
		this.data = new ArrayList<String>(data);
		// E.g. five items select index 2, and four items also select index 2.
		selected = data.size() / 2;
		offset = 0;
		invalidate();
	}

	public void setOnSelectListener(onSelectListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerY = getHeight() / 2f;
		for (int i = 0; i < data.size(); i++) {
			// Item i sits (i - selected) item heights from the centre, moved by the drag; e.g.
			// selected 2, offset 0, item 3 is one itemHeight below.
			float y = centerY + (i - selected) * itemHeight + offset;
			// Items shrink and fade towards the edges.
			float scale = Math.max(0, 1 - Math.abs(y - centerY) / Math.max(centerY, 1));
			// Items at or beyond the top or bottom edge get scale 0 and are not drawn.
			if (scale == 0) {
				continue;
			}
			// Text grows from 60% size at the edges to full size in the middle, and alpha from 80
			// to 255.
			paint.setTextSize(textSize * (0.6f + 0.4f * scale));
			paint.setAlpha((int) (80 + 175 * scale));
			Paint.FontMetrics fm = paint.getFontMetrics();
			// drawText takes the baseline, so shifting by half of ascent plus descent centres the
			// glyphs on y.
			canvas.drawText(data.get(i), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			// Dragging down by half an item selects the one above, and up the one below.
			while (offset > itemHeight / 2 && selected > 0) {
				selected--;
				// Rebases the drag on the newly selected item, keeping the finger's total move.
				offset -= itemHeight;
			}
			// At the first or last item the offset keeps growing, so the column follows the finger
			// past the end until release.
			while (offset < -itemHeight / 2 && selected < data.size() - 1) {
				selected++;
				offset += itemHeight;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release snaps back to the selected item; the listener fires on every release, even a
			// tap without a move.
			offset = 0;
			invalidate();
			if (listener != null) {
				listener.onSelect(data.get(selected));
			}
			break;
		}
		// Taking every event keeps MOVE and UP coming to this view.
		return true;
	}
}
