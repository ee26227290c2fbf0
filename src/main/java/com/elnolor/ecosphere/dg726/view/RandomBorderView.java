/*
 * Animates a robot view around the edges of its frame. After a ripple plays, an intro set turns
 * the robot and moves it from the center to the top-left corner. A loop set then carries it
 * clockwise along the top, right, bottom and left edges, turning 90 degrees before each edge, and
 * replays itself while mCanceled is false. Sizes and travel distances come from the frame's
 * measured size in onLayout, which rebuilds both sets, so doAnimation needs onLayout to have built
 * them first. The intro's end listener starts the loop, and stopAnimation and endAnimation strip
 * all listeners before ending both sets.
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

public class RandomBorderView extends RelativeLayout {

    private final static String TAG = RandomBorderView.class.getSimpleName();

    // 左右移动 动画时长
    private final static long WIDTH_DURING_TIME = 2000L;

    //上下移动 动画时长
    private final static long HEIGHT_DURING_TIME = 2000L;

    //旋转动画时长
    private final static long ROTATION_DURING_TIME = 1500L;

    // 移动和旋转动画时长
    private final static long DURING_TIME = 1800L;

    private float mRobtFlWidth; // FrameLayout 宽度
    private float mRobtFlHeight; // FrameLayout 高度

    private float mSpace; // 左右两侧空隙
    private float mSplitWidth; // 分成5.5份 每份的宽度 包括 空隙
    private float mRobotWidth; // 机器人的宽度

    /**
     * Set in centerToLeftAnim as (frame size - robot width) / 2. For example, (550 - 100) / 2 =
     * 225 for a 550-pixel frame, so a translation of plus or minus 225 puts the robot against
     * either side.
     */
    private float animHalfWidth; // 左右动画 移动一半宽度
    private float animHalfHeight;// 上下移动一半高度

    private AnimatorSet mAnimationSet; // 四边中围 旋转动画
    private AnimatorSet mCenterToLeftAnimSet; //中心到最左边 动画集合

    private Context mContext;

    private RandomView mRobotAnimView; //机器人
    private MyRippleLayout mRippleLayout; // 波纹图层
    private FrameLayout mRobotFl; // 机器人FrameLayout


    /**
     * Set by the loop set's cancel callback and by stopAnimation and endAnimation, and cleared
     * when the loop set starts; the loop's end listener replays the set only while this is false.
     */
    private boolean mCanceled; // 动画是否cancel

    public RandomBorderView(Context context) {
        this(context, null);
    }

    public RandomBorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RandomBorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context mContext, AttributeSet attrs) {
        LayoutInflater.from(mContext).inflate(R.layout.animate_robot_randomborderview_dg726, this, true);
        this.mContext = mContext;
        if (isInEditMode()) {
            return;
        }
        initView();
    }

    private void initView() {
        mRobotAnimView = (RandomView) findViewById(R.id.robot_animview);
        mRippleLayout = (MyRippleLayout) findViewById(R.id.ripplelayout);
        mRobotFl = (FrameLayout) findViewById(R.id.fl_robot);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Both sets are rebuilt only when the bounds changed, so their travel distances follow the
        // frame size measured on this pass.
        if (changed) {
            // A running set is stopped before it is replaced, and its new copy is started.
            boolean introRunning = mCenterToLeftAnimSet != null && mCenterToLeftAnimSet.isRunning();
            boolean loopRunning = mAnimationSet != null && mAnimationSet.isRunning();
            mRobtFlWidth = mRobotFl.getWidth();
            mRobtFlHeight = mRobotFl.getHeight();
            // adjustRobotView must run before centerToLeftAnim, which reads the mRobotWidth it
            // sets.
            adjustRobotView();
            endAnimation();
            // This replaces both set objects; the new sets get their listeners when built, while
            // the old ones were stripped in endAnimation.
            centerToLeftAnim();
            generateAnim();
            // Only one set is restarted, since the intro's end listener starts the loop by itself;
            // on the first layout both fields were null, so nothing starts here.
            if (introRunning) {
                mCenterToLeftAnimSet.start();
            } else if (loopRunning) {
                mAnimationSet.start();
            }
        }
    }

    /**
     * 调整机器人的大小 父View子View宽度发生变化时重新适应
     */
    private void adjustRobotView() {
        // Example: a 550-pixel frame gives 550 / 5.5 = 100, so the robot is 100 by 100 and the
        // ripple radius becomes 100 / 2 - 3 = 47.
        mSplitWidth = mRobtFlWidth / 5.5f;
        mRobotWidth = mSplitWidth;

        mSpace = mSplitWidth * 0.125f;

        ViewGroup.LayoutParams layoutParams = mRobotAnimView.getLayoutParams();
        // Layout params take whole pixels; the cast truncates, so 109.09 becomes 109.
        layoutParams.width = (int) mSplitWidth;
        layoutParams.height = (int) mSplitWidth;
        mRobotAnimView.setLayoutParams(layoutParams);

        mRippleLayout.updateRippleRadius(mSplitWidth / 2f - 3);

        LogUtil.i(TAG, "mSplitWidth" + " = " + mSplitWidth);
    }

    /**
     * 中心到最左边的动画
     */
    private void centerToLeftAnim() {
        // The robot width is used for both axes because the robot is sized square; a 550 by 400
        // frame with a 100-pixel robot gives 225 and 150.
        animHalfWidth = (mRobtFlWidth - mRobotWidth) / 2f;
        animHalfHeight = (mRobtFlHeight - mRobotWidth) / 2f;
        float targetWidth = mRobotWidth;

        // The intro turns left, slides to the left edge, turns back upright and slides up. In the
        // example it ends at translation (-225, -150), the top-left corner where the loop set
        // begins, after 1500 + 1000 + 1500 + 1000 = 5000 ms.
        ObjectAnimator animRotate1 = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", 0, -90);
        animRotate1.setDuration(ROTATION_DURING_TIME);
        ObjectAnimator animLeft = ObjectAnimator.ofFloat(mRobotAnimView, "translationX", 0, -animHalfWidth);
        animLeft.setDuration(WIDTH_DURING_TIME / 2);
        animLeft.setInterpolator(new AccelerateDecelerateInterpolator());


        ObjectAnimator animRotate2 = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", -90, 0);
        animRotate2.setDuration(ROTATION_DURING_TIME);
        ObjectAnimator animUp = ObjectAnimator.ofFloat(mRobotAnimView, "translationY", 0, -animHalfHeight);
        animUp.setDuration(HEIGHT_DURING_TIME / 2);
        animUp.setInterpolator(new AccelerateDecelerateInterpolator());


        mCenterToLeftAnimSet = new AnimatorSet();
        mCenterToLeftAnimSet.playSequentially(animRotate1, animLeft, animRotate2, animUp);
        // On end this listener starts mAnimationSet, handing the intro off to the loop.
        mCenterToLeftAnimSet.addListener(mCenterToLeftAdapter);

    }

    /**
     * 生成四边移动的动画
     */
    private void generateAnim() {
        // Each leg starts where the previous one ended, so the path closes: the top edge runs -225
        // to 225, the right edge -150 to 150, the bottom back to -225, and the left side back to
        // -150. Rotation climbs from 0 to 360 in 90-degree turns before each leg, which leaves the
        // robot upright when the set restarts at 0. One pass takes 4 × 1500 + 4 × 2000 = 14000 ms.
        ObjectAnimator animRotate1 = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", 0, 90);
        animRotate1.setDuration(ROTATION_DURING_TIME);
        ObjectAnimator animHorizontal1 = ObjectAnimator.ofFloat(mRobotAnimView, "translationX", -animHalfWidth, animHalfWidth);
        animHorizontal1.setDuration(WIDTH_DURING_TIME);
        animHorizontal1.setInterpolator(new AccelerateDecelerateInterpolator());

        ObjectAnimator animRotate2 = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", 90, 180);
        animRotate2.setDuration(ROTATION_DURING_TIME);
        ObjectAnimator animVertical1 = ObjectAnimator.ofFloat(mRobotAnimView, "translationY", -animHalfHeight, animHalfHeight);
        animVertical1.setDuration(HEIGHT_DURING_TIME);
        animVertical1.setInterpolator(new AccelerateDecelerateInterpolator());

        ObjectAnimator animRotate3 = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", 180, 270);
        animRotate3.setDuration(ROTATION_DURING_TIME);
        ObjectAnimator animHorizontal2 = ObjectAnimator.ofFloat(mRobotAnimView, "translationX", animHalfWidth, -animHalfWidth);
        animHorizontal2.setDuration(WIDTH_DURING_TIME);
        animHorizontal2.setInterpolator(new AccelerateDecelerateInterpolator());


        ObjectAnimator animRotate4 = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", 270, 360);
        animRotate4.setDuration(ROTATION_DURING_TIME);
        ObjectAnimator animVertical2 = ObjectAnimator.ofFloat(mRobotAnimView, "translationY", animHalfHeight, -animHalfHeight);
        animVertical2.setDuration(HEIGHT_DURING_TIME);
        animVertical2.setInterpolator(new AccelerateDecelerateInterpolator());


        mAnimationSet = new AnimatorSet();
        mAnimationSet.playSequentially(animRotate1, animHorizontal1, animRotate2, animVertical1, animRotate3, animHorizontal2,
                animRotate4, animVertical2);
        // This listener replays the set on end unless mCanceled is set.
        mAnimationSet.addListener(mAnimationSetAdapte);
    }

    /**
     * 执行 移动到四边的 动画
     */
    public void doAnimation() {
        // Translation and rotation are animated back to zero over 5 ms so the next intro starts
        // from the center.
        moveStartPos();
        // stopAnimation removes every listener from both sets, so both are re-added right after,
        // one of each per call; both sets must already exist, which onLayout provides.
        stopAnimation();
        mCenterToLeftAnimSet.addListener(mCenterToLeftAdapter);
        mAnimationSet.addListener(mAnimationSetAdapte);
        // The intro starts only once the ripple ends, and not if it is already running.
        mRippleLayout.startRippleAnimation(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtil.i(TAG, " onAnimationEnd");
                LogUtil.i(TAG, "mAnimationSet" + "  = " + mAnimationSet + "," + "mAnimationSet.isRunning()" + mAnimationSet.isRunning());
                if (mCenterToLeftAnimSet != null && !mCenterToLeftAnimSet.isRunning()) {
                    mCenterToLeftAnimSet.start();
                }
            }
        });
    }

    /**
     * 最左边到四边移动的 动画的顺序
     */
    private AnimatorListenerAdapter mCenterToLeftAdapter = new AnimatorListenerAdapter() {

        // This fires whenever the intro set ends while the listener is attached, and the loop then
        // begins from the top-left corner.
        @Override
        public void onAnimationEnd(Animator animation) {
            mAnimationSet.start();
        }
    };

    /**
     * Cancel 动画接下来的执行
     */
    private AnimatorListenerAdapter mAnimationSetAdapte = new AnimatorListenerAdapter() {

        @Override
        public void onAnimationStart(Animator animation) {
            // A fresh start clears the flag, so a replay after an earlier cancel can loop again.
            mCanceled = false;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // Animator.cancel calls onAnimationCancel before onAnimationEnd, so the flag is set in
            // time to block the replay below.
            mCanceled = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // 未被取消时循环播放
            if (!mCanceled) {
                // animation is the loop set itself, restarted from its first leg at the top-left
                // corner.
                animation.start();
            }
        }
    };


    public void stopAnimation() {
        // The flag is set first so that any end callback still delivered does not replay the loop.
        mCanceled = true;
        mRobotAnimView.clearAnimation();
        // Unlike endAnimation, this also stops the ripple.
        mRippleLayout.stopRippleAnimation();

        if (mCenterToLeftAnimSet != null) {
            // Listeners are removed before end() and cancel() because both fire onAnimationEnd,
            // which would otherwise start the loop from the intro or replay the loop itself.
            mCenterToLeftAnimSet.removeAllListeners();
            mCenterToLeftAnimSet.end();
            mCenterToLeftAnimSet.cancel();
        }

        if (mAnimationSet != null) {
            mAnimationSet.removeAllListeners();
            mAnimationSet.end();
            mAnimationSet.cancel();
        }
    }

    /**
     * onLayout uses this for the same teardown as stopAnimation, except the ripple keeps running,
     * so a relayout during the ripple still leads to the new intro set through doAnimation's
     * ripple listener.
     */
    public void endAnimation() {
        mCanceled = true;
        mRobotAnimView.clearAnimation();

        if (mCenterToLeftAnimSet != null) {
            mCenterToLeftAnimSet.removeAllListeners();
            mCenterToLeftAnimSet.end();
            mCenterToLeftAnimSet.cancel();
        }

        if (mAnimationSet != null) {
            mAnimationSet.removeAllListeners();
            mAnimationSet.end();
            mAnimationSet.cancel();
        }
    }

    /**
     *  每次动画开始前 都归零
     */
    private void moveStartPos() {
        // Start values are read from the view now, so the robot returns from wherever the last
        // animation left it; the three animators run at the same time.
        ObjectAnimator animtrBackX = ObjectAnimator.ofFloat(mRobotAnimView, "translationX", mRobotAnimView.getTranslationX(), 0);
        animtrBackX.setDuration(5);
        animtrBackX.start();

        ObjectAnimator animtrBackY = ObjectAnimator.ofFloat(mRobotAnimView, "translationY", mRobotAnimView.getTranslationY(), 0);
        animtrBackY.setDuration(5);
        animtrBackY.start();

        ObjectAnimator animRotateBack = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", mRobotAnimView.getRotation(), 0);
        animRotateBack.setDuration(5);
        animRotateBack.start();
    }


}
