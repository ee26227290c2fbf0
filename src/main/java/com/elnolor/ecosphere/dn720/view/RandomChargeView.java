/*
 * Animates a robot heading to a charger: a ripple plays, then the robot turns 90 degrees, slides
 * out to the right, re-enters from the left while five arrows pulse, and finally hands over to the
 * robot view's own animation. onLayout measures the views, sizes the robot and builds the movement
 * set; before that, startRipple only records a pending start. Listeners chain the phases, and the
 * robot view's end stops everything and calls startRipple again, so the cycle repeats.
 */
package com.elnolor.ecosphere.dn720.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.util.LogUtil;

public class RandomChargeView extends RelativeLayout {
    private static final String TAG = "RandomChargeView";
    private Context mContext;

    private RandomView mRobotAnimView;
    private ImageView mRobotCharge;
    private LinearLayout mArrowLayout;
    private ArrowView arrowView1, arrowView2, arrowView3, arrowView4, arrowView5;
    private MyRippleLayout mRippleLayout;

    private int mWidth;
    private float mRobotChargeWidth;
    private float mRobotWidth;
    private float mMoveRight;
    private float mMoveLeftToRight;
    private ObjectAnimator mAnimToRight;
    private ObjectAnimator mAnimLeftToRight;
    private AnimatorSet translateAnimSet, arrowAnimSet;
    private FrameLayout mRobotFl;
    //当前View的宽度和高度
    private float mRobtFlWidth;
    private float mRobtFlHeight;
    //与其他控件之间间隙
    private float mSpace;
    private float mSplitWidth;

    /**
     * Counts ripple ends since the robot view's animation last started; the value is only logged.
     */
    private int rippleEndCount;
    private ObjectAnimator rotateAnim;
    //布局完成前请求了启动
    private boolean mStartPending;

    /**
     * Fires when the final move begins, so the charger and arrows appear only as the robot
     * re-enters from the left.
     */
    private AnimatorListenerAdapter leftToRightAdapter = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            mRobotCharge.setVisibility(View.VISIBLE);
            mArrowLayout.setVisibility(View.VISIBLE);

            //启动箭头动画
            arrowAnimSet.start();
        }
    };

    /**
     * Once the whole movement set ends, control passes to mRobotAnimView.start. The listener
     * handed to it hides the arrows when that starts and, when it ends, tears everything down and
     * calls startRipple.
     */
    private AnimatorListenerAdapter translateAnimSetAdapter = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            mRobotAnimView.start(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    rippleEndCount = 0;
                    //箭头动画立刻消失
                    mArrowLayout.setVisibility(View.INVISIBLE);
                    // Listeners are removed before cancel, so the cancel's end callback cannot run
                    // arrowAnimSetAdapter and restart the arrows.
                    arrowAnimSet.removeAllListeners();
                    arrowAnimSet.cancel();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mRobotCharge.setVisibility(View.INVISIBLE);
                    //停止移动动画
                    stopAnimation();
                    //然后启动波纹动画
                    startRipple();
                }
            });
        }
    };

    private AnimatorListenerAdapter arrowAnimSetAdapter = new AnimatorListenerAdapter() {
        // During a pass each arrow keeps the alpha its step reached, leaving all five between 0.6
        // and 1.0; resetting them to the 0.1 to 0.5 gradient before restarting makes the pulse
        // visible again.
        @Override
        public void onAnimationEnd(Animator animation) {
            //箭头渐进渐出的效果
            initArrowviewAlpha();
            arrowAnimSet.start();
        }
    };

    public RandomChargeView(Context context) {
        this(context, (AttributeSet) null);
    }

    public RandomChargeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RandomChargeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.animate_robot_randomgoingcharge, this, true);
        mContext = context;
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
        //箭头的渐进渐出效果
        initArrowviewAlpha();
        //箭头的动画
        generateArrowAnim();
    }

    /**
     * 初始化
     */
    private void initArrowviewAlpha() {
        // Alphas rise by 0.1 from the first arrow to the fifth; generateArrowAnim captures these
        // as its start values.
        arrowView1.setAlpha(0.1f);
        arrowView2.setAlpha(0.2f);
        arrowView3.setAlpha(0.3f);
        arrowView4.setAlpha(0.4f);
        arrowView5.setAlpha(0.5f);
    }

    public void generateArrowAnim() {
        ObjectAnimator arrowAnim1 = ObjectAnimator.ofFloat(arrowView1, "alpha", arrowView1.getAlpha(), 0.6f);
        arrowAnim1.setDuration(500);

        ObjectAnimator arrowAnim2 = ObjectAnimator.ofFloat(arrowView2, "alpha", arrowView2.getAlpha(), 0.7f);
        arrowAnim2.setDuration(500);

        ObjectAnimator arrowAnim3 = ObjectAnimator.ofFloat(arrowView3, "alpha", arrowView3.getAlpha(), 0.8f);
        arrowAnim3.setDuration(500);

        ObjectAnimator arrowAnim4 = ObjectAnimator.ofFloat(arrowView4, "alpha", arrowView4.getAlpha(), 0.9f);
        arrowAnim4.setDuration(500);

        ObjectAnimator arrowAnim5 = ObjectAnimator.ofFloat(arrowView5, "alpha", arrowView5.getAlpha(), 1.0f);
        arrowAnim5.setDuration(500);

        // Each arrow in turn fades up by 0.5 over 500 ms, so one pass takes 2500 ms. Start values
        // were fixed when this ran, so later alpha changes do not alter them.
        arrowAnimSet = new AnimatorSet();
        arrowAnimSet.playSequentially(arrowAnim1, arrowAnim2, arrowAnim3, arrowAnim4, arrowAnim5);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            mWidth = getWidth();
            mRobotChargeWidth = mRobotCharge.getWidth();
            mRobotWidth = mRobotAnimView.getWidth();
            // This is read before adjustRobotView resizes the robot, so it uses the robot's width
            // from this layout pass. For example, a width of 1080 and a robot of 200 give 540 +
            // 100 = 640. mWidth / 2 is integer division.
            mMoveRight = mWidth / 2 + mRobotWidth / 2f;
            mRobtFlWidth = mRobotFl.getWidth();
            mRobtFlHeight = mRobotFl.getHeight();
            //修改机器人的尺寸
            adjustRobotView();
            // Must run after adjustRobotView so moveLeftToRight uses the adjusted mRobotWidth.
            // A startRipple that came before this first run is carried out now.
            generateAnim();
            if (mStartPending) {
                mStartPending = false;
                startRipple();
            }
        }
    }


    /**
     * 根据当前屏幕的尺寸，修改机器人的宽度高度
     */
    private void adjustRobotView() {
        //宽度占据容器宽度的1/5.5
        mSplitWidth = mRobtFlWidth / 5.5f;
        mRobotWidth = mSplitWidth;
        mSpace = mSplitWidth * 1 / 8f;

        //机器人
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) mRobotAnimView.getLayoutParams();
        layoutParams.width = (int) mSplitWidth;
        layoutParams.height = (int) mSplitWidth;
        // CENTER_IN_PARENT keeps the resized robot centred in its parent, the point from which its
        // translations are measured.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mRobotAnimView.setLayoutParams(layoutParams);

        //修改扩散波的半径
        mRippleLayout.updateRippleRadius(mSplitWidth / 2 - 3);
    }

    private void generateAnim() {
        //目标角度
        final float toRotation = 90f;
        rotateAnim = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", 0, toRotation);
        rotateAnim.setDuration(1000);

        mAnimToRight = ObjectAnimator.ofFloat(mRobotAnimView, "translationX", 0, mMoveRight);
        mAnimToRight.setDuration(3000);
        mAnimToRight.setInterpolator(new LinearInterpolator());

        // Example: width 1080, adjusted robot 180 and charger 120 give 540 - 90 - 60 = 390 px to
        // the right of the start point.
        float moveLeftToRight = mWidth / 2 - mRobotWidth / 2 - mRobotChargeWidth / 2;
        // The move starts at -mMoveRight, the mirror of where mAnimToRight ends, so the robot
        // leaves on the right and re-enters from the left.
        mAnimLeftToRight = ObjectAnimator.ofFloat(mRobotAnimView, "translationX", -mMoveRight, moveLeftToRight);
        mAnimLeftToRight.setDuration(5000);
        mAnimLeftToRight.setInterpolator(new LinearInterpolator());

        translateAnimSet = new AnimatorSet();
        // The set lasts 1000 + 3000 + 5000 = 9000 ms; its listeners are attached in startRipple,
        // not here.
        translateAnimSet.playSequentially(rotateAnim, mAnimToRight, mAnimLeftToRight);
    }

    public void doAnimation() {
        startRipple();
    }

    public void startRipple() {
        // mAnimLeftToRight is built only in generateAnim, so null means no layout has run yet; the
        // request then waits in mStartPending.
        if (mAnimLeftToRight == null) {
            mStartPending = true;
            return;
        }
        //开始动画前，将之前的正在执行其他动画的内容终止
        moveStartPos();
        // stopAnimation clears listeners only on the two sets, not on this child animator, so the
        // old adapter is removed first to avoid adding it twice.
        mAnimLeftToRight.removeListener(leftToRightAdapter);
        mAnimLeftToRight.addListener(leftToRightAdapter);
        translateAnimSet.addListener(translateAnimSetAdapter);
        arrowAnimSet.addListener(arrowAnimSetAdapter);

        mRippleLayout.startRippleAnimation(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                rippleEndCount++;
                LogUtil.i(TAG," startRipple  onAnimationEnd rippleEndCount="+rippleEndCount);
                // A ripple end that arrives while the movement set is running does not restart it.
                if (translateAnimSet != null && !translateAnimSet.isRunning()) {
                    translateAnimSet.start();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                LogUtil.i(TAG," startRipple  onAnimationStart");
            }
        });
    }

    /**
     * Listeners are removed before end() and cancel(), so ending the movement set does not hand
     * over to the robot view and ending the arrows does not restart them; startRipple re-adds the
     * listeners.
     */
    public void stopAnimation() {
        mStartPending = false;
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
     * 此时需要将机器人复位
     */
    private void moveStartPos() {
        // Resets translation and rotation over 5 ms each and hides the charger and arrows;
        // arrowAnimSet is built in the constructor, so it already exists here.
        ObjectAnimator hAnim = ObjectAnimator.ofFloat(mRobotAnimView, "translationX", mRobotAnimView.getTranslationX(), 0);
        hAnim.setDuration(5);
        hAnim.start();
        ObjectAnimator rotationAnim0 = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", mRobotAnimView.getRotation(), 0f);
        rotationAnim0.setDuration(5);
        rotationAnim0.start();

        mRobotCharge.setVisibility(View.INVISIBLE);
        mArrowLayout.setVisibility(View.INVISIBLE);
        //箭头动画立刻消失
        arrowAnimSet.cancel();
    }

}
