/*
 * Drives a robot view around its frame after a ripple plays. The robot first moves from the centre
 * to the top-left corner, then sweeps the frame column by column, going down one column and up the
 * next, first from left to right and then back from right to left, and repeats this until stopped.
 * Each time the layout changes, onLayout measures the frame, sizes the robot to one of 5.5 equal
 * shares of the frame width, works out the travel limits and rebuilds three animator sets. End
 * listeners chain the sets as 1, 2, 3, 2, 3 and so on, and stopAnimation breaks the chain by
 * removing those listeners. doAnimation needs a layout pass first, because the sets are only
 * created in onLayout.
 */
package com.elnolor.ecosphere.dn720.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class RandomAutoView extends RelativeLayout {

	private RandomView  mRobotAnimView;
	private FrameLayout mRobotFl;
	private MyRippleLayout mRippleLayout;
	/**
	 * Moves from the centre to the top-left corner; like the other two sets it stays null until
	 * the first changed layout.
	 */
	private AnimatorSet mAnimationSet1;
	private AnimatorSet mAnimationSet2;
	private AnimatorSet mAnimationSet3;
	private Context mContext;

	/**
	 * Distance from the centre to the position where the robot's edge meets the frame's left or
	 * right edge, which is half of the frame width left over once the robot's width is taken out.
	 */
	private float animHalfWidth;
	private float animHalfHeight;
	/**
	 * Side length of the robot, in pixels, and the base unit for the column step (mSplitWidth +
	 * mSpace).
	 */
	private float mSplitWidth;
	private float mSpace;
	private float mRobtFlWidth;
	private float mRobtFlHeight;
	/**
	 * Truncated int width actually applied to the robot, so the travel limits match the drawn
	 * size.
	 */
	private float mRobotWidth;

    public static final float SUM = 5.5f;//宽度总份数
    public static final float SPACE_SUM = 0.125f;//间隙占一份的份数
    
    private List<Animator> mAnimatorList;

    private static final long WIDTH_DURING_TIME = 1000;//横向移动持续时间
    private static final long HEIGHT_DURING_TIME = 1800;//纵向移动持续时间
	private static final long ROTATION_DURING_TIME = 1500;//旋转持续时间
	

	/**
	 * Starts the left-to-right sweep once the move to the corner ends; the isRunning check skips
	 * the start if set 2 is already playing.
	 */
	private AnimatorListenerAdapter mAnimSet1Adapter = new AnimatorListenerAdapter() {
		@Override
		public void onAnimationEnd(Animator animation) {

			if(mAnimationSet2 != null && (!mAnimationSet2.isRunning())) {
				mAnimationSet2.start();
			}

		}
	};

	private AnimatorListenerAdapter mAnimSet2Adapter = new AnimatorListenerAdapter() {
		@Override
		public void onAnimationEnd(Animator animation) {
			if(mAnimationSet3 != null && (!mAnimationSet3.isRunning())) {
				mAnimationSet3.start();
			}

		}
	};

	/**
	 * Closes the endless loop by restarting set 2, which only joins up because set 3 ends at the
	 * top-left position where set 2's animators begin.
	 */
	private AnimatorListenerAdapter mAnimSet3Adapter = new AnimatorListenerAdapter() {
		@Override
		public void onAnimationEnd(Animator animation) {
			if(mAnimationSet2 != null && (!mAnimationSet2.isRunning())) {
				mAnimationSet2.start();
			}

		}
	};
	/**
	 * ConstructionMethods
	 */

	public RandomAutoView(Context context) {
		this(context,null);
	}

	public RandomAutoView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}

	public RandomAutoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

    private void init(Context context,AttributeSet attrs) {

		// Inflates straight into this layout, so the child views exist before the lookups; in edit
		// mode it returns after inflating, so a preview shows the layout without any view lookups.
		LayoutInflater.from(context).inflate(R.layout.animate_robot_randomautoview,this,true);
		mContext = context;

		if(isInEditMode()) {
			return;
		}

		initView();

	}

	private void initView(){

		mRobotAnimView= (RandomView)findViewById(R.id.robot_animview);
		mRobotFl = (FrameLayout) findViewById(R.id.fl_robot);
		mRippleLayout = (MyRippleLayout)findViewById(R.id.ripplelayout);
		// Read before any layout pass, so the width is 0 here; onLayout replaces it.
		mRobtFlWidth = mRobotFl.getWidth();
		mAnimatorList = new ArrayList<Animator>();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b){
		super.onLayout(changed, l, t, r, b);
		// Sizes and sets are rebuilt only when the bounds actually change, because rebuilding
		// replaces the sets that any running chain is using.
		if (changed) {
			// A running sweep is stopped and started again on the new sets.
			boolean running = mAnimationSet1 != null && (mAnimationSet1.isRunning()
					|| mAnimationSet2.isRunning() || mAnimationSet3.isRunning());
			// stopAnimation removes the old sets' listeners, so ending them here does not start
			// any old set; doAnimation then restarts from the centre on the new sets.
			if (running) stopAnimation();
			mRobtFlWidth = mRobotFl.getWidth();
			mRobtFlHeight = mRobotFl.getHeight();
			adjustRobotView();
			// Example: a 550 x 800 frame with a 100 px robot gives animHalfWidth (550-100)/2 = 225
			// and animHalfHeight (800-100)/2 = 350.
			animHalfWidth = (mRobtFlWidth - mRobotWidth)/2;
			animHalfHeight = (mRobtFlHeight - mRobotWidth)/2;
			generateAnimationSet1();
			generateAnimationSet2();
			generateAnimationSet3();
			if (running) doAnimation();

		}
	}


	/**
	 * 根据定义的份数，调整机器人图标所占的宽度与间隙所占宽度
	 */
	private void adjustRobotView() {
		// Example: for a width of 550, mSplitWidth = 550/5.5 = 100 and mSpace = 100*0.125 = 12.5,
		// so the robot is 100 x 100.
		mSplitWidth = mRobtFlWidth/ SUM;
		mSpace = mSplitWidth* SPACE_SUM;
		ViewGroup.LayoutParams mLayoutParams = mRobotAnimView.getLayoutParams();
		mLayoutParams.width = (int) mSplitWidth;
		mLayoutParams.height = (int) mSplitWidth;
		mRobotAnimView.setLayoutParams(mLayoutParams);
		mRobotWidth = mLayoutParams.width;
		// Passes half the robot's width less 3 (47 for a width of 100), so the ripple is set from
		// the robot's size each layout.
		mRippleLayout.updateRippleRadius(mSplitWidth/2 - 3);
		LogUtil.i("AutoView", "mSplitWidth = " + mSplitWidth + ",mSpace=" + mSpace);
	}
	/**
	 * 从中心移动到左上角，结束后启动第二组动画
	 */
	private void generateAnimationSet1(){
		// Every animator gives explicit start values, so a set jumps to those values whatever the
		// view currently shows; it turns to -90, moves left, turns back to 0, then moves up.
		ObjectAnimator rotation1 = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", 0.0F, -90.0F);
		rotation1.setDuration(ROTATION_DURING_TIME);
		ObjectAnimator translationX1 = ObjectAnimator.ofFloat(mRobotAnimView, "translationX" , 0.0f, -animHalfWidth);
		translationX1.setDuration(WIDTH_DURING_TIME);
		translationX1.setInterpolator(new AccelerateDecelerateInterpolator());
		ObjectAnimator rotation2 = ObjectAnimator.ofFloat(mRobotAnimView,"rotation",-90.0F,0.0F);
		rotation2.setDuration(ROTATION_DURING_TIME);
		ObjectAnimator translationY1 = ObjectAnimator.ofFloat(mRobotAnimView, "translationY" , 0.0f, -animHalfHeight);
		// 1800 - 900 = 900 ms, since this move covers only half the height, from the centre to the
		// top.
		translationY1.setDuration(HEIGHT_DURING_TIME - 900);
		translationY1.setInterpolator(new AccelerateDecelerateInterpolator());

		mAnimationSet1 = new AnimatorSet();
		// Lasts 1500+1000+1500+900 = 4900 ms and ends at (-animHalfWidth, -animHalfHeight) with
		// rotation 0, which are the start values set 2 expects.
		mAnimationSet1.playSequentially(rotation1, translationX1,rotation2,translationY1);
		mAnimationSet1.addListener(mAnimSet1Adapter);
	}

	/**
	 * 从左向右逐列上下往返移动
	 */
	private void generateAnimationSet2() {

		// Before each move the robot turns: to 90 for moves right, to 180 for moves down and back
		// to 0 for moves up.
		ObjectAnimator rotation1 = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", 0.0F, 90.0F);
		rotation1.setDuration(ROTATION_DURING_TIME);
		// One column step is mSpace + mSplitWidth; with the example numbers the robot goes from
		// -225 to -112.5 along the top edge.
		ObjectAnimator translationX1 = ObjectAnimator.ofFloat(mRobotAnimView, "translationX" , -animHalfWidth , -mSpace - mSplitWidth);
		translationX1.setDuration(WIDTH_DURING_TIME);
		translationX1.setInterpolator(new AccelerateDecelerateInterpolator());
		ObjectAnimator rotation2 = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", 90.0F, 180.0F);
		rotation2.setDuration(ROTATION_DURING_TIME);
		// Full height from top to bottom, from -350 to 350 in the example, which is twice as far
		// as set 1's vertical move, hence the full 1800 ms.
		ObjectAnimator translationY1 = ObjectAnimator.ofFloat(mRobotAnimView, "translationY" , -animHalfHeight, animHalfHeight);
		translationY1.setDuration(HEIGHT_DURING_TIME);
		translationY1.setInterpolator(new AccelerateDecelerateInterpolator());

		ObjectAnimator rotation3 = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", 180.0F, 90.0F);
		rotation3.setDuration(ROTATION_DURING_TIME);
		ObjectAnimator translationX2 = ObjectAnimator.ofFloat(mRobotAnimView, "translationX" ,  -mSpace - mSplitWidth, 0.0f);
		translationX2.setDuration(WIDTH_DURING_TIME);
		translationX2.setInterpolator(new AccelerateDecelerateInterpolator());
		ObjectAnimator rotation4 = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", 90.0F, 0.0F);
		rotation4.setDuration(ROTATION_DURING_TIME);
		ObjectAnimator translationY2 = ObjectAnimator.ofFloat(mRobotAnimView, "translationY" , animHalfHeight, -animHalfHeight);
		translationY2.setDuration(HEIGHT_DURING_TIME);
		translationY2.setInterpolator(new AccelerateDecelerateInterpolator());

		ObjectAnimator rotation5 = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", 0.0F, 90.0F);
		rotation5.setDuration(ROTATION_DURING_TIME);
		ObjectAnimator translationX3 = ObjectAnimator.ofFloat(mRobotAnimView, "translationX" , 0.0f, mSpace + mSplitWidth);
		translationX3.setDuration(WIDTH_DURING_TIME);
		translationX3.setInterpolator(new AccelerateDecelerateInterpolator());
		ObjectAnimator rotation6 = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", 90.0F, 180.0F);
		rotation6.setDuration(ROTATION_DURING_TIME);
		ObjectAnimator translationY3 = ObjectAnimator.ofFloat(mRobotAnimView, "translationY" , -animHalfHeight, animHalfHeight);
		translationY3.setDuration(HEIGHT_DURING_TIME);
		translationY3.setInterpolator(new AccelerateDecelerateInterpolator());

		ObjectAnimator rotation7 = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", 180.0F, 90.0F);
		rotation7.setDuration(ROTATION_DURING_TIME);
		// 2 * 1.125 * W/5.5 equals (W - W/5.5)/2, so the last column lands at animHalfWidth (225
		// in the example), apart from int truncation of the robot width.
		ObjectAnimator translationX4 = ObjectAnimator.ofFloat(mRobotAnimView, "translationX" , mSpace + mSplitWidth, 2*(mSpace + mSplitWidth));
		translationX4.setDuration(WIDTH_DURING_TIME);
		translationX4.setInterpolator(new AccelerateDecelerateInterpolator());
		ObjectAnimator rotation8 = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", 90.0F, 0.0F);
		rotation8.setDuration(ROTATION_DURING_TIME);
		ObjectAnimator translationY4 = ObjectAnimator.ofFloat(mRobotAnimView, "translationY" , animHalfHeight, -animHalfHeight);
		translationY4.setDuration(HEIGHT_DURING_TIME);
		translationY4.setInterpolator(new AccelerateDecelerateInterpolator());

		mAnimationSet2 = new AnimatorSet();
		// Sixteen steps take 8*1500 + 4*1000 + 4*1800 = 23200 ms and end at the top-right, (2
		// steps, -animHalfHeight), rotation 0, which is exactly where set 3 begins.
		mAnimationSet2.playSequentially(rotation1, translationX1,rotation2,translationY1,rotation3,translationX2,rotation4,
				translationY2,rotation5,translationX3,rotation6,translationY3,rotation7,translationX4,rotation8,translationY4);
		mAnimationSet2.addListener(mAnimSet2Adapter);
	}

	/**
	 * 从右向左逐列上下往返移动，结束后重新启动第二组动画
	 */
	private void generateAnimationSet3(){

		// Mirrors set 2 with negative turns: -90 for moves left, -180 for moves down.
		ObjectAnimator rotation1 = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", 0.0F, -90.0F);
		rotation1.setDuration(ROTATION_DURING_TIME);
		ObjectAnimator translationX1 = ObjectAnimator.ofFloat(mRobotAnimView, "translationX" , 2*(mSpace + mSplitWidth), mSpace + mSplitWidth);
		translationX1.setDuration(WIDTH_DURING_TIME);
		translationX1.setInterpolator(new AccelerateDecelerateInterpolator());
		ObjectAnimator rotation2 = ObjectAnimator.ofFloat(mRobotAnimView,"rotation",-90.0F,-180.0F);
		rotation2.setDuration(ROTATION_DURING_TIME);
		ObjectAnimator translationY1 = ObjectAnimator.ofFloat(mRobotAnimView, "translationY" , -animHalfHeight, animHalfHeight);
		translationY1.setDuration(HEIGHT_DURING_TIME);
		translationY1.setInterpolator(new AccelerateDecelerateInterpolator());

		ObjectAnimator rotation3 = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", -180.0F, -90.0F);
		rotation3.setDuration(ROTATION_DURING_TIME);
		ObjectAnimator translationX2 = ObjectAnimator.ofFloat(mRobotAnimView, "translationX" , mSpace + mSplitWidth , 0.0f);
		translationX2.setDuration(WIDTH_DURING_TIME);
		translationX2.setInterpolator(new AccelerateDecelerateInterpolator());
		ObjectAnimator rotation4 = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", -90.0F, 0.0F);
		rotation4.setDuration(ROTATION_DURING_TIME);
		ObjectAnimator translationY2 = ObjectAnimator.ofFloat(mRobotAnimView, "translationY" , animHalfHeight, -animHalfHeight);
		translationY2.setDuration(HEIGHT_DURING_TIME);
		translationY2.setInterpolator(new AccelerateDecelerateInterpolator());

		ObjectAnimator rotation5 = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", 0.0F, -90.0F);
		rotation5.setDuration(ROTATION_DURING_TIME);
		ObjectAnimator translationX3 = ObjectAnimator.ofFloat(mRobotAnimView, "translationX" , 0.0f, -mSpace - mSplitWidth);
		translationX3.setDuration(WIDTH_DURING_TIME);
		translationX3.setInterpolator(new AccelerateDecelerateInterpolator());
		ObjectAnimator rotation6 = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", -90.0F, -180.0F);
		rotation6.setDuration(ROTATION_DURING_TIME);
		ObjectAnimator translationY3 = ObjectAnimator.ofFloat(mRobotAnimView, "translationY" , -animHalfHeight, animHalfHeight);
		translationY3.setDuration(HEIGHT_DURING_TIME);
		translationY3.setInterpolator(new AccelerateDecelerateInterpolator());

		ObjectAnimator rotation7 = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", -180.0F, -90.0F);
		rotation7.setDuration(ROTATION_DURING_TIME);
		// Stops at -animHalfWidth rather than at a column multiple, so set 3 ends at the top-left
		// position from which set 2 restarts.
		ObjectAnimator translationX4 = ObjectAnimator.ofFloat(mRobotAnimView, "translationX" , -mSpace - mSplitWidth, -animHalfWidth);
		translationX4.setDuration(WIDTH_DURING_TIME);
		translationX4.setInterpolator(new AccelerateDecelerateInterpolator());
		ObjectAnimator rotation8 = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", -90.0F, 0.0F);
		rotation8.setDuration(ROTATION_DURING_TIME);
		ObjectAnimator translationY4 = ObjectAnimator.ofFloat(mRobotAnimView, "translationY" , animHalfHeight, -animHalfHeight);
		translationY4.setDuration(HEIGHT_DURING_TIME);
		translationY4.setInterpolator(new AccelerateDecelerateInterpolator());

		mAnimationSet3 = new AnimatorSet();
		mAnimationSet3.playSequentially(rotation1, translationX1,rotation2,translationY1,rotation3,translationX2,rotation4,
				translationY2,rotation5,translationX3,rotation6,translationY3,rotation7,translationX4,rotation8,translationY4);
		mAnimationSet3 .addListener(mAnimSet3Adapter);
	}

	/**
	 * Call only after a changed layout has built the sets, because the listener calls below
	 * dereference them.
	 */
	public void doAnimation() {
		moveStartPos();
		// Re-attached because stopAnimation removes every listener; the sets also keep the ones
		// added when they were built, and the isRunning checks in the adapters skip a start when
		// the next set is already running.
		mAnimationSet1.addListener(mAnimSet1Adapter);
		mAnimationSet2.addListener(mAnimSet2Adapter);
		mAnimationSet3.addListener(mAnimSet3Adapter);
		LogUtil.i("AutoView", "mRippleLayout.getmRippleRadius() = " + mRippleLayout.getmRippleRadius());
		// The robot only starts moving once the ripple animation reports its end.
		mRippleLayout.startRippleAnimation(new AnimatorListenerAdapter() {
			public void onAnimationEnd(Animator animation) {
				LogUtil.i("AutoView", " onAnimationEnd");
				LogUtil.i("AutoView", "mAnimationSet  = " + mAnimationSet1 + ",mAnimationSet.isRunning()" + mAnimationSet1.isRunning());
				if(mAnimationSet1 != null && (!mAnimationSet1.isRunning())) {
					mAnimationSet1.start();
					LogUtil.i("AutoView", "mAnimationSet.start()");
				}
			}
		});
	}
	/**
	 * Stops the ripple and all three sets; calling it again, or before any layout, is harmless
	 * because each set is checked for null.
	 */
	public void stopAnimation(){

		mRobotAnimView.clearAnimation();
		mRippleLayout.stopRippleAnimation();
		if(mAnimationSet1!=null) {
			// Listeners go before end(), since end() fires onAnimationEnd, which would otherwise
			// start the next set in the chain.
			mAnimationSet1.removeAllListeners();
			mAnimationSet1.end();
			mAnimationSet1.cancel();
		}
		if(mAnimationSet2!=null) {
			mAnimationSet2.removeAllListeners();
			mAnimationSet2.end();
			mAnimationSet2.cancel();
		}
		if(mAnimationSet3!=null) {
			mAnimationSet3.removeAllListeners();
			mAnimationSet3.end();
			mAnimationSet3.cancel();
		}
	}

	/**
	 * Ends only the ripple and set 1, leaving sets 2 and 3 and their listeners as they are.
	 */
	public void endAnimation(){
		mRobotAnimView.clearAnimation();
		mRippleLayout.stopRippleAnimation();
		if(mAnimationSet1!=null) {
			mAnimationSet1.removeAllListeners();
			mAnimationSet1.end();
			mAnimationSet1.cancel();
		}
	}

	/**
	 * Puts the robot back at the centre, unrotated, over 5 ms; the three animators run at the same
	 * time, and set 1 starts from those same zero values anyway.
	 */
	private void moveStartPos() {
		ObjectAnimator X = ObjectAnimator.ofFloat(mRobotAnimView, "translationX", mRobotAnimView.getTranslationX(), 0.0f);
		X.setDuration(5);
		X.start();
		ObjectAnimator Y = ObjectAnimator.ofFloat(mRobotAnimView, "translationY" , mRobotAnimView.getTranslationY(), 0.0f);
		Y.setDuration(5);
		Y.start();
		ObjectAnimator rotation = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", mRobotAnimView.getRotation(), 0);
		rotation.setDuration(5);
		rotation.start();
	}
}
