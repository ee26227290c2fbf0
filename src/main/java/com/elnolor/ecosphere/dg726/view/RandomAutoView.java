/*
 * Moves a robot view along a looping zigzag path inside a frame, after a ripple has played. A
 * changed layout sizes the robot from the frame width, works out the travel distances and rebuilds
 * three sequential animator sets. doAnimation puts the robot back in its rest pose and runs the
 * ripple, whose end starts set1. Listener adapters then chain the sets: set1 hands over to set2,
 * and set2 and set3 start each other in turn, sweeping lanes left to right and back. stopAnimation
 * detaches those listeners before ending the sets so the chain halts.
 */
package com.elnolor.ecosphere.dg726.view;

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

import com.elnolor.ecosphere.dn720.view.MyRippleLayout;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class RandomAutoView extends RelativeLayout {

    /**
     * Gap between neighbouring lanes as a fraction of the robot size, so one lane step is 1.125
     * robot sizes.
     */
    public static final float SPACE_SUM = 0.125f;
    /**
     * The frame width holds this many robot sizes. With 5.5, two lane steps (2 × 1.125 = 2.25)
     * equal the horizontal reach (5.5 - 1) / 2 = 2.25, so the outer lanes meet the frame's side.
     */
    public static final float SUM = 5.5f;

    /**
     * Durations in ms of each 90 degree turn, each horizontal slide and each full vertical sweep.
     * Set1's climb uses HEIGHT_DURING_TIME - 900 = 900 ms, because it covers only half the height.
     */
    private static final long ROTATION_DURING_TIME = 1500;
    private static final long WIDTH_DURING_TIME = 1000;
    private static final long HEIGHT_DURING_TIME = 1800;

    private RandomView mRobotAnimView;

    private AnimatorSet mAnimationSet1, mAnimationSet2, mAnimationSet3;
    /**
     * Robot side in px, taken from the int layout size, so it is mSplitWidth truncated.
     */
    private float mRobotWidth;
    /**
     * mSplitWidth is the untruncated robot side and mSpace is the lane gap; their sum is one lane
     * step for every horizontal slide.
     */
    private float mSpace, mSplitWidth;
    private float mRobtFlWidth, mRobtFlHeight;
    /**
     * Half of what the frame has left over after the robot's size, per axis. Vertical sweeps run
     * between minus and plus animHalfHeight, and -animHalfWidth is the leftmost lane.
     */
    private float animHalfWidth, animHalfHeight;

    private FrameLayout mRobotFl;

    private MyRippleLayout mRippleLayout;

    private List<Animator> mAnimatorList;

    private Context mContext;

    public RandomAutoView(Context context) {
        this(context, null);
    }

    public RandomAutoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RandomAutoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.animate_robot_dg726_randomautoview, this, true);
        mContext = context;
        // In the layout editor preview the children are not looked up, so the view fields stay
        // null.
        if (isInEditMode()) {
            return;
        }

        initView();
    }

    private void initView() {
        mRobotAnimView = (RandomView) findViewById(R.id.robot_animview);
        mRobotFl = (FrameLayout) findViewById(R.id.fl_robot);
        mRippleLayout = (MyRippleLayout) findViewById(R.id.ripplelayout);
        // Before the first layout pass this width is 0; onLayout reads it again and that value is
        // the one used.
        mRobtFlWidth = mRobotFl.getWidth();
        mAnimatorList = new ArrayList<>();
    }

    /**
     * Recomputes only when the bounds changed. New sets are built with the new distances, so a set
     * that is playing is stopped first and the whole sequence restarts through doAnimation, ripple
     * included. The null check covers the first layout, before any set exists. Set2 and set3 are
     * built together with set1, so they are non-null whenever set1 is.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            //为了更改布局后, mRobotFl宽高发生变化
            mRobtFlWidth = mRobotFl.getWidth();
            mRobtFlHeight = mRobotFl.getHeight();

            //因为mRobotFl布局可能被改,重新调整机器人的位置
            adjustRobotView();

            // Example: a 1100 × 800 px frame gives a 200 px robot, so animHalfWidth = (1100 - 200)
            // / 2 = 450 and animHalfHeight = (800 - 200) / 2 = 300. The robot is square, so its
            // width is used for both.
            animHalfWidth = (mRobtFlWidth - mRobotWidth) / 2;
            animHalfHeight = (mRobtFlHeight - mRobotWidth) / 2;

            boolean running = (mAnimationSet1 != null) && (mAnimationSet1.isRunning()
                    || mAnimationSet2.isRunning() || mAnimationSet3.isRunning());
            if (running) {
                stopAnimation();
            }
            // Each generator fixes the current distances as start and end values, so these calls
            // must come after the fields above are set.
            generateAnimationSet1();
            generateAnimationSet2();
            generateAnimationSet3();
            if (running) {
                doAnimation();
            }
        }
    }

    /**
     * Example: a frame width of 1100 gives mSplitWidth = 1100 / 5.5 = 200, mSpace = 0.125 × 200 =
     * 25, a 200 × 200 robot and a ripple radius of 200 / 2 - 3 = 97.
     */
    private void adjustRobotView(){
        mSplitWidth = (mRobtFlWidth / SUM);
        mSpace = SPACE_SUM * mSplitWidth;

        ViewGroup.LayoutParams layoutParams = mRobotAnimView.getLayoutParams();
        // The cast truncates: 1000 / 5.5 = 181.8 gives a 181 px robot.
        layoutParams.width = (int) mSplitWidth;
        layoutParams.height = (int) mSplitWidth;
        mRobotAnimView.setLayoutParams(layoutParams);

        // getWidth returns the size from the layout pass that just ran, not the size set above.
        // The new size takes effect on the next layout, so it is taken from the layout params.
        mRobotWidth = layoutParams.width;

        mRippleLayout.updateRippleRadius(mSplitWidth / 2f - 3);
        LogUtil.i("AutoView", "mSplitWidth = " + mSplitWidth + ",mSpace=" + mSpace);
    }

    //第一次进入到 小动画
    private void generateAnimationSet1() {

        // Turn to -90, slide left by animHalfWidth, turn back to 0, then climb by animHalfHeight.
        // This takes 4.9 s in total and ends at (-animHalfWidth, -animHalfHeight) with rotation 0,
        // which is set2's start.
        ObjectAnimator objectAnimatorRot1;
        ObjectAnimator objectAnimatorTransX1;
        ObjectAnimator objectAnimatorRot2;
        ObjectAnimator objectAnimatorTransY1;

        objectAnimatorRot1 = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", 0, -90.0f);
        objectAnimatorRot1.setDuration(ROTATION_DURING_TIME);

        objectAnimatorTransX1 = ObjectAnimator.ofFloat(mRobotAnimView, "translationX", 0, -animHalfWidth);
        objectAnimatorTransX1.setDuration(WIDTH_DURING_TIME);
        objectAnimatorTransX1.setInterpolator(new AccelerateDecelerateInterpolator());

        objectAnimatorRot2 = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", -90, 0);
        objectAnimatorRot2.setDuration(ROTATION_DURING_TIME);

        objectAnimatorTransY1 = ObjectAnimator.ofFloat(mRobotAnimView, "translationY", 0, -animHalfHeight);
        objectAnimatorTransY1.setDuration(HEIGHT_DURING_TIME - 900);
        objectAnimatorTransY1.setInterpolator(new AccelerateDecelerateInterpolator());

        mAnimationSet1 = new AnimatorSet();
        mAnimationSet1.playSequentially(objectAnimatorRot1, objectAnimatorTransX1,
                objectAnimatorRot2, objectAnimatorTransY1);
        mAnimationSet1.addListener(mAnimSet1Adapter);
    }

    private void generateAnimationSet2() {
        // The left-to-right pass visits four lanes, each with a turn, a slide, a turn and a full
        // vertical sweep. With step = mSpace + mSplitWidth the lanes sit at -step, 0, step and 2 ×
        // step, and the sweeps alternate down and up. In the 1100 × 800 example the lanes are at
        // -225, 0, 225 and 450, and Y runs between -300 and 300.
        ObjectAnimator objectAnimatorRot1;
        ObjectAnimator objectAnimatorTransX1;
        ObjectAnimator objectAnimatorRot2;
        ObjectAnimator objectAnimatorTransY1;

        ObjectAnimator objectAnimatorRot3;
        ObjectAnimator objectAnimatorTransX2;
        ObjectAnimator objectAnimatorRot4;
        ObjectAnimator objectAnimatorTransY2;

        // top right
        ObjectAnimator objectAnimatorRot5;
        ObjectAnimator objectAnimatorTransX3;
        ObjectAnimator objectAnimatorRot6;
        ObjectAnimator objectAnimatorTransY3;

        ObjectAnimator objectAnimatorRot7;
        ObjectAnimator objectAnimatorTransX4;
        ObjectAnimator objectAnimatorRot8;
        ObjectAnimator objectAnimatorTransY4;


        // Turns go 0 to 90 to 180 before a downward sweep and 180 to 90 to 0 before an upward one.
        // Each starts at the previous end value, so rotation never jumps.
        objectAnimatorRot1 = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", 0, 90.0f);
        objectAnimatorRot1.setDuration(ROTATION_DURING_TIME);

        // Starts at -animHalfWidth, set1's end, rather than at a lane value; in the example that
        // is a slide from -450 to -225.
        objectAnimatorTransX1 = ObjectAnimator.ofFloat(mRobotAnimView, "translationX",
                -animHalfWidth, -mSpace - mSplitWidth);
        objectAnimatorTransX1.setDuration(WIDTH_DURING_TIME);
        objectAnimatorTransX1.setInterpolator(new AccelerateDecelerateInterpolator());

        objectAnimatorRot2 = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", 90, 180);
        objectAnimatorRot2.setDuration(ROTATION_DURING_TIME);

        objectAnimatorTransY1 = ObjectAnimator.ofFloat(mRobotAnimView, "translationY",
                -animHalfHeight, animHalfHeight);
        objectAnimatorTransY1.setDuration(HEIGHT_DURING_TIME);
        objectAnimatorTransY1.setInterpolator(new AccelerateDecelerateInterpolator());

        objectAnimatorRot3 = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", 180, 90);
        objectAnimatorRot3.setDuration(ROTATION_DURING_TIME);

        objectAnimatorTransX2 = ObjectAnimator.ofFloat(mRobotAnimView, "translationX",
                -mSpace - mSplitWidth, 0);
        objectAnimatorTransX2.setDuration(WIDTH_DURING_TIME);
        objectAnimatorTransX2.setInterpolator(new AccelerateDecelerateInterpolator());

        objectAnimatorRot4 = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", 90, 0);
        objectAnimatorRot4.setDuration(ROTATION_DURING_TIME);

        objectAnimatorTransY2 = ObjectAnimator.ofFloat(mRobotAnimView, "translationY", animHalfHeight,
                -animHalfHeight);
        objectAnimatorTransY2.setDuration(HEIGHT_DURING_TIME);
        objectAnimatorTransY2.setInterpolator(new AccelerateDecelerateInterpolator());

        // top right

        objectAnimatorRot5 = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", 0, 90.0f);
        // Repeats the first two lanes shifted one step right, so the pass ends at 2 × step, which
        // is set3's first X value.
        objectAnimatorRot5.setDuration(ROTATION_DURING_TIME);

        objectAnimatorTransX3 = ObjectAnimator.ofFloat(mRobotAnimView, "translationX",
                0, mSpace + mSplitWidth);
        objectAnimatorTransX3.setDuration(WIDTH_DURING_TIME);
        objectAnimatorTransX3.setInterpolator(new AccelerateDecelerateInterpolator());

        objectAnimatorRot6 = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", 90, 180);
        objectAnimatorRot6.setDuration(ROTATION_DURING_TIME);

        objectAnimatorTransY3 = ObjectAnimator.ofFloat(mRobotAnimView, "translationY", -animHalfHeight,
                animHalfHeight);
        objectAnimatorTransY3.setDuration(HEIGHT_DURING_TIME);
        objectAnimatorTransY3.setInterpolator(new AccelerateDecelerateInterpolator());

        objectAnimatorRot7 = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", 180, 90);
        objectAnimatorRot7.setDuration(ROTATION_DURING_TIME);

        objectAnimatorTransX4 = ObjectAnimator.ofFloat(mRobotAnimView, "translationX",
                mSpace + mSplitWidth, 2*(mSpace + mSplitWidth));
        objectAnimatorTransX4.setDuration(WIDTH_DURING_TIME);
        objectAnimatorTransX4.setInterpolator(new AccelerateDecelerateInterpolator());

        objectAnimatorRot8 = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", 90, 0);
        objectAnimatorRot8.setDuration(ROTATION_DURING_TIME);

        objectAnimatorTransY4 = ObjectAnimator.ofFloat(mRobotAnimView, "translationY",
                animHalfHeight, -animHalfHeight);
        objectAnimatorTransY4.setDuration(HEIGHT_DURING_TIME);
        objectAnimatorTransY4.setInterpolator(new AccelerateDecelerateInterpolator());

        // The set2 to set3 link is attached here and again by doAnimation after stopAnimation
        // removed it.
        mAnimationSet2 = new AnimatorSet();
        // Sixteen animators play one after another: 8 turns, 4 slides and 4 sweeps, 23.2 s per
        // pass.
        mAnimationSet2.playSequentially(objectAnimatorRot1, objectAnimatorTransX1,
                objectAnimatorRot2, objectAnimatorTransY1,
                objectAnimatorRot3, objectAnimatorTransX2,
                objectAnimatorRot4, objectAnimatorTransY2,
                objectAnimatorRot5, objectAnimatorTransX3, objectAnimatorRot6, objectAnimatorTransY3,
                objectAnimatorRot7, objectAnimatorTransX4, objectAnimatorRot8, objectAnimatorTransY4);
        mAnimationSet2.addListener(mAnimSet2Adapter);
    }

    /**
     * Mirrors set2 from right to left. Turns go negative, and the lanes are step, 0, -step and
     * finally -animHalfWidth. It ends at set2's start pose, so the two sets can start each other
     * without a jump.
     */
    private void generateAnimationSet3() {
        ObjectAnimator objectAnimatorRot1;
        ObjectAnimator objectAnimatorTransX1;
        ObjectAnimator objectAnimatorRot2;
        ObjectAnimator objectAnimatorTransY1;

        // return
        ObjectAnimator objectAnimatorRot3;
        ObjectAnimator objectAnimatorTransX2;
        ObjectAnimator objectAnimatorRot4;
        ObjectAnimator objectAnimatorTransY2;

        ObjectAnimator objectAnimatorRot5;
        ObjectAnimator objectAnimatorTransX3;
        ObjectAnimator objectAnimatorRot6;
        ObjectAnimator objectAnimatorTransY3;
        // return
        ObjectAnimator objectAnimatorRot7;
        ObjectAnimator objectAnimatorTransX4;
        ObjectAnimator objectAnimatorRot8;
        ObjectAnimator objectAnimatorTransY4;

        objectAnimatorRot1 = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", 0, -90.0f);
        objectAnimatorRot1.setDuration(ROTATION_DURING_TIME);

        // Starts at 2 × step, where set2 left the robot.
        objectAnimatorTransX1 = ObjectAnimator.ofFloat(mRobotAnimView, "translationX",
                2* (mSpace + mSplitWidth), mSpace + mSplitWidth);
        objectAnimatorTransX1.setDuration(WIDTH_DURING_TIME);
        objectAnimatorTransX1.setInterpolator(new AccelerateDecelerateInterpolator());

        objectAnimatorRot2 = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", -90, -180);
        objectAnimatorRot2.setDuration(ROTATION_DURING_TIME);

        objectAnimatorTransY1 = ObjectAnimator.ofFloat(mRobotAnimView, "translationY",
                -animHalfHeight, animHalfHeight);
        objectAnimatorTransY1.setDuration(HEIGHT_DURING_TIME);
        objectAnimatorTransY1.setInterpolator(new AccelerateDecelerateInterpolator());

        // return
        objectAnimatorRot3 = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", -180, -90);
        objectAnimatorRot3.setDuration(ROTATION_DURING_TIME);

        objectAnimatorTransX2 = ObjectAnimator.ofFloat(mRobotAnimView, "translationX",
                mSpace + mSplitWidth, 0);
        objectAnimatorTransX2.setDuration(WIDTH_DURING_TIME);
        objectAnimatorTransX2.setInterpolator(new AccelerateDecelerateInterpolator());

        objectAnimatorRot4 = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", -90, 0);
        objectAnimatorRot4.setDuration(ROTATION_DURING_TIME);

        objectAnimatorTransY2 = ObjectAnimator.ofFloat(mRobotAnimView, "translationY", animHalfHeight,
                -animHalfHeight);
        objectAnimatorTransY2.setDuration(HEIGHT_DURING_TIME);
        objectAnimatorTransY2.setInterpolator(new AccelerateDecelerateInterpolator());

        objectAnimatorRot5 = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", 0, -90.0f);
        objectAnimatorRot5.setDuration(ROTATION_DURING_TIME);

        objectAnimatorTransX3 = ObjectAnimator.ofFloat(mRobotAnimView, "translationX",
                0, -(mSpace + mSplitWidth));
        objectAnimatorTransX3.setDuration(WIDTH_DURING_TIME);
        objectAnimatorTransX3.setInterpolator(new AccelerateDecelerateInterpolator());

        objectAnimatorRot6 = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", -90, -180);
        objectAnimatorRot6.setDuration(ROTATION_DURING_TIME);

        objectAnimatorTransY3 = ObjectAnimator.ofFloat(mRobotAnimView, "translationY", -animHalfHeight, animHalfHeight);
        objectAnimatorTransY3.setDuration(HEIGHT_DURING_TIME);
        objectAnimatorTransY3.setInterpolator(new AccelerateDecelerateInterpolator());

        // return
        objectAnimatorRot7 = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", -180, -90);
        objectAnimatorRot7.setDuration(ROTATION_DURING_TIME);

        // Ends at -animHalfWidth, not -2 × step, to match set2's first value. Example: a 1000 px
        // frame gives 409.5 against 409.1, because the robot width is truncated.
        objectAnimatorTransX4 = ObjectAnimator.ofFloat(mRobotAnimView, "translationX", -(mSpace + mSplitWidth),
                -animHalfWidth);
        objectAnimatorTransX4.setDuration(WIDTH_DURING_TIME);
        objectAnimatorTransX4.setInterpolator(new AccelerateDecelerateInterpolator());

        objectAnimatorRot8 = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", -90, 0);
        objectAnimatorRot8.setDuration(ROTATION_DURING_TIME);

        objectAnimatorTransY4 = ObjectAnimator.ofFloat(mRobotAnimView, "translationY", animHalfHeight, -animHalfHeight);
        objectAnimatorTransY4.setDuration(HEIGHT_DURING_TIME);
        objectAnimatorTransY4.setInterpolator(new AccelerateDecelerateInterpolator());

        mAnimationSet3 = new AnimatorSet();
        mAnimationSet3.playSequentially(objectAnimatorRot1, objectAnimatorTransX1,
                objectAnimatorRot2, objectAnimatorTransY1,
                objectAnimatorRot3, objectAnimatorTransX2,
                objectAnimatorRot4, objectAnimatorTransY2,
                objectAnimatorRot5, objectAnimatorTransX3, objectAnimatorRot6, objectAnimatorTransY3,
                objectAnimatorRot7, objectAnimatorTransX4, objectAnimatorRot8, objectAnimatorTransY4);

        mAnimationSet3.addListener(mAnimSet3Adapter);
    }

    /**
     * Needs sets from a changed layout; before that mAnimationSet1 is null and addListener would
     * throw. Set1 starts in the ripple's end callback, not here, so the ripple plays first.
     */
    public void doAnimation() {
        //先将起始位置矫正
        moveStartPos();
        // Set1, set2 and set3 already got their listener in the generate methods, so after this call
        // they can hold it twice. The isRunning checks in the adapters keep the second call from
        // starting the next set again.
        mAnimationSet1.addListener(mAnimSet1Adapter);
        mAnimationSet2.addListener(mAnimSet2Adapter);
        mAnimationSet3.addListener(mAnimSet3Adapter);

        LogUtil.i("AutoView", "mRippleLayout.getmRippleRadius() = " + mRippleLayout.getmRippleRadius());
        // The callback reads the field when it fires, so if a layout change rebuilt the sets
        // meanwhile, the new set1 is the one started.
        mRippleLayout.startRippleAnimation(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation1) {
                LogUtil.i("AutoView", " onAnimationEnd");
                LogUtil.i("AutoView", "mAnimationSet  = " + mAnimationSet1 + ",mAnimationSet.isRunning()"
                        + mAnimationSet1.isRunning());
                // Keeps a repeated end callback from restarting set1 while it plays.
                if ((mAnimationSet1 != null) && (!mAnimationSet1.isRunning())) {
                    mAnimationSet1.start();
                    LogUtil.i("AutoView", "mAnimationSet.start()");
                }
            }
        });
    }

    /**
     * Listeners are removed before end() because end() reports onAnimationEnd, which would let the
     * adapters start the next set. The null checks cover a call before the first changed layout.
     */
    public void stopAnimation(){
        mRobotAnimView.clearAnimation();
        mRippleLayout.stopRippleAnimation();

        if (mAnimationSet1 != null) {
            mAnimationSet1.removeAllListeners();
            mAnimationSet1.end();
            mAnimationSet1.cancel();
        }
        if (mAnimationSet2 != null){
            mAnimationSet2.removeAllListeners();
            mAnimationSet2.end();
            mAnimationSet2.cancel();
        }
        if (mAnimationSet3 != null){
            mAnimationSet3.removeAllListeners();
            mAnimationSet3.end();
            mAnimationSet3.cancel();
        }
    }

    /**
     * Stops the ripple and set1 only, in the same listener-first order, so set1's end does not
     * start set2. Set2, set3 and their listeners are left as they are.
     */
    public void endAnimation(){
        mRobotAnimView.clearAnimation();
        mRippleLayout.stopRippleAnimation();

        if (mAnimationSet1 != null) {
            mAnimationSet1.removeAllListeners();
            mAnimationSet1.end();
            mAnimationSet1.cancel();
        }
    }

    /**
     * Returns translation and rotation to 0 over 5 ms, so set1, whose animators start from fixed
     * values, begins from the rest pose wherever a stopped run left the robot. The three animators
     * are started one by one and run together.
     */
    private void moveStartPos() {
        ObjectAnimator objectAnimatorTransX;
        ObjectAnimator objectAnimatorTransY;
        ObjectAnimator objectAnimatorRot;

        // The start value is read at this moment, so the move begins from the current pose.
        objectAnimatorTransX = ObjectAnimator.ofFloat(mRobotAnimView, "translationX",
                mRobotAnimView.getTranslationX(), 0);
        objectAnimatorTransX.setDuration(5);
        objectAnimatorTransX.start();

        objectAnimatorTransY = ObjectAnimator.ofFloat(mRobotAnimView, "translationY",
                mRobotAnimView.getTranslationY(), 0);
        objectAnimatorTransY.setDuration(5);
        objectAnimatorTransY.start();

        objectAnimatorRot = ObjectAnimator.ofFloat(mRobotAnimView, "rotation",
                mRobotAnimView.getRotation(), 0);
        objectAnimatorRot.setDuration(5);
        objectAnimatorRot.start();
    }

    /**
     * Set1's end hands over to set2 only if set2 is idle.
     */
    private AnimatorListenerAdapter mAnimSet1Adapter = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            if ((mAnimationSet2 != null) && (!mAnimationSet2.isRunning())) {
                mAnimationSet2.start();
            }
        }
    };

    /**
     * Together with the set3 adapter this forms an endless set2, set3, set2 loop that goes on
     * until stopAnimation removes the listeners.
     */
    private AnimatorListenerAdapter mAnimSet2Adapter = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            if ((mAnimationSet3 != null) && (!mAnimationSet3.isRunning())) {
                mAnimationSet3.start();
            }
        }
    };

    /**
     * Set3 ends where set2 starts, so restarting set2 continues the path without a jump.
     */
    private AnimatorListenerAdapter mAnimSet3Adapter = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            if ((mAnimationSet2 != null) && (!mAnimationSet2.isRunning())) {
                mAnimationSet2.start();
            }
        }
    };
}
