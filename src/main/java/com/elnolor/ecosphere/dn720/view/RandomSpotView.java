/*
 * Moves a robot layout along a widening spiral while it spins, then loops it forever round the
 * spiral's outer circle. Each changed layout stops any running animation, resizes the robot,
 * rebuilds both animator sets from the new width and restarts if one was running. A listener added
 * in doAnimation starts the looping set when the 7.5 s spiral set ends; stopAnimation removes it
 * first so stopping does not start the loop.
 */
package com.elnolor.ecosphere.dn720.view;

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
    private static final String TAG = RandomSpotView.class.getSimpleName();
    /**
     * Well-known factor for a quarter circle of radius r as a cubic Bézier: each control point
     * sits r times this along the tangent at its end point.
     */
    private static final float CIRCULAR_SCALE = 0.5522848f;

    private RandomView mRobotAnimView;
    private FrameLayout mRobotFl;

    private float mWdith , mHeight;
    private static final long DURING_TIME = 800;

    private float mRobotWidth;

    private float mSpace;

    private float mSplitWidth;

    private float mRobtFlWidth;
    private float mRobtFlHeight;

    private AnimatorSet mAnimatorSet;

    private AnimatorSet mAnimatorCircleSet;

    private ObjectAnimator animRotate;

    /**
     * splitWidth is a twelfth of the view width and radiu1 half of that; a 1200 px view gives
     * radiu1 50 px and radiu1Delta1 about 27.6 px.
     */
    private float splitWidth,radiu1,radiu1Delta1;

    private RandomSpotLayout randomlayout;

    /**
     * Chains the looping circle set after the spiral set ends.
     */
    private AnimatorListenerAdapter mAnimatorSetAdapter = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            mAnimatorCircleSet.start();
        }
    };

    public RandomSpotView(Context context) {
        this(context, null);
    }

    public RandomSpotView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RandomSpotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private Context mContext;
    private void init(Context context, AttributeSet attrs) {
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.animate_robot_randomspotview, this, true);
        // In the layout editor preview only the layout is inflated; the child fields stay null.
        if(isInEditMode()) return;
        initView();
    }

    private void initView() {
        mRobotAnimView = (RandomView) findViewById(R.id.robot_animview);
        randomlayout = (RandomSpotLayout) findViewById(R.id.randomlayout);
        mRobotFl = (FrameLayout) findViewById(R.id.fl_robot);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if(changed){
            mRobtFlWidth = mRobotFl.getWidth();
            mRobtFlHeight = mRobotFl.getHeight();
            mWdith = getWidth();
            mHeight = getHeight();

            // Read before stopAnimation ends the sets, so a size change during playback restarts
            // the spiral with paths built for the new width. mAnimatorCircleSet is set whenever
            // mAnimatorSet is, since generateAnim creates both.
            boolean wasRunning = mAnimatorSet!=null
                    && (mAnimatorSet.isRunning() || mAnimatorCircleSet.isRunning());
            stopAnimation();
            adjustRobotView();
            generateAnim();
            if(wasRunning) doAnimation();
        }
    }

    private void adjustRobotView() {
        mSplitWidth = mRobtFlWidth/5.5f;
        mRobotWidth = mSplitWidth;
        mSpace = mRobotWidth*0.125f;

        ViewGroup.LayoutParams params = mRobotAnimView.getLayoutParams();
        params.width = (int)mSplitWidth;
        params.height = (int)mSplitWidth;
        mRobotAnimView.setLayoutParams(params);
        // setLayoutParams only requests a new layout, so this reads the width from the previous
        // pass, not mSplitWidth.
        mRobotWidth = mRobotAnimView.getWidth();
        LogUtil.i(TAG, "mSplitWidth = "+mSplitWidth);
    }

    private void generateAnim(){
        splitWidth = mWdith/12.0f;
        radiu1 = splitWidth/2;
        radiu1Delta1 = radiu1*CIRCULAR_SCALE;
        ViewPath path = generateViewPath();

        Object[] aniPointarray = new Object[path.getPoints().size()];
        aniPointarray = path.getPoints().toArray(aniPointarray);

        // Each value from ViewPathEvaluator goes to RandomSpotLayout.setFabLoc, moving the layout
        // by translation from its laid-out position.
        ObjectAnimator anim = ObjectAnimator.ofObject(
                randomlayout, "fabLoc", new ViewPathEvaluator(), aniPointarray);
        anim.setDuration(5*1500L);
        anim.setInterpolator(new LinearInterpolator());

        // Shares 7500 ms and a linear interpolator with the path, turning from the current
        // rotation to -1080°, three turns counter-clockwise from 0.
        animRotate = ObjectAnimator.ofFloat(randomlayout, "rotation", randomlayout.getRotation(), -1080);
        animRotate.setDuration(5*1500L);
        animRotate.setInterpolator(new LinearInterpolator());

        ViewPath path1 = generateLastPath();

        Object[] aniPointarray1 = new Object[path1.getPoints().size()];
        aniPointarray1 = path1.getPoints().toArray(aniPointarray1);

        ObjectAnimator anim1 = ObjectAnimator.ofObject(
                randomlayout, "fabLoc", new ViewPathEvaluator(), aniPointarray1);
        anim1.setDuration(2500);
        // Lap and 360° turn both last 2500 ms and restart together until stopAnimation ends them.
        anim1.setRepeatCount(ValueAnimator.INFINITE);
        anim1.setRepeatMode(ValueAnimator.RESTART);
        anim1.setInterpolator(new LinearInterpolator());

        ObjectAnimator animRotate1 = ObjectAnimator.ofFloat(randomlayout, "rotation", randomlayout.getRotation(), randomlayout.getRotation()-360);
        animRotate1.setDuration(2500);
        animRotate1.setRepeatCount(ValueAnimator.INFINITE);
        animRotate1.setInterpolator(new LinearInterpolator());
        animRotate1.setRepeatMode(ValueAnimator.RESTART);

        mAnimatorCircleSet = new AnimatorSet();
        mAnimatorCircleSet.playTogether(anim1, animRotate1);

        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(anim, animRotate);
    }

    private ViewPath generateViewPath(){
        ViewPath viewPath = new ViewPath();
        viewPath.moveTo(0, 0);
        // Alternating half circles with r = radiu1 and y growing downward: those below centred at
        // (r, 0) with radii r, 3r, 5r, those above centred at the origin with radii 2r, 4r, 6r.
        // Each starts where the last ended, from (0, 0) to (-6r, 0); r = 50 ends at (-300, 0).
        viewPath.curveTo(0, radiu1Delta1, radiu1-radiu1Delta1, radiu1 , radiu1, radiu1 );
        viewPath.curveTo( radiu1 +radiu1Delta1, radiu1, 2*radiu1 , radiu1Delta1, 2*radiu1 , 0);
        viewPath.curveTo( 2*radiu1 , -2*radiu1 * CIRCULAR_SCALE, 2*radiu1 * CIRCULAR_SCALE , -2*radiu1 , 0,-2*radiu1 );
        viewPath.curveTo( -2*radiu1 * CIRCULAR_SCALE , -2*radiu1 , -2*radiu1 , -2*radiu1 * CIRCULAR_SCALE , -2*radiu1 ,0);
        // Quarter circle centred at (r, 0) with radius 3r, from (-2r, 0) to (r, 3r); the -(3rk -
        // r) term offsets its control point from that off-origin centre.
        viewPath.curveTo(-2*radiu1, 3*radiu1*CIRCULAR_SCALE,
                -(3*radiu1*CIRCULAR_SCALE -radiu1) , 3*radiu1, radiu1, 3*radiu1);
        viewPath.curveTo( radiu1+3*radiu1*CIRCULAR_SCALE, 3*radiu1, 3*radiu1+radiu1,
                3*radiu1*CIRCULAR_SCALE, 3*radiu1+radiu1, 0);

        viewPath.curveTo(3*radiu1+radiu1, -4*radiu1*CIRCULAR_SCALE, 4*radiu1*CIRCULAR_SCALE,
                -4*radiu1, 0, -4*radiu1);
        viewPath.curveTo( -4*radiu1 * CIRCULAR_SCALE , -4*radiu1 , -4*radiu1 , -4*radiu1 * CIRCULAR_SCALE , -4*radiu1 ,0);

        viewPath.curveTo(-4*radiu1, 5*radiu1*CIRCULAR_SCALE,
                -(5*radiu1*CIRCULAR_SCALE-radiu1), 5*radiu1,
                radiu1, 5*radiu1);

        viewPath.curveTo( radiu1+5*radiu1*CIRCULAR_SCALE, 5*radiu1, 5*radiu1+radiu1,
                5*radiu1*CIRCULAR_SCALE, 5*radiu1+radiu1, 0);
        viewPath.curveTo(5*radiu1+radiu1, -6*radiu1*CIRCULAR_SCALE,
                6*radiu1*CIRCULAR_SCALE,
                -6*radiu1, 0, -6*radiu1);
        viewPath.curveTo( -6*radiu1 * CIRCULAR_SCALE , -6*radiu1 , -6*radiu1 , -6*radiu1 * CIRCULAR_SCALE , -6*radiu1 ,0);

        return viewPath;
    }

    private ViewPath generateLastPath(){
        ViewPath viewPath = new ViewPath();
        // Full circle of radius 6r about the origin, starting and ending at (-6r, 0), the spiral's
        // end point, so the handover and each restart keep the position continuous.
        viewPath.moveTo(-6*radiu1, 0);
        viewPath.curveTo(-6*radiu1, 6*radiu1*CIRCULAR_SCALE, -6*radiu1*CIRCULAR_SCALE, 6*radiu1,
                0, 6*radiu1);
        viewPath.curveTo(6*radiu1*CIRCULAR_SCALE, 6*radiu1, 6*radiu1, 6*radiu1*CIRCULAR_SCALE,
                6*radiu1, 0);
        viewPath.curveTo(6*radiu1, -6*radiu1*CIRCULAR_SCALE, 6*radiu1*CIRCULAR_SCALE, -6*radiu1,
                0, -6*radiu1);
        viewPath.curveTo(-6*radiu1*CIRCULAR_SCALE, -6*radiu1, -6*radiu1, -6*radiu1*CIRCULAR_SCALE,
                -6*radiu1, 0);
        return viewPath;
    }

    public void doAnimation(){
        LogUtil.i(TAG, "doAnimation ");
        // Starts only when neither set runs; the listener is added on each call because
        // stopAnimation removes it.
        if(mAnimatorSet!=null&&!mAnimatorSet.isRunning()&&!mAnimatorCircleSet.isRunning()) {
            mAnimatorSet.addListener(mAnimatorSetAdapter);
            mAnimatorSet.start();
        }
    }

    public void stopAnimation(){
        if(mAnimatorSet!=null) {
            // Listeners go first so that end(), which jumps the spiral set to its final values and
            // reports its end, cannot start the circle set.
            mAnimatorSet.removeAllListeners();
            mAnimatorSet.end();
            mAnimatorSet.cancel();
        }
        if(mAnimatorCircleSet!=null) {
            mAnimatorCircleSet.removeAllListeners();
            mAnimatorCircleSet.end();
            mAnimatorCircleSet.cancel();
        }
        mRobotAnimView.clearAnimation();
    }
}
