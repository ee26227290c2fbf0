/*
 * Plays a robot-going-to-charge cycle. A ripple plays first, then a set turns the robot 90
 * degrees, slides it off to the right, and brings it in from the left to stop beside a charger
 * icon while five arrows flash in turn. Distances come from sizes measured in onLayout, which
 * builds the move set; a start requested before that is held in mStartPending and run there. When
 * the move set ends, the robot view's own animation runs, and its end calls stopAnimation and
 * startRipple, so the cycle starts over. Listeners are attached in startRipple and stripped in
 * stopAnimation.
 */
package com.elnolor.ecosphere.dg726.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elnolor.ecosphere.dn720.view.MyRippleLayout;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.util.LogUtil;

public class RandomChargeView extends RelativeLayout {
	private final static String TAG = RandomChargeView.class.getSimpleName();

	private float mSplitWidth; //分成5.5份 没份的宽度
	private float mSpace; // 一份的1/8是自己留的空隙，这个是宽度

	private float mRobotWidth; //机器人的宽度
	private float mRobotChargeWidth; //机器人充电的图标的机器人宽度

	private float mRobtFlWidth; //FrameLayout 宽度
	private float mRobtFlHeight; //FrameLayout 高度

	private float mMoveRight; //向右移动的宽度 = 屏幕一半  +   机器人半径

	private float mMoveLeftToRight; //从左边移到右边的宽度 = 右边移动宽度  +  屏幕

	private int mWidth; // 本View宽度


	private AnimatorSet translateAnimSet; //回归动画集合  旋转  向右  从左到右
	private AnimatorSet arrowAnimSet; //箭头闪烁动画集合
	private ObjectAnimator rotateAnim; //旋转
	private ObjectAnimator mAnimToRight; //从左向右

	private ObjectAnimator mAnimLeftToRight; // 从左到右通过屏幕动画

	private Context mContext;

	private RandomView mRobotAnimView; // 机器人View
	private ImageView mRobotCharge; //充电的机器人
	private LinearLayout mArrowLayout; // 几个箭头的布局
	private ArrowView arrowView1;
	private ArrowView arrowView2;
	private ArrowView arrowView3;
	private ArrowView arrowView4;
	private ArrowView arrowView5;

	private MyRippleLayout mRippleLayout; // 波纹布局

	private FrameLayout mRobotFl; // Frame 布局

	private int rippleEndCount; // 波纹一个动画结束的次数

	/**
	 * It is set by startRipple before generateAnim has run, consumed once by onLayout, and cleared
	 * by stopAnimation.
	 */
	private boolean mStartPending; // 布局完成前请求了启动


	public RandomChargeView(Context context) {
		this(context, null);
	}

	public RandomChargeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RandomChargeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	private void init(Context mContext, AttributeSet attrs) {
		LayoutInflater.from(mContext).inflate(R.layout.animate_robot_randomgoingcharge_dg726, this, true);
		this.mContext = mContext;
		initView();
	}

	private void initView() {
		mRobotAnimView = (RandomView) findViewById(R.id.robot_animview);
		mRobotCharge = (ImageView) findViewById(R.id.robot_charger);

		mArrowLayout = (LinearLayout) findViewById(R.id.arrow_layout);
		arrowView1 = (ArrowView) findViewById(R.id.arrowview1);
		arrowView2 = (ArrowView) findViewById(R.id.arrowview2);
		arrowView3 = (ArrowView) findViewById(R.id.arrowview3);
		arrowView4 = (ArrowView) findViewById(R.id.arrowview4);
		arrowView5 = (ArrowView) findViewById(R.id.arrowview5);

		mRippleLayout = (MyRippleLayout) findViewById(R.id.ripplelayout);
		mRobotFl = (FrameLayout) findViewById(R.id.fl_robot);
		// Alphas must be set before generateArrowAnim, which reads each arrow's current alpha as
		// its start value, giving 0.1 to 0.6 up through 0.5 to 1.0.
		initArrowviewAlpha();

		generateArrowAnim();
	}

	private void initArrowviewAlpha() {
		arrowView1.setAlpha(0.1f);
		arrowView2.setAlpha(0.2f);
		arrowView3.setAlpha(0.3f);
		arrowView4.setAlpha(0.4f);
		arrowView5.setAlpha(0.5f);
	}


	/**
	 * 生成箭头 闪烁的动画
	 */
	public void generateArrowAnim() {
		ObjectAnimator alphAnim1 = ObjectAnimator.ofFloat(arrowView1, "alpha", arrowView1.getAlpha(), 0.6f);
		alphAnim1.setDuration(500L);

		ObjectAnimator alphAnim2 = ObjectAnimator.ofFloat(arrowView2, "alpha", arrowView2.getAlpha(), 0.7f);
		alphAnim2.setDuration(500L);

		ObjectAnimator alphAnim3 = ObjectAnimator.ofFloat(arrowView3, "alpha", arrowView3.getAlpha(), 0.8f);
		alphAnim3.setDuration(500L);

		ObjectAnimator alphAnim4 = ObjectAnimator.ofFloat(arrowView4, "alpha", arrowView4.getAlpha(), 0.9f);
		alphAnim4.setDuration(500L);

		ObjectAnimator alphAnim5 = ObjectAnimator.ofFloat(arrowView5, "alpha", arrowView5.getAlpha(), 1f);
		alphAnim5.setDuration(500L);

		arrowAnimSet = new AnimatorSet();
		// The arrows brighten one after another for 500 ms each, or 2500 ms per pass, and each
		// step raises its arrow's alpha by 0.5.
		arrowAnimSet.playSequentially(alphAnim1, alphAnim2, alphAnim3, alphAnim4, alphAnim5);

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			mWidth = getWidth();
			mRobotChargeWidth = mRobotCharge.getWidth();
			mRobotWidth = mRobotAnimView.getWidth();
			// mWidth is an int, so mWidth / 2 drops a half pixel; a width of 1080 with a 100-pixel
			// robot gives 540 + 50 = 590. This uses the robot's measured width, before
			// adjustRobotView replaces mRobotWidth with the split width.
			mMoveRight = mWidth / 2 + mRobotWidth / 2; //向右移动的宽度
			mRobtFlWidth = mRobotFl.getWidth();
			mRobtFlHeight = mRobotFl.getHeight();

			adjustRobotView();
			// generateAnim runs after adjustRobotView, so its targetX uses the split width.
			generateAnim();
			// A start that arrived before the animators existed runs now, once.
			if (mStartPending) {
				mStartPending = false;
				startRipple();
			}
		}
	}

	/**
	 * 调整机器人的大小 父View子View宽度发生变化时重新适应
	 */
	private void adjustRobotView() {
		// Example: a 440-pixel frame gives 440 / 5.5 = 80, so the robot is 80 by 80 with a ripple
		// radius of 80 / 2 - 3 = 37.
		mSplitWidth = mRobtFlWidth / 5.5f;
		mRobotWidth = mSplitWidth;

		mSpace = mSplitWidth * 0.125f;


		RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) mRobotAnimView.getLayoutParams());
		layoutParams.width = (int) mSplitWidth;
		layoutParams.height = (int) mSplitWidth;

		// Centering makes translation 0 the robot's middle position, which the move distances are
		// measured from.
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mRobotAnimView.setLayoutParams(layoutParams);

		mRippleLayout.updateRippleRadius(mSplitWidth / 2f - 3);
	}

	/**
	 * 创建 机器人的 左右移动的动画
	 */
	private void generateAnim() {
		// The robot turns for 1000 ms, slides right from 0 to mMoveRight over 3000 ms, then jumps
		// to -mMoveRight and slides to targetX over 5000 ms, for 9000 ms per pass.
		rotateAnim = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", 0, 90);
		rotateAnim.setDuration(1000L);

		mAnimToRight = ObjectAnimator.ofFloat(mRobotAnimView, "translationX", 0, mMoveRight);
		mAnimToRight.setDuration(3000L);
		mAnimToRight.setInterpolator(new LinearInterpolator());

		// With a width of 1080, a robot of 80 and a charger of 120, this gives 540 - 40 - 60 =
		// 440.
		float targetX = mWidth / 2 - mRobotWidth / 2 - mRobotChargeWidth / 2;

		mAnimLeftToRight = ObjectAnimator.ofFloat(mRobotAnimView, "translationX", -mMoveRight, targetX);
		mAnimLeftToRight.setDuration(5000L);
		mAnimLeftToRight.setInterpolator(new LinearInterpolator());

		translateAnimSet = new AnimatorSet();
		translateAnimSet.playSequentially(rotateAnim, mAnimToRight, mAnimLeftToRight);
	}

	/**
	 * 启动动画
	 */
	public void doAnimation() {
		startRipple();
	}

	/**
	 * 开始执行波纹的动画
	 */
	public void startRipple() {
		// The animators exist only after onLayout has run generateAnim; until then the request is
		// parked in mStartPending.
		if (mAnimLeftToRight == null) {
			mStartPending = true;
			return;
		}
		// Position and rotation are reset and the charger and arrows hidden before a new cycle.
		moveStartPos();
		// Each call adds these listeners again. stopAnimation removes them, and the cycle in
		// translateAnimSetAdapter calls it before each restart, so one of each stays attached.
		mAnimLeftToRight.addListener(leftToRightAdapter);
		translateAnimSet.addListener(translateAnimSetAdapter);
		arrowAnimSet.addListener(arrowAnimSetAdapter);
		mRippleLayout.startRippleAnimation(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				LogUtil.i(TAG, " startRipple " + " onAnimationStart");
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				rippleEndCount++;
				LogUtil.i(TAG, " startRipple " + " onAnimationEnd" + " rippleEndCount=" + rippleEndCount);
				// The move set starts only after the ripple ends, and is not restarted if it is
				// already running.
				if (translateAnimSet != null && !translateAnimSet.isRunning()) {
					translateAnimSet.start();
				}

			}
		});
	}

	/**
	 * 定义动画之间的 切入效果
	 */
	private AnimatorListenerAdapter leftToRightAdapter = new AnimatorListenerAdapter() {


		// This fires as the robot begins entering from the left: the charger and arrows appear and
		// the flashing starts.
		@Override
		public void onAnimationStart(Animator animation) {
			mRobotCharge.setVisibility(VISIBLE);
			mArrowLayout.setVisibility(VISIBLE);
			arrowAnimSet.start();
		}

	};

	private AnimatorListenerAdapter translateAnimSetAdapter = new AnimatorListenerAdapter() {

		@Override
		public void onAnimationEnd(Animator animation) {
			// After the move, the robot view runs its own animation with this listener, and that
			// animation's start and end drive the next cycle.
			mRobotAnimView.start(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					rippleEndCount = 0;
					mArrowLayout.setVisibility(INVISIBLE);
					// Listeners are removed first because cancel() fires onAnimationEnd, and
					// arrowAnimSetAdapter would otherwise restart the flashing.
					arrowAnimSet.removeAllListeners();
					arrowAnimSet.cancel();
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					mRobotCharge.setVisibility(INVISIBLE);
					// stopAnimation strips every listener before startRipple adds them back, so
					// the next cycle begins with one of each.
					stopAnimation();
					startRipple();
				}
			});


		}

	};


	private AnimatorListenerAdapter arrowAnimSetAdapter = new AnimatorListenerAdapter() {

		@Override
		public void onAnimationEnd(Animator animation) {
			// Alphas are reset so arrows not yet reached drop back to their dim levels until their
			// own step runs, since each animator's start value was fixed when built.
			initArrowviewAlpha();
			arrowAnimSet.start();
		}

	};

	/**
	 * 停止所有动画
	 */
	public void stopAnimation() {
		// Clearing this cancels a pending start too, so a later layout starts nothing.
		mStartPending = false;
		if (mAnimLeftToRight != null) {
			// Only this listener is removed from mAnimLeftToRight. The sets' listeners are removed
			// next, before end() and cancel(), which both fire onAnimationEnd and would otherwise
			// run the robot view's animation or restart the arrows.
			mAnimLeftToRight.removeListener(leftToRightAdapter);
		}
		if (translateAnimSet != null) {
			translateAnimSet.removeAllListeners();
			translateAnimSet.end();
			translateAnimSet.cancel();
		}
		if (arrowAnimSet != null) {
			arrowAnimSet.removeAllListeners();
			arrowAnimSet.end();
			arrowAnimSet.cancel();
		}

		mRobotAnimView.stop();

		mRippleLayout.stopRippleAnimation();
		mRobotAnimView.clearAnimation();
	}

	/**
	 * 动画开始前 进行归零操作
	 */
	private void moveStartPos() {
		ObjectAnimator animtrBackX = ObjectAnimator.ofFloat(mRobotAnimView, "translationX", mRobotAnimView.getTranslationX(), 0);
		animtrBackX.setDuration(5);
		animtrBackX.start();
		// Only X and rotation are reset, since this view never animates translationY.
		ObjectAnimator animRotateBack = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", mRobotAnimView.getRotation(), 0);
		animRotateBack.setDuration(5);
		animRotateBack.start();

		mRobotCharge.setVisibility(INVISIBLE);
		mArrowLayout.setVisibility(INVISIBLE);
		// startRipple attaches arrowAnimSetAdapter only after this runs, so this cancel is not
		// followed by a restart from that listener.
		arrowAnimSet.cancel();
	}


}
