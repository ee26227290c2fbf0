/*
 * Ripple container built of expanding rings. At construction it reads styled attributes and adds
 * mRippleNums circle views centered in the layout. Each ring gets a scale-up and fade-out,
 * staggered by duration divided by count, all collected into one AnimatorSet. startRippleAnimation
 * shows the rings, starts the set once and attaches the caller's end listener; stopRippleAnimation
 * hides the rings and ends the set. In edit mode init returns before anything is built, so
 * startRippleAnimation has no set to start.
 */
package com.elnolor.ecosphere.dn720.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.elnolor.ecosphere.intl.R;

import java.util.ArrayList;
import java.util.List;

public class MyRippleLayout extends RelativeLayout {

	private RelativeLayout.LayoutParams mRippleViewParams;
	private static final int DEFAULT_RIPPLE_COLOR = Color
			.rgb(0x33, 0x99, 0xcc);
	private int mRippleColor = DEFAULT_RIPPLE_COLOR;
	private static final float DEAFULT_RIPPLE_STROKEWIDTH = 6;
	private float mRippleStrokeWidth = DEAFULT_RIPPLE_STROKEWIDTH;
	private static final float DEAFULT_RIPPLE_RADIUS = 60;
	private float mRippleRadius = DEAFULT_RIPPLE_RADIUS;
	private static final int DEFALT_RIPPLE_DURATION = 1000;
	private int mRippleDuration = DEFALT_RIPPLE_DURATION;
	private static final int DEFALT_RIPPLE_NUMS = 1;
	private int mRippleNums = DEFALT_RIPPLE_NUMS;
	private static final float DEFALT_RIPPLE_SCALE = 1.5f;
	private float mRippleScale = DEFALT_RIPPLE_SCALE;

	private Paint mPaint;
	private int mAnimDelay;
	private boolean isRippleAnimationRunning;
	private List<Animator> mAnimators;
	private AnimatorSet mAnimatiorSet;
	private AnimatorListenerAdapter mEndListener;

	public MyRippleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	public MyRippleLayout(Context context) {
		this(context, null);
	}

	public MyRippleLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void init(Context context, AttributeSet attrs) {
		if (isInEditMode()) {
			return;
		}

		// Attributes are read first because the paint and the layout params both use the color,
		// stroke width and radius that they may override.
		if (attrs != null) {
			initTypedArray(context, attrs);
		}
		initPaint();
		initRippleLayoutParams();
		generateRippleView(context);
	}

	private void initPaint() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mRippleStrokeWidth);
		mPaint.setColor(mRippleColor);
	}

	private void generateRippleView(Context context) {
		calculateDelay();
		initAnimatorSet();
		for (int i = 0; i < mRippleNums; i++) {
			MyRippleView rippleView = new MyRippleView(context);
			addView(rippleView, mRippleViewParams);
			addAnim(rippleView, i);
		}
		// The rings start hidden so nothing shows before startRippleAnimation. playTogether
		// launches every animator at once, and each ring's own start delay produces the stagger.
		makeRippleInvisiable();
		mAnimatiorSet.playTogether(mAnimators); // 同时开始动画

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		Log.i("ContentValues", "onLayout");
	}

	public void startRippleAnimation(AnimatorListenerAdapter listener) {
		makeMyRippleVisiable();
		// The flag stops a second call from restarting a set that is already running. The listener
		// swap below still happens on every call.
		if (!isRippleAnimationRunning) {
			mAnimatiorSet.start();
			isRippleAnimationRunning = true;
		}

		// 在最后一个扩散的圆上面设置这个监听，通知动画结束了
		mAnimators.get(mAnimators.size() - 1).removeListener(mEndListener);
		// The last entry is the final ring's fade, which has the longest start delay, so no
		// animator ends after it. The previous listener is removed so only the newest caller is
		// notified.
		mAnimators.get(mAnimators.size() - 1).addListener(listener);
		mEndListener = listener;
	}

	public void stopRippleAnimation() {
		if (isRippleAnimationRunning) {
			makeRippleInvisiable();
			mAnimatiorSet.end();
			isRippleAnimationRunning = false;
		}
	}

	public boolean isRippleAnimationRunning() {

		return isRippleAnimationRunning;
	}

	/**
	 * 动画停止的时候，俩次动画的间隙，动画view不展示
	 */
	private void makeRippleInvisiable() {
		int childNum = getChildCount();
		for (int i = 0; i < childNum; i++) {
			View child = getChildAt(i);
			if (child instanceof MyRippleView) {
				child.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * 动画进行时显示所有MyRippleView
	 */
	private void makeMyRippleVisiable() {
		int childNum = getChildCount();
		for (int i = 0; i < childNum; i++) {
			View child = getChildAt(i);
			if (child instanceof MyRippleView) {
				child.setVisibility(View.VISIBLE);
			}
		}
	}

	private void initAnimatorSet() {
		mAnimators = new ArrayList<>();
		mAnimatiorSet = new AnimatorSet();
		mAnimatiorSet.setInterpolator(new AccelerateDecelerateInterpolator());
	}

	/**
	 * 为波纹view添加缩放和透明度动画，按序号延迟启动
	 * 
	 * @param rippleView
	 */
	private void addAnim(final MyRippleView rippleView, int i) {

		ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(rippleView,
				"scaleX", 1.0f, mRippleScale);
		scaleXAnim.setDuration(mRippleDuration);
		// Ring i waits i * mAnimDelay. With a 1000 ms duration and 3 rings, the delays are 0, 333
		// and 666 ms.
		scaleXAnim.setStartDelay(i * mAnimDelay);
		ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(rippleView,
				"scaleY", 1.0f, mRippleScale);
		scaleYAnim.setDuration(mRippleDuration);
		scaleYAnim.setStartDelay(i * mAnimDelay);

		ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(rippleView, "alpha",
				1.0f, 0f);
		alphaAnim.setDuration(mRippleDuration);
		alphaAnim.setStartDelay(i * mAnimDelay);

		mAnimators.add(scaleXAnim);
		mAnimators.add(scaleYAnim);
		mAnimators.add(alphaAnim);
	}

	private void calculateDelay() {
		// Integer division, so a ring count of 0 would throw here; the count attribute must be at
		// least 1.
		mAnimDelay = mRippleDuration / mRippleNums;
	}

	private void initRippleLayoutParams() {
		// Each child holds the radius plus one stroke width of margin on each side. The defaults,
		// 60 and 6, give a 132 by 132 view.
		int size = (int) (2 * (mRippleStrokeWidth + mRippleRadius));
		mRippleViewParams = new LayoutParams(size, size);
		mRippleViewParams.addRule(RelativeLayout.CENTER_IN_PARENT,
				RelativeLayout.TRUE);
	}

	private void initTypedArray(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.MyRippleLayout);
		// The indexes 0 to 5 are positions in R.styleable.MyRippleLayout, so they must follow the
		// declared order of its attributes: color, duration, count, radius, stroke width, scale.
		mRippleColor = a.getColor(0,
				DEFAULT_RIPPLE_COLOR);
		mRippleStrokeWidth = a.getDimension(4,
				DEAFULT_RIPPLE_STROKEWIDTH);
		mRippleRadius = a.getDimension(3,
				DEAFULT_RIPPLE_RADIUS);
		mRippleDuration = a.getInt(1,
				DEFALT_RIPPLE_DURATION);
		mRippleNums = a.getInt(2,
				DEFALT_RIPPLE_NUMS);
		mRippleScale = a.getFloat(5,
				DEFALT_RIPPLE_SCALE);

		a.recycle();

	}

	/**
	 * 波纹动画view
	 */
	class MyRippleView extends View {

		public MyRippleView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Half the shorter side is used for both center coordinates. The radius is reduced by
			// half the stroke so the stroked ring's outer edge lands on mRippleRadius: 60 - 6/2 =
			// 57, plus 3 for the stroke.
			int width = Math.min(getWidth(), getHeight()) / 2;
			canvas.drawCircle(width, width, mRippleRadius - mRippleStrokeWidth
					/ 2, mPaint);
		}
	}

	public void updateRippleRadius(float fl) {
		// Only the drawn circle reads this value, on its next draw; the child views keep the size
		// computed in initRippleLayoutParams.
		mRippleRadius = fl;
	}

	public float getmRippleRadius() {
		return mRippleRadius;
	}
}
