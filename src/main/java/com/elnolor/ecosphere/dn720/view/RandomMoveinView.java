/*
 * Shows a robot figure that rises into place, spins once, then starts its LED animation. Each
 * changed layout resizes the robot from the frame width and rebuilds the animators, so doAnimation
 * does nothing before the first one. The move and the 360° spin run in turn inside a set whose end
 * listener starts the robot view's LED animation; endAnimation drops that listener.
 */
package com.elnolor.ecosphere.dn720.view;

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
    private static final String TAG = RandomMoveinView.class.getSimpleName();

    private RandomView mRobotAnimView;
    private FrameLayout mRobotFl;

    private int mWidth, mHeight;
    private float mRobotWidth;

    private float mSpace;

    private float mSplitWidth;

    private float mRobtFlWidth;

    private ObjectAnimator mAnimToRight;

    private ObjectAnimator rotateAnim;

    private AnimatorSet translateAnimSet;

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
        LayoutInflater.from(context).inflate(R.layout.animate_robot_movein, this, true);
        initView();
    }

    private void initView() {
        mRobotAnimView = (RandomView) findViewById(R.id.robot_animview);
        mRobotFl = (FrameLayout) findViewById(R.id.fl_robot);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if(changed){
            mWidth = getWidth();
            mHeight = getHeight();
            // This child width is replaced in adjustRobotView by the computed size before
            // generateAnim reads it.
            mRobotWidth = mRobotAnimView.getWidth();
            mRobtFlWidth = mRobotFl.getWidth();
            LogUtil.i(TAG, "onLayout=");
            adjustRobotView();
            generateAnim();
        }
    }

    private void adjustRobotView() {
        // The robot is the frame width divided by 5.5, e.g. a 550 px frame gives 100 px, and
        // mSpace becomes 12.5 px.
        mSplitWidth = mRobtFlWidth/5.5f;
        mRobotWidth = mSplitWidth;
        mSpace = mRobotWidth*0.125f;

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)mRobotAnimView.getLayoutParams();
        params.width = (int)mSplitWidth;
        params.height = (int)mSplitWidth;
        // Anchoring at bottom centre makes the translationY values in generateAnim offsets from
        // that resting spot.
        params.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;

        mRobotAnimView.setLayoutParams(params);
        LogUtil.i(TAG, "mSplitWidth = "+mSplitWidth);
    }

    private void generateAnim(){

        rotateAnim = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", 0f,360f);
        rotateAnim.setDuration(2500);

        // Runs from two robot widths below the resting spot to minus half the view height plus
        // half a robot; with height 800 and robot 100 that is 200 to -350. mHeight/2 is integer
        // division, so a height of 801 gives -400 before the float term is added.
        mAnimToRight = ObjectAnimator.ofFloat(mRobotAnimView,"translationY",2*mRobotWidth,
                -mHeight/2+mRobotWidth/2f);

        mAnimToRight.setDuration(2500);
        mAnimToRight.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The robot is made visible only once the move begins.
                mRobotAnimView.setVisibility(View.VISIBLE);
            }
        });

        mAnimToRight.setInterpolator(new LinearInterpolator());

        translateAnimSet = new AnimatorSet();
        // Move and spin take 2500 ms each and run in turn, so the set ends after 5 s, when the
        // spin finishes.
        translateAnimSet.playSequentially(mAnimToRight, rotateAnim);

        translateAnimSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mRobotAnimView.start(new AnimatorListenerAdapter(){
                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }
                });
            }
        });
    }

    public void doAnimation(){
        // Null before the first changed layout; a running set is not restarted.
        if(translateAnimSet!=null&&!translateAnimSet.isRunning())
            translateAnimSet.start();
    }

    public boolean isRunning() {
        // True while either the move-and-spin set or the LED animation is active.
        return (translateAnimSet!=null&&translateAnimSet.isRunning())||mRobotAnimView.isRunning();
    }

    public void stopAnimation(){
        if(translateAnimSet!=null) {
            // cancel() still calls onAnimationEnd, which starts the LED animation. The stop()
            // below halts it again. The listeners stay for a later doAnimation.
            translateAnimSet.cancel();
            translateAnimSet.end();
        }
        mRobotAnimView.stop();
    }

    public void endAnimation(){
        if(translateAnimSet!=null) {
            // If the set is running, cancelling with the listener still attached starts the LED
            // animation, which this method does not stop; after the removal, later doAnimation
            // calls no longer start it.
            translateAnimSet.cancel();
            translateAnimSet.end();
            translateAnimSet.removeAllListeners();
        }
    }


}
