/*
 * Brings the robot into view from below. After each changed layout it sizes the robot to one slot
 * of the frame width, anchors it at the bottom centre and builds a set that slides it up and then
 * spins it once. When that set ends it calls the robot view's own start. doAnimation starts the
 * set only when it is idle, rebuilding it first if stopAnimation or endAnimation stripped its
 * listeners, and isRunning reports either stage.
 */
package com.elnolor.ecosphere.dg726.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.util.LogUtil;

public class RandomMoveinView extends RelativeLayout {

    private static final String TAG = "RandomMoveinView";
    private RandomView mRobotAnimView;

    private float mRobotWidth;

    private int mHeight;

    private float mSplitWidth;

    private float mSpace;

    private FrameLayout mRobotFl;

    private float mRobtFlWidth;

    private AnimatorSet translateAnimSet;

    private ObjectAnimator rotateAnim;

    private ObjectAnimator mAnimToRight;
    private int mWidth;

    public RandomMoveinView(Context context) {
        this(context, null);
    }

    public RandomMoveinView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RandomMoveinView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.animate_robot_movein_dg726, this, true);
        initView();
    }

    private void initView() {
        mRobotAnimView = (RandomView) findViewById(R.id.robot_animview);
        mRobotFl = (FrameLayout) findViewById(R.id.fl_robot);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            mWidth = getWidth();
            mHeight = getHeight();
            // Overwritten in adjustRobotView by the slot width, which is the value generateAnim
            // uses.
            mRobotWidth = mRobotAnimView.getWidth();
            mRobtFlWidth = mRobotFl.getWidth();
            LogUtil.i(TAG, "onLayout=");
            adjustRobotView();
            generateAnim();
        }
    }

    private void adjustRobotView() {
        // Same slot maths as RandomFreeView: a 550 px frame gives a 100 px square robot.
        mSplitWidth = mRobtFlWidth / RandomFreeView.SUM;
        mRobotWidth = mSplitWidth;
        mSpace = mSplitWidth * RandomFreeView.SPACE_SUM;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mRobotAnimView.getLayoutParams();
        lp.width = (int) mSplitWidth;
        lp.height = (int) mSplitWidth;
        lp.gravity = Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
        mRobotAnimView.setLayoutParams(lp);
        LogUtil.i(TAG, "mSplitWidth = " + mSplitWidth);
    }

    /**
     * The slide runs linearly for 2500 ms from two robot widths below the anchor up to -(mHeight /
     * 2 - mRobotWidth / 2); with mHeight 800 and a 100 px robot that is 200 to -350, then the spin
     * takes another 2500 ms.
     */
    private void generateAnim() {
        rotateAnim = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", 0, 360).setDuration(2500);

        mAnimToRight = ObjectAnimator.ofFloat(mRobotAnimView, "translationY", mRobotWidth * 2,
                -(mHeight / 2 - mRobotWidth / 2f)).setDuration(2500);
        // Shows the robot only as the slide starts, so it appears already moving below its anchor.
        mAnimToRight.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mRobotAnimView.setVisibility(View.VISIBLE);
            }
        });
        mAnimToRight.setInterpolator(new LinearInterpolator());
        translateAnimSet = new AnimatorSet();
        translateAnimSet.playSequentially(mAnimToRight, rotateAnim);
        translateAnimSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Hands off to the robot's own animation once slide and spin are done; its end
                // callback does nothing.
                mRobotAnimView.start(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }
                });
            }
        });
    }

    public void doAnimation() {
        if (translateAnimSet != null && !translateAnimSet.isRunning()) {
            // removeAllListeners leaves getListeners() null, which marks a stopped set; before the
            // first layout the set is null and nothing starts.
            if (translateAnimSet.getListeners() == null) {
                generateAnim();
            }
            translateAnimSet.start();
        }
    }

    public boolean isRunning() {
        // && binds tighter than ||, so this is true when the set runs or, independently, when the
        // robot's own animation runs.
        return translateAnimSet != null && translateAnimSet.isRunning() || mRobotAnimView.isRunning();
    }

    public void stopAnimation() {
        if (translateAnimSet != null) {
            translateAnimSet.cancel();
            translateAnimSet.end();
            // Listeners are removed here. doAnimation builds the set again with its end hook.
            translateAnimSet.removeAllListeners();
        }
        mRobotAnimView.stop();
    }

    /**
     * Unlike stopAnimation, leaves the robot view's own animation untouched.
     */
    public void endAnimation() {
        if (translateAnimSet != null) {
            translateAnimSet.cancel();
            translateAnimSet.end();
            translateAnimSet.removeAllListeners();
        }
    }
}
