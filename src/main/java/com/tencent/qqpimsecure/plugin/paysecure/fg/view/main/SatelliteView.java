/*
 * Draws rings and balls that orbit them on a timeline measured from startAnimate. Callers add
 * Circle and Ball objects and then call startAnimate. From then on each dispatchDraw advances
 * SatelliteAnimator, draws the circles and then the balls, and invalidates again until the view is
 * detached, so the loop runs once per frame. The animator fades the rings in, changes each ball's
 * period in two eased phases, and moves balls by the real time between frames, so the orbit speed
 * does not depend on frame rate.
 */
package com.tencent.qqpimsecure.plugin.paysecure.fg.view.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public class SatelliteView extends View {

    SatelliteAnimator animator;

    List<Circle> circles = new ArrayList<Circle>();
    List<Ball> balls = new ArrayList<Ball>();

    boolean mAnimating;

    public SatelliteView(Context context) {
        super(context);
    }

    public SatelliteView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimate();
    }

    public void addCircle(Circle c) {
        circles.add(c);
    }

    public void addBall(Ball ball) {
        balls.add(ball);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        currentTime();
        super.dispatchDraw(canvas);
        dispatchDrawAnimating(canvas);
        currentTime();

        if (mAnimating) {
            invalidate();
        }
    }

    /**
     * Draws nothing until startAnimate has created the animator.
     */
    protected void dispatchDrawAnimating(Canvas canvas) {
        if (animator != null) {
            animator.advance();
            for (Circle circle : circles) {
                circle.draw(canvas);
            }
            for (Ball ball : balls) {
                ball.draw(canvas);
            }
        }
    }

    /**
     * Calling this again replaces the animator and restarts the timeline at zero; balls keep their
     * current angles and periods.
     */
    public void startAnimate() {
        mAnimating = true;
        animator = new SatelliteAnimator();
        animator.run();
    }

    private void stopAnimate() {
        mAnimating = false;
    }

    private long currentTime() {
        return AnimationUtils.currentAnimationTimeMillis();
    }

    /**
     * Timeline in ms since run(): 0 to 1000, nothing moves; 1000 to 4000, ring alpha rises
     * linearly; after 1000, balls orbit; 1000 to 5000, periods ease from initial to middle; 5000
     * to 6000, they hold; 6000 to 10000, they ease to final and then stay.
     */
    class SatelliteAnimator implements Runnable {

        Interpolator accelerateInterpolator = new AccelerateInterpolator();
        Interpolator decelerateInterpolator = new DecelerateInterpolator();

        long startTime = -1;
        long lastTime = -1;

        long elapsed;
        boolean finished = false;
        float progress;

        @Override
        public void run() {
            startTime = currentTime();
        }

        private void advance() {
            elapsed = currentTime() - startTime;

            if (!finished && elapsed > 1000 && elapsed < 4000) {
                // Example: elapsed 2500 gives alpha 0.5, so a ring with maxAlpha 65 draws at alpha
                // 32.
                progress = (float) (elapsed - 1000) / 3000;
                for (Circle circle : circles) {
                    circle.alpha = progress;
                }
            }

            // finished stops later alpha writes, so the rings keep the value from the last frame
            // before 4000 ms.
            if (elapsed > 4000) {
                finished = true;
            }

            if (elapsed > 1000) {
                // The first orbiting frame has no previous frame, so it moves nothing.
                long delta = lastTime < 0 ? 0 : currentTime() - lastTime;
                for (Ball ball : balls) {
                    ball.update(delta);
                }
                lastTime = currentTime();
            }

            if (elapsed > 1000 && elapsed < 5000) {
                // Accelerate easing squares the progress. At elapsed 3000, 0.5 becomes 0.25, so a
                // ball going from 2000 to 600 ms has a period of 1650 ms.
                progress = (float) (elapsed - 1000) / 4000;
                progress = accelerateInterpolator.getInterpolation(progress);
                for (Ball ball : balls) {
                    ball.applyFirstPhase(progress);
                }
            }

            if (elapsed > 6000 && elapsed < 10000) {
                progress = (float) (elapsed - 6000) / 4000;
                progress = decelerateInterpolator.getInterpolation(progress);
                for (Ball ball : balls) {
                    ball.applySecondPhase(progress);
                }
            }
        }
    }

    public static class Ball {

        Circle circle;
        int radius;
        int color;
        float posX;
        float posY;
        float angle;
        int period;
        int midPeriod;
        int finalPeriod;
        int initialPeriod = 4000;
        boolean swapped = false;
        Ball partner;
        Paint fillPaint;
        Paint haloPaint;

        public Ball(Circle c, int angle, int r, int color, int period,
                    int finalPeriod, int midPeriod) {
            circle = c;
            this.angle = angle;
            radius = r;
            this.color = color;
            this.period = period;
            this.initialPeriod = period;
            this.finalPeriod = finalPeriod;
            this.midPeriod = midPeriod;

            fillPaint = new Paint();
            fillPaint.setColor(this.color);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setAntiAlias(true);

            haloPaint = new Paint();
            haloPaint.setColor(0);
            haloPaint.setStyle(Paint.Style.FILL);
            haloPaint.setAntiAlias(true);
        }

        /**
         * Draws a disc of twice the radius in the ball colour, then a centre of the plain radius
         * whose white alpha follows the ring's fade.
         */
        public void draw(Canvas canvas) {
            canvas.drawCircle(posX, posY, radius * 2, fillPaint);
            if (circle.alpha < 1.0f) {
                haloPaint
                        .setColor(Color.argb((int) (circle.maxAlpha * circle.alpha),
                                255, 255, 255));
            }
            canvas.drawCircle(posX, posY, radius, haloPaint);
        }

        public void update(long dt) {
            // Turns elapsed ms into degrees at the current period: 16 ms at 2000 ms per turn adds
            // 2.88 degrees. Angle 0 is the top of the ring, and angles grow clockwise because
            // screen y grows downward.
            angle += (dt * 360) / (0.0f + period);
            angle %= 360;

            posX = (float) (circle.centerX + Math.sin(Math.toRadians(angle))
                    * circle.radius);
            posY = (float) (circle.centerY - Math.cos(Math.toRadians(angle))
                    * circle.radius);

            // When the slower ball of a pair comes within four ball radii of its partner, the two
            // exchange their current, middle and final periods. initialPeriod stays with each
            // ball, so the first phase then eases from the ball's own start period toward the
            // middle period it took.
            if (partner != null
                    && !swapped
                    && period > partner.period
                    && isNearPartner()) {

                int p = period;
                int mp = midPeriod;
                int fp = finalPeriod;
                midPeriod = partner.midPeriod;
                finalPeriod = partner.finalPeriod;
                period = partner.period;
                partner.period = p;
                partner.midPeriod = mp;
                partner.finalPeriod = fp;
                swapped = true;
                partner.swapped = true;
            }

            // The swapped flags block a second exchange while the pair is still close. They are
            // cleared from the update of whichever ball is now slower, once the two are apart.
            if (swapped && period > partner.period && !isNearPartner()) {
                swapped = false;
                partner.swapped = false;
            }
        }

        public void applyFirstPhase(float pro) {
            period = (int) (initialPeriod + (midPeriod - initialPeriod) * pro);
        }

        public void applySecondPhase(float pro) {
            period = (int) (midPeriod + (finalPeriod - midPeriod) * pro);
        }

        /**
         * Compares squared distances, so no square root is needed. With a 9 px ball the threshold
         * is 36 px between centres.
         */
        private boolean isNearPartner() {
            return Math.pow((posX - partner.posX), 2)
                    + Math.pow((posY - partner.posY), 2) <= Math.pow(
                    radius * 4, 2);
        }
    }

    /**
     * A stroked ring whose centre and radius the caller sets after construction. alpha, from 0 to
     * 1, scales maxAlpha, which is used as a 0 to 255 colour alpha.
     */
    public static class Circle {

        Paint mPaint;
        int strokeWidth;
        float radius;
        float centerX;
        float centerY;
        float alpha;
        int maxAlpha;

        public Circle(int strokeWidth, int maxAlpha) {
            this.strokeWidth = strokeWidth;
            this.maxAlpha = maxAlpha;
            mPaint = new Paint();
            mPaint.setColor(0);
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(this.strokeWidth);
        }

        public void draw(Canvas canvas) {
            // The colour starts fully transparent and is only refreshed while alpha is below 1; at
            // 1 the last colour set is kept.
            if (alpha < 1.0f) {
                mPaint.setColor(Color.argb((int) (maxAlpha * alpha), 255, 255,
                        255));
            }
            canvas.drawCircle(centerX, centerY, radius, mPaint);
        }
    }
}
