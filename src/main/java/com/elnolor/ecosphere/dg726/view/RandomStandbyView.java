/*
 * Sizes a RandomView robot icon to its frame after layout and forwards start and stop calls to it.
 * onLayout reads the frame width on each changed pass, and adjustRobotView makes the icon a square
 * one 5.5th of that width. doAnimation starts the icon's LED animation with a listener that only
 * logs. stopAnimation and endAnimation both stop it the same way.
 */
package com.elnolor.ecosphere.dg726.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.util.LogUtil;

public class RandomStandbyView extends RelativeLayout {

    private final static String TAG = "RandomStandbyView" ;

    private FrameLayout mRobotFl ;

    private RandomView mRobotAnimView ;

    private float mSplitWidth ;

    //第一个图标的宽度
    private float mRobotWidth ;

    //间距
    private float mSpace ;

    private float mRobtFlWidth ;

    private float mRobtFlHeight ;

    private float mMoveRight ;

    private int mWidth;

    public RandomStandbyView(Context context) {
        this(context, null);
    }

    public RandomStandbyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RandomStandbyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.animate_robot_standby_dg726, this, true);
        initView() ;
    }
    private void initView() {
        mRobotAnimView = (RandomView) findViewById(R.id.robot_animview);
        mRobotFl=(FrameLayout) findViewById(R.id.fl_robot) ;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        //在此时可以获得view(robotFl)测量后的宽高
        if (changed) {
            mRobtFlWidth = mRobotFl.getWidth();
            adjustRobotView() ;
        }
    }

    private void adjustRobotView() {
        // For example, a 440 px frame gives an 80 px square icon and a 10 px space. The int casts
        // drop any fractions.
        mSplitWidth = mRobtFlWidth / 5.5f  ;
        mRobotWidth = mSplitWidth ;
        mSpace = mRobotWidth * 0.125f ;

        ViewGroup.LayoutParams layoutParams = mRobotAnimView.getLayoutParams() ;
        layoutParams.width = (int) mSplitWidth ;
        layoutParams.height = (int) mSplitWidth ;
        // setLayoutParams requests a new layout, so the icon takes its new size on the next pass.
        mRobotAnimView.setLayoutParams(layoutParams);

        LogUtil.i(TAG, "mSplitWidth = " + mSplitWidth) ;
    }

    public void doAnimation(){
        // The listener is passed through to RandomLedView.start, so its callbacks follow that
        // animation. Both callbacks only write log lines.
        mRobotAnimView.start(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                LogUtil.i(TAG, " translateAnimSet  startRipple") ;
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtil.i(TAG, " translateAnimSet  startRipple") ;
            }
        });
    }


    /**
     * Same effect as endAnimation: both stop the LED animation.
     */
    public void stopAnimation() {
        mRobotAnimView.stop();
    }

    public void endAnimation(){
        mRobotAnimView.stop();
    }

}
