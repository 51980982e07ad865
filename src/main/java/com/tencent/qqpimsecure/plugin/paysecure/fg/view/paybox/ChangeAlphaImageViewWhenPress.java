/*
 * Keeps the image at full opacity and drops it to 40% opacity while the view is pressed.
 */
package com.tencent.qqpimsecure.plugin.paysecure.fg.view.paybox;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ChangeAlphaImageViewWhenPress extends ImageView {
	public ChangeAlphaImageViewWhenPress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void dispatchSetPressed(boolean pressed) {
		if (pressed) {
			// The alpha scale runs from 0 to 255, and (int)(255 * 0.4) truncates 102.0 to 102.
			setAlpha((int) (255 * 0.4));
		} else {
			setAlpha(255);
		}
		super.dispatchSetPressed(pressed);
	}
}
