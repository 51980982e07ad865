/*
 * Slides one child down out of the layout while another slides in from above, by rewriting their
 * RelativeLayout top margins on each draw. startTranslate only records the two views and
 * invalidates. The next dispatchDraw captures the start time and offsets and makes both views
 * visible. From then on, each draw sets the margins from progress = elapsed / 400 ms and requests
 * another layout and draw, until progress passes 1 and the first view is hidden.
 */
package com.tencent.qqpimsecure.plugin.paysecure.fg.view.outer;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.RelativeLayout;

public class TranslateLayout extends RelativeLayout {

    View fromView;
    View toView;
    LayoutParams fromParams;
    LayoutParams toParams;
    boolean pendingStart = false;
    boolean mAnimating = false;

    int fromTopStart, fromTopEnd;
    int toTopStart, toTopEnd;
    int duration = 400;

    float progress;
    int fromTop, toTop;

    long startTime;

    public TranslateLayout(Context context) {
        super(context);
    }

    /**
     * A call while a start is pending is ignored. A call during a running slide is accepted and
     * restarts it on the next draw.
     */
    public void startTranslate(View from, View to) {
        if (!pendingStart) {
            fromView = from;
            toView = to;
            pendingStart = true;
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pendingStart) {
            startTime = System.currentTimeMillis();

            // The first view moves from 0 down by the layout's full height. The second starts one
            // own height above the top and ends at 0.
            fromTopStart = 0;
            fromTopEnd = this.getHeight();

            toTopStart = -toView.getHeight();
            toTopEnd = 0;

            pendingStart = false;
            mAnimating = true;

            fromParams = (LayoutParams) fromView.getLayoutParams();
            toParams = (LayoutParams) toView.getLayoutParams();

            fromView.setVisibility(View.VISIBLE);
            toView.setVisibility(View.VISIBLE);
        }

        if (mAnimating) {

            progress = (System.currentTimeMillis() - startTime) / (duration + 0.0f);
            // After the end, fromView is hidden and the margins take their end values. One more
            // layout and draw pass still runs.
            if (progress > 1) {
                fromView.setVisibility(View.INVISIBLE);
                mAnimating = false;
                fromParams.topMargin = fromTopEnd;
                toParams.topMargin = toTopEnd;
            } else {
                // Linear interpolation: with a layout height of 100 and progress 0.25, fromTop is
                // 25, and a 200-tall second view sits at -150.
                fromTop = (int) (fromTopStart + progress * (fromTopEnd - fromTopStart));
                fromParams.topMargin = fromTop;
                toTop = (int) (toTopStart + progress * (toTopEnd - toTopStart));
                toParams.topMargin = toTop;
            }
            requestLayout();
            invalidate();
        }
    }
}
