/*
 * Shows the robot figure in place with only its LED animation. A changed layout sizes the robot
 * from the frame width; doAnimation starts the robot view's LED animation with a listener that
 * only logs, and stopAnimation and endAnimation both stop it the same way.
 */
package com.elnolor.ecosphere.dn720.view;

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
    private static final String TAG = RandomStandbyView.class.getSimpleName();

    private RandomView mRobotAnimView;
    private FrameLayout mRobotFl;

    private int mWidth;

    private float mRobotWidth;

    private float mSpace;

    private float mSplitWidth;

    private float mRobtFlWidth;

    private float mRobtFlHeight;

    private float mMoveRight;


    public RandomStandbyView(Context context) {
        this(context, null);
    }

    public RandomStandbyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RandomStandbyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.animate_robot_standby, this, true);
        initView();
    }

    private void initView() {
        mRobotAnimView = (RandomView) findViewById(R.id.robot_animview);
        mRobotFl = (FrameLayout) findViewById(R.id.fl_robot);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if(changed){
            mRobtFlWidth = mRobotFl.getWidth();
            // Resizing runs only when the bounds changed; a 550 px frame yields a 100 px square
            // robot and mSpace of 12.5 px.
            adjustRobotView();
        }
    }

    private void adjustRobotView() {
        mSplitWidth = mRobtFlWidth/5.5f;
        mRobotWidth = mSplitWidth;
        mSpace = mRobotWidth*0.125f;

        ViewGroup.LayoutParams params = mRobotAnimView.getLayoutParams();
        params.width = (int)mSplitWidth;
        params.height = (int)mSplitWidth;
        // Both sides use the same truncated int, so the robot stays square.
        mRobotAnimView.setLayoutParams(params);
        LogUtil.i(TAG, "mSplitWidth = "+mSplitWidth);
    }


    public void doAnimation(){
        // Each call hands the robot view a new listener whose callbacks only write log lines.
        mRobotAnimView.start(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                LogUtil.i(TAG, " translateAnimSet  startRipple");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtil.i(TAG, " translateAnimSet  startRipple");
            }
        });
    }

    public void stopAnimation() {
        mRobotAnimView.stop();
    }

    /**
     * Same call as stopAnimation; this view keeps no other animation state to release.
     */
    public void endAnimation() {
        mRobotAnimView.stop();
    }
}
