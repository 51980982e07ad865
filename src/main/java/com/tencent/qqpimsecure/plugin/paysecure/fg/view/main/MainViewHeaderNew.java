/*
 * Builds a header whose icon fades in over three seconds and bounces slightly when pressed, and
 * whose SatelliteView gets two rings with two orbiting balls each once the view has a real size.
 * The constructors only set the background. The child views are looked up in onFinishInflate, so
 * the header must be inflated from a layout holding the icon, satellite, title and summary ids,
 * and that must happen before setTitle or setSummary are called. The ring geometry depends on the
 * satellite view's width, so building it waits for a pre-draw pass.
 */
package com.tencent.qqpimsecure.plugin.paysecure.fg.view.main;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.tencent.qqpimsecure.plugin.paysecure.R;

import pay.safety.ui.ResourceHelper;

import tcs.DimenUtil;

import uilib.components.QTextView;

public class MainViewHeaderNew extends RelativeLayout {
    protected static final String TAG = "MainViewHeaderNew";

    /**
     * Kept for the dip-to-pixel conversions in setupSatellites.
     */
    protected Context mContext;

    protected QTextView mTitleView;

    protected QTextView mSummaryView;


    View iconView;
    SatelliteView satelliteView;

    public MainViewHeaderNew(Context context) {
        super(context);
        initContext(context);
    }

    public MainViewHeaderNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }


    private void initContext(Context context) {
        mContext = context;
        setBackgroundColor(Color.rgb(35, 113, 243));

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initUILayout();
    }

    /**
     * Runs from onFinishInflate, after the children exist; mTitleView and mSummaryView stay null
     * until it has run.
     */
    protected void initUILayout() {

        iconView = findViewById(R.id.main_header_icon);
        // Press bounce: on ACTION_DOWN the icon grows to 105% around its centre over 300 ms, and
        // the end listener plays the matching shrink. Returning false leaves the event unconsumed,
        // so the icon's own touch and click handling still runs.
        iconView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.05f, 1.0f, 1.05f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);//创建缩放动画
                    scaleAnimation.setDuration(300);//动画持续时间
                    iconView.setAnimation(scaleAnimation);
                    scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationStart(Animation arg0) {
                        }

                        public void onAnimationRepeat(Animation arg0) {
                        }

                        public void onAnimationEnd(Animation arg0) {
                            ScaleAnimation scaleAnimation = new ScaleAnimation(1.05f, 1.0f, 1.05f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);//创建缩放动画
                            scaleAnimation.setDuration(300);//动画持续时间
                            iconView.setAnimation(scaleAnimation);
                            scaleAnimation.start();
                        }
                    });
                    scaleAnimation.start();
                }
                return false;
            }
        });

        satelliteView = ResourceHelper.findView(this, R.id.main_header_satellite);
        // Ring radii come from satelliteView's size, which is 0 until layout. The listener waits
        // for a real width, builds the rings once, then removes itself. Returning false skips the
        // frame the rings are built in; frames before it are drawn.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                if (satelliteView.getWidth() > 0) {
                    setupSatellites();
                    getViewTreeObserver().removeOnPreDrawListener(this);
                    return false;
                }
                return true;
            }
        });

        // Fades the icon in from fully transparent over 3000 ms once inflation finishes.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(3000);
        iconView.setAnimation(alphaAnimation);
        alphaAnimation.start();

        mTitleView = ResourceHelper.findView(this, R.id.main_header_title);
        mSummaryView = ResourceHelper.findView(this, R.id.main_header_summary);
    }

    /**
     * Centres both rings on the satellite view. The inner radius is three eighths of the width and
     * the outer radius is half of it, each less one ball radius. Example: a width of 400 px with a
     * 3 dp ball of 9 px gives radii of 141 and 191.
     */
    private void setupSatellites() {
        int strokeWidth = DimenUtil.dipToPx(mContext, 2.0f);
        int ballRadius = DimenUtil.dipToPx(mContext, 3.0f);
        int ballColor = Color.rgb(35, 113, 243);

        //内环
        SatelliteView.Circle innerCircle = new SatelliteView.Circle(strokeWidth, 65);
        innerCircle.radius = satelliteView.getWidth() * 3 / 8 - ballRadius;
        innerCircle.centerX = satelliteView.getWidth() / 2;
        innerCircle.centerY = satelliteView.getHeight() / 2;

        // The arguments after the ring are start angle in degrees, ball radius, colour, starting
        // period, final period and middle period, each period in ms per revolution. Both inner
        // balls go from 2000 to 600 ms per turn, then slow to 5220 and 3450 ms.
        SatelliteView.Ball innerBall1 = new SatelliteView.Ball(innerCircle, 240, ballRadius, ballColor, 2000, 5220, 600);
        satelliteView.addBall(innerBall1);
        SatelliteView.Ball innerBall2 = new SatelliteView.Ball(innerCircle, 120, ballRadius, ballColor, 2000, 3450, 600);
        satelliteView.addBall(innerBall2);
        // Pairing lets the two balls on one ring exchange speeds when they come close.
        innerBall1.partner = innerBall2;
        innerBall2.partner = innerBall1;

        //外环
        SatelliteView.Circle outerCircle = new SatelliteView.Circle(strokeWidth, 40);
        outerCircle.radius = satelliteView.getWidth() / 2 - ballRadius;
        outerCircle.centerX = satelliteView.getWidth() / 2;
        outerCircle.centerY = satelliteView.getHeight() / 2;

        // The outer balls also start 120 degrees apart, at 4000 ms per turn. They reach 800 ms,
        // then settle at 8140 and 4320 ms.
        SatelliteView.Ball outerBall1 = new SatelliteView.Ball(outerCircle, 300 , ballRadius, ballColor, 4000, 8140, 800);
        satelliteView.addBall(outerBall1);
        SatelliteView.Ball outerBall2 = new SatelliteView.Ball(outerCircle, 180, ballRadius, ballColor, 4000, 4320, 800);
        satelliteView.addBall(outerBall2);
        outerBall1.partner = outerBall2;
        outerBall2.partner = outerBall1;

        // SatelliteView draws every circle before any ball, so the rings sit under the balls
        // whatever the add order.
        satelliteView.addCircle(innerCircle);
        satelliteView.addCircle(outerCircle);

        satelliteView.startAnimate();
    }

    public void setBgPanelVisibility(int vis) {

    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public void setSummary(CharSequence summary) {
        mSummaryView.setText(summary);
    }

}
