/*
 * Sizes a robot view to a fraction of its frame and drives it along a fixed, looping route of
 * turns and slides, after a ripple. Each changed layout measures the frame, resizes the robot and
 * the ripple, derives the half travel distances and builds two sequential animator sets from them.
 * doAnimation starts the ripple. The ripple's end starts set 1, set 1's end starts set 2, and set
 * 2's end rebuilds and restarts set 2, so the route repeats until stopAnimation removes the
 * listeners. Every animator writes translationX, translationY or rotation of the same robot view,
 * and each segment begins at the value the previous one left, modulo a full turn for rotation.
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

public class RandomFreeView extends RelativeLayout {
    /**
     * Also sets the robot size in RandomMoveinView; a 550 px frame gives a 100 px slot.
     */
    public static final float SUM = 5.5f;// 机器人分成5.5排

    /**
     * Multiplies the slot width into mSpace; a 100 px slot gives 12.5 px.
     */
    public static final float SPACE_SUM = 0.125f; // 占排宽度的1/8

    private static final long WIDTH_DURING_TIME = 1000;

    private static final long HEIGHT_DURING_TIME = 1800;

    private static final long ROTATION_DURING_TIME = 1500;

    private RandomView mRobotAnimView;

    /**
     * Robot side in whole pixels, taken from the truncated slot width; the half travel distances
     * subtract it from the frame size.
     */
    private float mRobotWidth;

    private Context mContext;

    private float mSplitWidth;

    private float mSpace;

    private FrameLayout mRobotFl;

    private MyRippleLayout mRippleLayout;

    private float mRobtFlHeight;

    private float mRobtFlWidth;

    /**
     * Half of the free frame width beside the robot, and below it the same for height; slides run
     * between plus and minus these values or half of them.
     */
    private float animHalfWidth;

    private float animHalfHeight;

    private List<Animator> mAnimatorList;
    /**
     * Set 1 runs once per doAnimation after the ripple; set 2 is the repeating loop that set 1's
     * end hook starts.
     */
    private AnimatorSet mAnimationSet1;

    private AnimatorSet mAnimationSet2;

    public RandomFreeView(Context context) {
        this(context, null);
    }

    public RandomFreeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RandomFreeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * In the layout editor this stops after inflating, so no child lookups run and mAnimatorList
     * stays null.
     */
    private void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.animate_robot_dg726_randomautoview, this, true);
        mContext = context;
        if (isInEditMode()) {
            return;
        }
        initView();
    }

    private void initView() {
        mRobotAnimView = (RandomView) findViewById(R.id.robot_animview);
        mRobotFl = (FrameLayout) findViewById(R.id.fl_robot);
        mRippleLayout = (MyRippleLayout) findViewById(R.id.ripplelayout);
        // Before the first layout this is normally 0; onLayout reads it again once sizes are
        // known.
        mRobtFlWidth = mRobotFl.getWidth();

        mAnimatorList = new ArrayList<>();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Order matters: adjustRobotView must set mRobotWidth before the half distances use it,
        // and those must exist before the sets are built, because the animators copy them as fixed
        // end values.
        if (changed) {
            mRobtFlWidth = mRobotFl.getWidth();
            mRobtFlHeight = mRobotFl.getHeight();
            adjustRobotView();

            // For a 550 x 800 frame with a 100 px robot, animHalfWidth is (550 - 100) / 2 = 225
            // and animHalfHeight is (800 - 100) / 2 = 350.
            animHalfWidth = (mRobtFlWidth - mRobotWidth) / 2;
            animHalfHeight = (mRobtFlHeight - mRobotWidth) / 2;
            generateAnimationSet1();
            generateAnimationSet2();
        }

    }

    /**
     * Splits the frame width into SUM slots and makes the robot one slot square; a 550 px frame
     * gives mSplitWidth 100, mSpace 12.5 and a ripple radius of 100 / 2 - 3 = 47.
     */
    private void adjustRobotView() {
        mSplitWidth = mRobtFlWidth / SUM;
        mSpace = mSplitWidth * SPACE_SUM;
        ViewGroup.LayoutParams lp = mRobotAnimView.getLayoutParams();
        lp.width = (int) mSplitWidth;
        lp.height = (int) mSplitWidth;
        mRobotAnimView.setLayoutParams(lp);
        // Stored from the truncated int, so a 555 px frame gives a slot of about 100.9 but a robot
        // width of 100.
        mRobotWidth = lp.width;
        mRippleLayout.updateRippleRadius(mSplitWidth / 2.0f - 3.0f);
        LogUtil.i("AutoView", "mSplitWidth = " + mSplitWidth + ",mSpace=" + mSpace);
    }

    /**
     * Opening route from rest: a full spin (3000 ms), a turn to -90, a slide left by
     * animHalfWidth, a turn back to 0, a slide up by animHalfHeight and a turn to -90, 9400 ms in
     * all; it leaves the robot at (-animHalfWidth, -animHalfHeight) facing -90, where set 2
     * begins.
     */
    private void generateAnimationSet1() {
        ObjectAnimator rotation1 = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", 0, 360).setDuration(3000);
        ObjectAnimator rotation2 = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", 0, -90).setDuration(1500);
        ObjectAnimator translation1 = ObjectAnimator.ofFloat(mRobotAnimView, "translationX", 0, -animHalfWidth)
                .setDuration(1000);
        translation1.setInterpolator(new AccelerateDecelerateInterpolator());
        ObjectAnimator rotation3 = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", -90, 0).setDuration(1500);
        ObjectAnimator translation2 = ObjectAnimator.ofFloat(mRobotAnimView, "translationY", 0, -animHalfHeight)
                .setDuration(900);
        translation2.setInterpolator(new AccelerateDecelerateInterpolator());
        ObjectAnimator rotation4 = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", 0, -90).setDuration(1500);
        mAnimationSet1 = new AnimatorSet();
        mAnimationSet1.playSequentially(rotation1, rotation2, translation1, rotation3, translation2, rotation4);
        // Added here and again in doAnimation; stopAnimation, which doAnimation calls first,
        // clears listeners in between, so the hook is attached once per run.
        mAnimationSet1.addListener(mAnimSet1Adapter);
    }

    /**
     * Loop of 21800 ms per pass: 1500 ms turns alternate with slides down to half height, right to
     * half width, down to the bottom, left to the edge, right across, up to the top and left
     * again, ending at (-animHalfWidth, -animHalfHeight) facing -90, its own start, so a restart
     * shows no jump.
     */
    private void generateAnimationSet2() {
        ObjectAnimator rotation1 = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", -90, -180).setDuration(1500);
        ObjectAnimator translation1 = ObjectAnimator
                .ofFloat(mRobotAnimView, "translationY", -animHalfHeight, -animHalfHeight / 2).setDuration(500);
        translation1.setInterpolator(new AccelerateDecelerateInterpolator());
        // Starts at 180, the same heading as the -180 that the previous turn left.
        ObjectAnimator rotation2 = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", 180, 90).setDuration(1500);
        ObjectAnimator translation2 = ObjectAnimator
                .ofFloat(mRobotAnimView, "translationX", -animHalfWidth, animHalfWidth / 2).setDuration(1800);
        translation2.setInterpolator(new AccelerateDecelerateInterpolator());
        ObjectAnimator rotation3 = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", 90, 180).setDuration(1500);
        ObjectAnimator translation3 = ObjectAnimator
                .ofFloat(mRobotAnimView, "translationY", -animHalfHeight / 2, animHalfHeight).setDuration(1800);
        translation3.setInterpolator(new AccelerateDecelerateInterpolator());
        ObjectAnimator rotation4 = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", 180, 270).setDuration(1500);
        ObjectAnimator translation4 = ObjectAnimator
                .ofFloat(mRobotAnimView, "translationX", animHalfWidth / 2, -animHalfWidth).setDuration(1800);
        translation4.setInterpolator(new AccelerateDecelerateInterpolator());
        ObjectAnimator rotation5 = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", 270, 90).setDuration(1500);
        ObjectAnimator translation5 = ObjectAnimator
                .ofFloat(mRobotAnimView, "translationX", -animHalfWidth, animHalfWidth).setDuration(1800);
        translation5.setInterpolator(new AccelerateDecelerateInterpolator());
        ObjectAnimator rotation6 = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", 90, 0).setDuration(1500);
        ObjectAnimator translation6 = ObjectAnimator
                .ofFloat(mRobotAnimView, "translationY", animHalfHeight, -animHalfHeight).setDuration(1800);
        translation6.setInterpolator(new AccelerateDecelerateInterpolator());
        ObjectAnimator rotation7 = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", 0, -90).setDuration(1500);
        ObjectAnimator translation7 = ObjectAnimator
                .ofFloat(mRobotAnimView, "translationX", animHalfWidth, -animHalfWidth).setDuration(1800);
        translation7.setInterpolator(new AccelerateDecelerateInterpolator());

        mAnimationSet2 = new AnimatorSet();
        mAnimationSet2.playSequentially(rotation1, translation1, rotation2, translation2, rotation3, translation3,
                rotation4, translation4, rotation5, translation5, rotation6, translation6, rotation7, translation7);
    }

    /**
     * Both sets are used here without a null check, so this must follow the first changed layout;
     * resetting first clears old listeners so each hook is attached once, and set 1 waits for the
     * ripple to end.
     */
    public void doAnimation() {
        stopAnimation();
        mAnimationSet1.addListener(mAnimSet1Adapter);
        mAnimationSet2.addListener(mAnimSet2Adapter);
        LogUtil.i("AutoView", "mRippleLayout.getmRippleRadius() = " + mRippleLayout.getmRippleRadius());
        mRippleLayout.startRippleAnimation(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtil.i("AutoView", " onAnimationEnd");
                LogUtil.i("AutoView", "mAnimationSet  = " + mAnimationSet1 + ",mAnimationSet.isRunning()"
                    + mAnimationSet1.isRunning());
                // The isRunning guard keeps a repeated ripple end from restarting set 1 mid-route.
                if (mAnimationSet1 != null && !mAnimationSet1.isRunning()) {
                    mAnimationSet1.start();
                    LogUtil.i("AutoView", "mAnimationSet.start()");
                }
            }
        });
    }

    /**
     * Field initializers run before the constructor body calls init, so both hooks exist before
     * any set is built.
     */
    private AnimatorListenerAdapter mAnimSet1Adapter = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            if (mAnimationSet2 != null) {
                // Hands over only if the loop is idle, so set 1 ending while set 2 runs does not
                // restart it.
                if (!mAnimationSet2.isRunning()) {
                    mAnimationSet2.start();
                }
            }
        }
    };

    private AnimatorListenerAdapter mAnimSet2Adapter = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            if (mAnimationSet2 != null) {
                // A fresh set 2 takes the current half distances, so a later relayout applies on
                // the next pass; the new set has no listeners, so this hook re-adds itself and
                // keeps the loop going until stopAnimation removes it.
                generateAnimationSet2();
                mAnimationSet2.addListener(this);
                mAnimationSet2.start();
            }
        }
    };

    /**
     * Snaps the robot back to rest and removes each set's listeners before ending it, since end()
     * reports onAnimationEnd, which would otherwise chain set 1 into set 2 or restart the loop.
     */
    public void stopAnimation() {
        moveStartPos();
        mRobotAnimView.clearAnimation();
        mRippleLayout.stopRippleAnimation();
        if (mAnimationSet1 != null) {
            mAnimationSet1.removeAllListeners();
            mAnimationSet1.end();
            mAnimationSet1.cancel();
        }
        if (mAnimationSet2 != null) {
            mAnimationSet2.removeAllListeners();
            mAnimationSet2.end();
            mAnimationSet2.cancel();
        }
    }

    /**
     * Unlike stopAnimation, leaves the robot where it is and touches only the ripple and set 1; a
     * running set 2 keeps looping.
     */
    public void endAnimation() {
        mRobotAnimView.clearAnimation();
        mRippleLayout.stopRippleAnimation();
        if (mAnimationSet1 != null) {
            mAnimationSet1.removeAllListeners();
            mAnimationSet1.end();
            mAnimationSet1.cancel();
        }
    }

    /**
     * Three 5 ms animators take translation and rotation from their current values back to 0, the
     * pose set 1 starts from.
     */
    private void moveStartPos() {
        ObjectAnimator translation1 = ObjectAnimator
                .ofFloat(mRobotAnimView, "translationX", mRobotAnimView.getTranslationX(), 0).setDuration(5);
        translation1.start();
        ObjectAnimator translation2 = ObjectAnimator
                .ofFloat(mRobotAnimView, "translationY", mRobotAnimView.getTranslationY(), 0).setDuration(5);
        translation2.start();
        ObjectAnimator rotation2 = ObjectAnimator
                .ofFloat(mRobotAnimView, "rotation", mRobotAnimView.getRotation(), 0).setDuration(5);
        rotation2.start();
    }
}
