/*
 * A grid view that reports taps landing outside every cell to a listener set through
 * setBlankClickListener. Every event still goes through normal grid handling afterwards. The
 * touch-down point and the moved flag are kept across the events of one gesture, so the release
 * can decide whether the gesture was a tap.
 */
package com.tencent.qqpimsecure.plugin.paysecure.fg.view.paybox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class MyBlankClickGridView extends GridView {

	public MyBlankClickGridView(Context context) {
		super(context);
	}

	public MyBlankClickGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyBlankClickGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private boolean moved = false;
	private float downX;
	private float downY;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean consume = false;
		if (mClickListener != null) {
			if (!isEnabled()) {
				// A disabled view still consumes the event when it is clickable, but it never
				// reports a blank tap.
				return isClickable() || isLongClickable();
			}
			final int action = ev.getAction();
			final float x = ev.getX();
			final float y = ev.getY();
			final int position = pointToPosition((int) x, (int) y);
			// A value of -1 means the point hits no item. Touches on items skip the blank-tap
			// tracking entirely.
			if (position == -1) {
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					downX = x;
					downY = y;
					break;
				case MotionEvent.ACTION_UP:
					boolean notMove;
					// A tap needs no earlier move beyond 10 pixels and an up point within 10
					// pixels of the down point on both axes. For example, a down at (100,100) and
					// an up at (108,95) counts as a tap.
					notMove = (!moved && (Math.abs(downX - x) < 10 && Math.abs(downY - y) < 10));
					if (notMove) {
						mClickListener.onClick();
					}
					// Resets the tracking state so the next gesture starts clean.
					downX = downY = 0;
					moved = false;
					break;
				case MotionEvent.ACTION_MOVE:
					if (Math.abs(downX - x) > 10 || Math.abs(downY - y) > 10) {
						moved = true;
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					downX = downY = 0;
					moved = false;
					break;
				default:
					break;
				}
			}
		}
		// The grid always receives the event, so item clicks and scrolling keep working.
		consume = super.onTouchEvent(ev);
		return consume;
	}

	public interface ClickListener {
		public void onClick();
	}

	private ClickListener mClickListener;

	public void setBlankClickListener(ClickListener listener) {
		mClickListener = listener;
	}

}
