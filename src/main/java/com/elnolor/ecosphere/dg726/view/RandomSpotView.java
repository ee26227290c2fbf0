/*
 * Lays out a robot icon inside a frame and moves the randomlayout child along a widening spiral
 * while it rotates, then around a repeating circle. Sizes come from the first layout pass whose
 * bounds changed: onLayout reads the frame and view sizes, adjustRobotView sizes the robot icon,
 * and generateAnim builds two animator sets from ViewPath points that ViewPathEvaluator
 * interpolates. doAnimation starts the 7.5 s spiral, and its end listener starts the 2.5 s circle,
 * which repeats until stopAnimation. Both sets are fields shared by these methods, so doAnimation
 * does nothing until a layout pass has built them.
 */
package com.elnolor.ecosphere.dg726.view;

import com.elnolor.ecosphere.dn720.view.ViewPath;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.util.LogUtil;

public class RandomSpotView extends RelativeLayout {

    private final static String TAG = "RandomSpotView" ;

    private FrameLayout mRobotFl ;

    private RandomView mRobotAnimView ;

    // repeating circle, started once the spiral has finished
    private AnimatorSet mAnimatorCircleSet ;

    // spiral path outwards together with rotation
    private AnimatorSet mAnimatorSet ;

    private float mWdith;
    private float mHeight;

    private float mSplitWidth ;

    //第一个图标的宽度
    private float mRobotWidth ;

    //间距
    private float mSpace ;


    private float mRobtFlWidth ;

    private float mRobtFlHeight ;

    private Context mContext ;

    private float splitWidth ;

    private RandomSpotLayout randomlayout;
    // angle with 90° will contribute to a perfect circle
    private static final float CIRCULAR_SCALE = 0.5522848F;
    /**
     * Half of splitWidth. The spiral's radii are whole multiples of it, from r to 6r.
     */
    private float radiu1 ;
    /**
     * Bezier control offset for a quarter arc of radius radiu1. Larger arcs scale it by the same
     * multiple as their radius.
     */
    private float radiu1Delta1 ;

    /**
     * Duration in milliseconds of the spiral and of its three turns.
     */
    private int suDu_7500 = 7500 ;
    /**
     * Duration in milliseconds of one lap of the repeating circle and of one turn.
     */
    private int suDu_2500 = 2500 ;

    public RandomSpotView(Context context) {
        this(context, null);
    }

    public RandomSpotView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RandomSpotView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mContext = context ;
        LayoutInflater.from(context).inflate(R.layout.animate_robot_randomspotview_dg726, this, true);
        // In edit mode (the layout preview) the method stops after inflation, so the child fields
        // stay null there.
        if (isInEditMode()) return;
        initView();
    }

    private void initView() {
        mRobotAnimView = (RandomView) findViewById(R.id.robot_animview);
        randomlayout = (RandomSpotLayout) findViewById(R.id.randomlayout);
        mRobotFl=(FrameLayout) findViewById(R.id.fl_robot);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Sizes are read and the animators rebuilt only when the bounds change, so repeated passes
        // at the same size keep the current animators.
        if(changed) {
            mRobtFlWidth = mRobotFl.getWidth() ;
            mRobtFlHeight = mRobotFl.getHeight() ;

            mWdith = getWidth() ;
            mHeight = getHeight() ;

            adjustRobotView() ;

            generateAnim() ;
        }
    }

    private void adjustRobotView() {
        // The frame width is split into 5.5 parts. For example, a 550 px frame gives 100 px, with
        // a 12.5 px space.
        mSplitWidth = mRobtFlWidth / 5.5f  ;
        mRobotWidth = mSplitWidth ;
        mSpace = mRobotWidth * 0.125f ;

        ViewGroup.LayoutParams layoutParams = mRobotAnimView.getLayoutParams() ;
        layoutParams.width = (int) mSplitWidth ;
        layoutParams.height = (int) mSplitWidth ;
        mRobotAnimView.setLayoutParams(layoutParams);
        //这里要获取通过重置layoutParam后的width
        mRobotWidth = mRobotAnimView.getWidth() ;

        LogUtil.i(TAG, "mSplitWidth = " + mSplitWidth) ;
    }


    private void generateAnim(){
        // Worked example: a 720 px wide view gives splitWidth 60, radiu1 30 and radiu1Delta1 about
        // 16.57.
        splitWidth=mWdith/12f;
        radiu1 = splitWidth / 2;
        radiu1Delta1 = radiu1 * CIRCULAR_SCALE;
        ViewPath path = generateViewPath() ;

        // ObjectAnimator drives "fabLoc" through a setFabLoc method on randomlayout, passing each
        // point that ViewPathEvaluator computes between two adjacent path points.
        ObjectAnimator lnIntoObjectAnimator = ObjectAnimator.ofObject(randomlayout,
                "fabLoc", new ViewPathEvaluator(), path.getPoints().toArray());
        lnIntoObjectAnimator.setDuration(suDu_7500) ;
        lnIntoObjectAnimator.setInterpolator(new LinearInterpolator());

        // -1080 degrees is three full counter-clockwise turns over the 7.5 s spiral.
        final ObjectAnimator rotationFab1 = ObjectAnimator.ofFloat(randomlayout, "rotation",
                new float[] { randomlayout.getRotation(), -1080.0F});
        rotationFab1.setDuration(suDu_7500) ;
        rotationFab1.setInterpolator(new LinearInterpolator());

        ViewPath path3 = generateLastPath() ;
        // The circle starts at (-6r, 0), where the spiral ends, so switching from spiral to circle
        // causes no jump.
        ObjectAnimator lastPathAnim = ObjectAnimator.ofObject(randomlayout, "fabLoc", new ViewPathEvaluator(), path3.getPoints().toArray());
        lastPathAnim.setDuration(suDu_2500) ;
        lastPathAnim.setRepeatCount(ValueAnimator.INFINITE);
        lastPathAnim.setRepeatMode(ValueAnimator.RESTART);
        lastPathAnim.setInterpolator(new LinearInterpolator());

        // One full turn per 2.5 s lap, repeating along with the circle path. The start angle is
        // read now, when the sets are built.
        final ObjectAnimator rotationFab2 =
                ObjectAnimator.ofFloat(randomlayout, "rotation",
                        new float[] { randomlayout.getRotation(), randomlayout.getRotation() + -360.0F});
        rotationFab2.setDuration(suDu_2500) ;
        rotationFab2.setRepeatCount(ValueAnimator.INFINITE);
        rotationFab2.setInterpolator(new LinearInterpolator());
        rotationFab2.setRepeatMode(ValueAnimator.RESTART);

        // On a relayout while the circle runs, the old set is cancelled and the new one, built for
        // the new size, is started in its place. The spiral set is replaced but not restarted.
        boolean circleRunning = mAnimatorCircleSet != null && mAnimatorCircleSet.isRunning();
        if (circleRunning) {
            mAnimatorCircleSet.cancel();
        }
        mAnimatorCircleSet = new AnimatorSet();
        mAnimatorCircleSet.playTogether(lastPathAnim,rotationFab2);
        if (circleRunning) {
            mAnimatorCircleSet.start();
        }

        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(lnIntoObjectAnimator, rotationFab1);
    }
    /**
     * Builds twelve quarter arcs from the origin with radii r, r, 2r, 2r, up to 6r, 6r. The
     * centres alternate between (r, 0) and (0, 0), so each half turn widens the spiral. With r =
     * 30 the spiral ends at (-180, 0).
     */
    private ViewPath generateViewPath(){
        ViewPath path = new ViewPath();
        path.moveTo(0,0);
        path.curveTo(0, radiu1Delta1, radiu1-radiu1Delta1, radiu1,
                radiu1, radiu1);
        path.curveTo(radiu1+radiu1Delta1, radiu1,
                2*radiu1, radiu1Delta1, 2*radiu1,0);
        path.curveTo(2*radiu1, -radiu1Delta1*2,
                radiu1Delta1*2, -radiu1*2, 0,-2*radiu1);
        path.curveTo(-radiu1Delta1*2, -radiu1*2,
                -radiu1*2, -radiu1Delta1*2, -2*radiu1,0);
        path.curveTo(-(3*radiu1-radiu1), 3*radiu1Delta1,
                -(3*radiu1Delta1-radiu1),3*radiu1,radiu1, 3*radiu1);
        path.curveTo(radiu1+3*radiu1Delta1, 3*radiu1,
                3*radiu1+radiu1,3*radiu1Delta1,3*radiu1+radiu1,0);
        path.curveTo(3*radiu1+radiu1, -radiu1Delta1*4,
                radiu1Delta1*4, -radiu1*4, 0,-radiu1*4);
        path.curveTo(-radiu1Delta1*4, -radiu1*4,
                -radiu1*4, -radiu1Delta1*4, -radiu1*4,0);
        path.curveTo(-(5*radiu1-radiu1), 5*radiu1Delta1,
                -(5*radiu1Delta1-radiu1),5*radiu1,radiu1, 5*radiu1);
        path.curveTo(radiu1+5*radiu1Delta1, 5*radiu1,
                5*radiu1+radiu1,5*radiu1Delta1,5*radiu1+radiu1,0);
        path.curveTo(5*radiu1+radiu1, -radiu1Delta1*6,
                radiu1Delta1*6, -radiu1*6, 0,-radiu1*6);
        path.curveTo(-radiu1Delta1*6, -radiu1*6,
                -radiu1*6, -radiu1Delta1*6, -radiu1*6,0);
        return path ;
    }

    /**
     * Four quarter arcs form a full circle of radius 6r around the origin, for example 180 px when
     * r is 30. The path starts and ends at (-6r, 0), so each repeat begins where the last lap
     * ended.
     */
    private ViewPath generateLastPath(){
        ViewPath path3 = new ViewPath();
        float bigR=radiu1*6;
        float bigDel=bigR*CIRCULAR_SCALE;
        path3.moveTo(-bigR,0);
        path3.curveTo(-bigR, bigDel, -bigDel, bigR,
                0, bigR);

        path3.curveTo(bigDel,bigR,bigR, bigDel,
                bigR,0);
        path3.curveTo(bigR, -bigDel,
                bigDel, -bigR, 0,-bigR);
        path3.curveTo(-bigDel, -bigR,
                -bigR, -bigDel, -bigR,0);
        return path3 ;
    }

    public void doAnimation(){
        // Before the first changed layout both sets are null, so this call does nothing.
        LogUtil.i(TAG, "doAnimation ") ;
        // A running spiral or circle is not restarted. The end listener starts the circle once the
        // spiral finishes.
        if (mAnimatorSet != null && !mAnimatorSet.isRunning() && !mAnimatorCircleSet.isRunning()) {
            // The listener is attached on each start because stopAnimation removes all listeners.
            mAnimatorSet.addListener(mAnimatorSetAdapter);
            mAnimatorSet.start();
        }
    }

    /**
     * Chains the circle after the spiral. It also fires if the spiral is ended or cancelled while
     * the listener is still attached.
     */
    private AnimatorListenerAdapter mAnimatorSetAdapter = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            mAnimatorCircleSet.start();
        }
    };

    public void stopAnimation() {
        if (mAnimatorSet != null) {
            // Listeners are removed before end() so that the spiral's end callback cannot start
            // the circle again.
            mAnimatorSet.removeAllListeners();
            mAnimatorSet.end();
            mAnimatorSet.cancel();
        }
        if (mAnimatorCircleSet != null) {
            mAnimatorCircleSet.removeAllListeners();
            mAnimatorCircleSet.end();
            mAnimatorCircleSet.cancel();
        }
        // clearAnimation clears view-system animations on the robot icon. These are separate from
        // the property animators stopped above.
        mRobotAnimView.clearAnimation();
    }

}
