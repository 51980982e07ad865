/*
 * Draws a three-layer symbol: a background bitmap, a centred middle image, and an overlay that
 * erases part of the layers beneath it as it rotates. A RotationAnim drives the overlay: each
 * frame sets degree from the interpolated time and redraws. When the animation ends, the view
 * switches to the done image and calls the listener. Callers may set the duration, repeat count,
 * total angle and interpolator, then call startAnim; resetAnim and pause stop the animation
 * without the callback. Bitmaps are decoded at construction and resized to the measured size
 * whenever the measured width differs from the background's width.
 */
package com.tencent.qqpimsecure.plugin.paysecure.fg.view.paybox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;

import com.tencent.qqpimsecure.plugin.paysecure.R;

import pay.safety.ui.BitmapUtil;
import pay.safety.ui.ResourceHelper;

public class PaySymbolSmoothView extends View
{

	protected long ANIM_ROTATE_DUR = 2864;	// 旋转动画执行时间长度
	protected int ANIM_REPEAT_COUNT = 0;	// 旋转动画执行次数,-1表示无限

	/**
	 * Both middle images are drawn at this fraction of their decoded or resized size.
	 */
	protected static final float mInitSrcScale = 0.8f;
	
	protected Paint mPaint;

	/**底层背景图*/
	protected Bitmap mBackground;
	/**覆盖层*/
	protected Bitmap mOver;
	/**中间层图, 即按0.8缩放后的normalSrc*/
	protected Bitmap mSrc;
	/**中间层的原始图*/
	protected Bitmap normalSrc;
	/**缩放阶段显示的中间层图*/
	protected Bitmap mFinalSrc;;
	
	protected int viewWidth;
	protected int viewHeight;
	
	/** 覆盖层旋转动画 */
	protected RotationAnim mRotationAnim;
	
	/** 是否正在执行旋转动画 */
	protected boolean isRotationAnim = true;
	protected boolean isScaleAnim = false;

	/**
	 * DST_OUT removes the already drawn pixels wherever the overlay is opaque, cutting the
	 * overlay's shape out of the background and middle image.
	 */
	protected final PorterDuffXfermode mXferMode = new PorterDuffXfermode(
			PorterDuff.Mode.DST_OUT);

	protected final PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(
			0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);

	/** 当前旋转的角度 */
	protected float degree = 0f;
	/** 当前缩放的比例 */
	protected float scale = 0f;
	protected float curScale = 1f;
	
	protected AnimDoneListener mListener;	// 动画完成通知
	
	
	/** 旋转动画的总角度 */
	protected float mTotalCycleDegree = 360f * 2f * 2f;
	
	
	public PaySymbolSmoothView(Context context)
	{
		super(context);
		initBitmaps(context);
	}

	public PaySymbolSmoothView(Context context, AttributeSet attr)
	{
		super(context, attr);
		initBitmaps(context);
	}

	public PaySymbolSmoothView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initBitmaps(context);
	}

	private void initBitmaps(Context context) {
		mPaint = new Paint();
		
		if (mBackground == null) {
			mBackground = BitmapUtil.decodeResource(
					ResourceHelper.getInstance().getResources(),
					R.drawable.bg_pay_symbol);
		}

		if (mSrc == null) {
			// 中间图
			normalSrc  = BitmapUtil.decodeResource(
					ResourceHelper.getInstance().getResources(),
					R.drawable.img_pay_symbol_center);
			// mSrc is a 0.8 copy of normalSrc. normalSrc itself is kept so a later rescale can
			// derive mSrc again from the full-size image.
			mSrc = BitmapUtil.scaleBitmap(normalSrc, 0,mInitSrcScale);

			mFinalSrc = BitmapUtil.decodeResource(
					ResourceHelper.getInstance().getResources(),
					R.drawable.img_pay_symbol_done);
			mFinalSrc =  BitmapUtil.scaleBitmap(mFinalSrc, 0,mInitSrcScale);
			
		}

		if (mOver == null) {
			mOver = BitmapUtil.decodeResource(
					ResourceHelper.getInstance().getResources(),
					R.drawable.img_pay_symbol_overlay);
		}
		
		initAnimations();

	}
	
	private void initAnimations(){
		// 构造旋转动画
		mRotationAnim = new RotationAnim();
		mRotationAnim.setDuration(ANIM_ROTATE_DUR);
		mRotationAnim.setRepeatCount(ANIM_REPEAT_COUNT);
		AccelerateInterpolator inter = new AccelerateInterpolator();	
		mRotationAnim.setInterpolator(inter);
		// This listener is rebuilt by initAnimations, because resetAnim and pause detach it.
		mRotationAnim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Clearing the rotation flag hides the overlay, and setting the scale flag swaps
				// the middle image for mFinalSrc on the next draw. mListener is set only by
				// startAnim, so the animation must be started through it.
				isRotationAnim = false;
				isScaleAnim = true;
				mListener.onAnimDone();
			}
		});
	}
	
	/**
	 * 开启动画
	 */
	public void startAnim(AnimDoneListener listener){
		mListener = listener;
		isRotationAnim = true;
		isScaleAnim = false;
		startAnimation(mRotationAnim);
	}
	
	/**
	 * 重置动画
	 */
	public void resetAnim(){
		// A running rotation stops here without reporting done.
		mRotationAnim.setAnimationListener(null);
		clearAnimation();
		isRotationAnim = false;
		isScaleAnim = false;
		// The rebuilt animation picks up the stored duration and repeat count. It gets a new
		// AccelerateInterpolator, so an interpolator passed to setInterpolator must be set again.
		initAnimations();
		invalidate();
	}
	
	
	/**
	 * 动画暂停
	 */
	public void pause(){
		// A running rotation stops here without reporting done.
		mRotationAnim.setAnimationListener(null);
		clearAnimation();
		isRotationAnim = false;
		// Leaves the view showing the done image without the overlay.
		isScaleAnim = true;
		invalidate();
	}
	
	/**
	 * 外部设置旋转动画周期
	 */
	public void setAnimDuration(long duration){
		ANIM_ROTATE_DUR = duration;
		// Also applies the duration to the current animation object, not only to ones built later.
		mRotationAnim.setDuration(ANIM_ROTATE_DUR);
	}
	
	/**
	 * 外部设置旋转动画次数
	 */
	public void setAnimRepeatCount(int count){
		ANIM_REPEAT_COUNT = count;
		mRotationAnim.setRepeatCount(ANIM_REPEAT_COUNT);
	}
	
	/**
	 * 外部设置旋转路线角度
	 */
	public void setRouteDegree(float totalDegree){
		// Read on every frame in updateDegree, so a change takes effect even during a running
		// rotation.
		mTotalCycleDegree = totalDegree;
	}
	
	/**
	 * 外部设置动画变换规则
	 */
	public void setInterpolator(Interpolator inter){
		mRotationAnim.setInterpolator(inter);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = getMeasuredWidth();
		viewHeight = getMeasuredHeight();
		// Bitmaps are rescaled only when the sizes differ; for example, a 300 px background
		// measured into a 450 px view triggers a rescale.
		if(viewWidth!=mBackground.getWidth()){
			rescaleBitmaps(viewWidth, viewHeight);
		}
	}
	
	private void rescaleBitmaps(int viewWidth, int viewHeight) {

		mBackground = BitmapUtil.resizeBitmap(mBackground, viewWidth, viewHeight, 0);
		
		normalSrc = BitmapUtil.resizeBitmap(normalSrc, viewWidth, viewHeight, 0);
		mFinalSrc =  BitmapUtil.resizeBitmap(mFinalSrc, viewWidth, viewHeight, 0);
		mFinalSrc =  BitmapUtil.scaleBitmap(mFinalSrc, 0,mInitSrcScale);
		
		mOver = BitmapUtil.resizeBitmap(mOver, viewWidth, viewHeight, 0);

		// Deriving mSrc from the resized normalSrc keeps the middle image at 0.8 of the view size.
		mSrc = BitmapUtil.scaleBitmap(normalSrc, 0,mInitSrcScale);
		

	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// 当前圆心坐标
		int center = (mBackground.getWidth() >> 1);
		
		// The background's half-width serves as both the x and the y of the centre. For example, a
		// 400 px background and a 320 px mSrc put the image's top-left corner at (200-160,
		// 200-160) = (40,40).
		int nHalfWidth   = (mSrc.getWidth()>>1);
		
		// The offscreen layer confines the DST_OUT erase to this view's own drawing;
		// restoreToCount then composites the layer and undoes the rotation.
		final int state = canvas.saveLayer(0, 0, viewWidth, viewHeight, null,
				Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
						| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
						| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
						| Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		
		// A density of 0 draws the bitmaps at their pixel size with no density scaling.
		canvas.setDensity(0);
		canvas.setDrawFilter(pfd);
		mPaint.reset();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeWidth(0.f);
		{
			mPaint.setColor(0xFF000000);
		}
		
		/** 首先绘制底层背景图 */
		if (mBackground != null && !mBackground.isRecycled()) {
			canvas.drawBitmap(mBackground, 0, 0, mPaint);
		}

		/** 再绘制中间层图 */
		if (mSrc != null && !mSrc.isRecycled()) {
			
			if(isScaleAnim)
			{
		        curScale = scale + mInitSrcScale - curScale +curScale; 
				int finalHalfWidth = (mFinalSrc.getWidth()>>1);
				canvas.drawBitmap(mFinalSrc,center-finalHalfWidth,center-finalHalfWidth,mPaint);
			}
			else
			{
				canvas.drawBitmap(mSrc,center-nHalfWidth,center-nHalfWidth,mPaint);
			}
			
			
		}
		
		//覆盖层按当前角度旋转后作为蒙版绘制
		if (isRotationAnim && mOver != null && !mOver.isRecycled()) {
			mPaint.setXfermode(mXferMode);
			// Only the overlay is rotated, because the canvas rotation comes after the lower
			// layers are already drawn.
			canvas.rotate(degree, center, center);
			canvas.drawBitmap(mOver, 0, 0, mPaint);
		}
		canvas.restoreToCount(state);
		
	}
	
	
	/**
	 * 动画执行回调函数, 每回调一次更新一次旋转角度
	 * @param time 当前时间百分比
	 */
	private void updateDegree(float time) {
		// For example, with a total angle of 1440 and a time of 0.5, the degree is 720.
		degree = mTotalCycleDegree * time;
		// 达到1则旋转结束, 进入缩放阶段
		if (time >= 1f) {
			isRotationAnim = false;
			isScaleAnim = true;
		}
	}
	
	/** 旋转动画 */
	class RotationAnim extends Animation {

		public RotationAnim() {

		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// 更新角度
			updateDegree(interpolatedTime);
			
			// 触发重绘
			invalidate();
		}
	}
}
