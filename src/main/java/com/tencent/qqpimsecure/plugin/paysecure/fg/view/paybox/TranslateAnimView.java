/*
 * Plays a launch overlay built from an inflated layout with upper and lower panels, a symbol view
 * and a dimmed background. Panel heights are derived from the screen height. startAnim fades the
 * layout in, and the start of the fade begins the symbol's rotation (500 ms, 360 degrees, linear).
 * When the rotation is done, a one-second move scrolls the two panels in opposite directions by up
 * to maxOffset. When the move ends, the view hides itself and notifies the caller's listener.
 */
package com.tencent.qqpimsecure.plugin.paysecure.fg.view.paybox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.qqpimsecure.plugin.paysecure.R;

import pay.safety.ui.ResourceHelper;

import tcs.DimenUtil;

import uilib.frame.ScreenMetrics;

public class TranslateAnimView extends FrameLayout
{
	/** 上下层移动动画 */
	protected TranslateAnim mTranslateAnim;

	protected Animation mInAnimation;

	
	protected PaySymbolSmoothView mSmoothView;
	protected AnimDoneListener mListener;
	
	/** 上下两层布局 */
	protected RelativeLayout mUpLayout = null;
	protected RelativeLayout mDownLayout = null;
	
	/** 上下层及背景图片 */
	protected ImageView mDownImage;
	protected ImageView mUpImage;
	protected ImageView mBackGroundImage;
	
	protected View main;
	
	//上下层最大滚动距离
	private static int maxOffset = 0;
	
	/**
	 * The screen height is read once, when the instance is created, from the shared ScreenMetrics
	 * value.
	 */
	private final int screenHeight = ScreenMetrics.screenHeight;
	
	public TranslateAnimView(Context context) {
		super(context);
		initViews(context);
	}

	public TranslateAnimView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public TranslateAnimView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	private void initViews(Context context) {
		main = ResourceHelper.getInstance().inflate(context, R.layout.launch_anim,
				null);
		
		mUpLayout = main.findViewById(R.id.launch_anim_upper_layout);
		mDownLayout = main.findViewById(R.id.launch_anim_lower_layout);
		mSmoothView = (PaySymbolSmoothView) main
			.findViewById(R.id.launch_anim_pay_symbol);

		int upHeight = 0;
		{
			
			/** 屏幕高度为偶数时以一半为基准, 否则以四分之一为基准 */
			if(((screenHeight & 1) == 0))
			{
				// For example, with a height of 1920 and 70 dp giving 210 px, upHeight = 960 - 210
				// = 750. With a height of 1921 the quarter basis applies instead: 480 - 210 = 270.
				upHeight = (screenHeight>>1)-DimenUtil.dipToPx(context, 70f);
			}
			else
			{
				upHeight = ((screenHeight>>1)>>1)-DimenUtil.dipToPx(context, 70f);
			}
			
		}
		
		int downImageHeight = 0;
		{
			int downOffset = 0;
			{
				if(((screenHeight & 1) == 0))
				{
					downOffset = (screenHeight>>1) +DimenUtil.dipToPx(context, 35.83f)+1;
				}
				else
				{
					downOffset = ((screenHeight>>1)>>1) +DimenUtil.dipToPx(context, 35.83f)+1;
				}
			}

			// Continuing the example, if 35.83 dp gives 107 px, then downOffset = 960 + 107 + 1 =
			// 1068 and downImageHeight = 1068 + 210 = 1278. That value exceeds 750, so it becomes
			// maxOffset.
			downImageHeight = downOffset +DimenUtil.dipToPx(context, 70f);
		}
		
		// 取上下两层高度中较大者作为最大滚动距离
		maxOffset = (upHeight > downImageHeight) ? upHeight : downImageHeight;
		
		//设置UpLayout高度
		{
			// The casts require both panels to sit inside a RelativeLayout in the inflated layout.
			RelativeLayout.LayoutParams UpLayoutParams = (RelativeLayout.LayoutParams)mUpLayout.getLayoutParams();
			UpLayoutParams.height = upHeight;
			mUpLayout.setLayoutParams(UpLayoutParams);
		}
		
		//设置DownLayout高度
		{
			RelativeLayout.LayoutParams DownLayoutParams = (RelativeLayout.LayoutParams)mDownLayout.getLayoutParams();
			DownLayoutParams.height = downImageHeight;
			mDownLayout.setLayoutParams(DownLayoutParams);
		}
		
		{
			mDownImage = main.findViewById(R.id.launch_anim_lower_image);
			RelativeLayout.LayoutParams downImageParams = (RelativeLayout.LayoutParams)mDownImage.getLayoutParams();
			downImageParams.height = downImageHeight;
			mDownImage.setLayoutParams(downImageParams);
		}
		
		mUpImage = main.findViewById(R.id.launch_anim_upper_image);
		
		//背景设为半透明
		mBackGroundImage = main.findViewById(R.id.launch_anim_dim_bg);
		// An alpha of 127 out of 255 draws the dim background at about half opacity.
		mBackGroundImage.getBackground().setAlpha(127);
		
		// -1 is MATCH_PARENT, so the inflated layout fills this frame in both directions.
		LayoutParams localLayoutParams = new LayoutParams(
				-1, -1);
		
		addView(main, localLayoutParams);
		initAnimations();
	}
	
	public void startAnim(AnimDoneListener listener){
		mListener = listener;
		// The sequence can run only once per instance, because release nulls mInAnimation when the
		// move ends.
		main.startAnimation(mInAnimation);
	}

	private void initAnimations(){
		// SmoothView
		mSmoothView.setAnimDuration(500);
		mSmoothView.setRouteDegree(360f);
		mSmoothView.setInterpolator(new LinearInterpolator());

		// Translate
		AccelerateInterpolator inter = new AccelerateInterpolator();	
		mTranslateAnim = new TranslateAnim();
		mTranslateAnim.setDuration(1000);
		mTranslateAnim.setInterpolator(inter);

		mTranslateAnim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				// While the panels move, their images are shown and the dim background is removed
				// from layout.
				mUpImage.setVisibility(View.VISIBLE);
				mDownImage.setVisibility(View.VISIBLE);
				mBackGroundImage.setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The view is already hidden when the caller's listener runs.
				release();
				mListener.onAnimDone();
			}
		});

		// Fade in
		mInAnimation = new AlphaAnimation(0.1f, 1f);
		mInAnimation.setDuration(300);
		mInAnimation.setRepeatMode(0);
		mInAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				// 渐显开始时启动中间图旋转, 旋转完成后开始移动动画
				mSmoothView.startAnim(new AnimDoneListener() {
					
					@Override
					public void onAnimDone() {
						main.startAnimation(mTranslateAnim);
					}
				});
					
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// do nothing
			}
		});
	}
	/**
	 * Layer type 0 scrolls the upper panel and type 1 scrolls the lower panel; any other value
	 * does nothing.
	 */
	private void scrollLayer(int layerType, int x, int y){
		switch(layerType){
		case 0:
			mUpLayout.scrollBy(x, y);
			break;
		case 1:
			mDownLayout.scrollBy(x, y);
			break;
		default:
			;
		}
	}
	
	private void release(){
		setVisibility(View.GONE);
		mTranslateAnim = null;
		mInAnimation = null;
	}
	
	/**
	 * Drops every child and listener reference. Callable only once no animation is pending,
	 * because the animation callbacks and startAnim dereference these fields.
	 */
	public void clearReferences() {
		mUpLayout = null;
		mDownLayout = null;
		mSmoothView = null;
		mListener = null;
		mTranslateAnim = null;
		mInAnimation = null;
		main = null;
		mUpImage = null;
		mDownImage = null;
		mBackGroundImage = null;
	}

	/** 上下层移动动画 */
	class TranslateAnim extends Animation {
		/**
		 * The animation supplies absolute progress while scrollBy takes a delta, so the offset
		 * already applied is kept here. It is never reset, so each instance plays once.
		 */
		private int lastOffset = 0;
		
		public TranslateAnim() {
			
		}
		
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			int offset = (int)(interpolatedTime * maxOffset);
			int change = offset - lastOffset;
			lastOffset = offset;
			// Opposite signs move the two panels apart. Because each delta is taken from the
			// truncated running offset, the deltas add up exactly to maxOffset; for example,
			// offsets of 639 and then 1278 give changes of 639 and 639.
			scrollLayer(0, 0, change);
			scrollLayer(1, 0, -change);
		}
	}
}
