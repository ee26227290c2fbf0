/*
 * Animates a robot that waits for a ripple, turns and slides from its laid-out position to the
 * top-left corner of its frame, then loops clockwise around the frame's border, turning 90 degrees
 * before each side. onLayout sizes the robot from the frame and rebuilds both animator sets: an
 * intro set and a loop set. Listeners chain the phases: the ripple's end starts the intro, the
 * intro's end starts the loop, and the loop restarts itself until mCanceled is set. doAnimation
 * resets and starts the sequence, while stopAnimation and endAnimation tear it down.
 */
package com.elnolor.ecosphere.dn720.view;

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

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.util.LogUtil;

public class RandomBorderView extends RelativeLayout {
    private static final String TAG = "RandomBorderView";
    private RandomView mRobotAnimView;
    private static final long DURING_TIME = 1800, ROTATION_DURING_TIME = 1500, WIDTH_DURING_TIME = 2000, HEIGHT_DURING_TIME = 2000;


    private float animHalfWidth;
    private float animHalfHeight;
    private MyRippleLayout mRippleLayout;
    private Context mContext;
    private FrameLayout mRobotFl;

    //当前View的宽度和高度
    private float mRobtFlWidth;
    private float mRobtFlHeight;


    //机器人的宽度和高度
    private float mRobotWidth;
    //与其他控件之间间隙
    private float mSpace;

    private float mSplitWidth;
    private AnimatorSet mAnimationSet;
    private AnimatorSet mCenterToLeftAnimSet;
    /**
     * Shared by the loop listener and the stop methods: set false when the loop starts and true on
     * cancel or by stopAnimation and endAnimation; it is checked at loop end to decide whether to
     * restart.
     */
    private boolean mCanceled;

    //静止状态下，自转90度，平移到左侧
    private AnimatorListenerAdapter mCenterToLeftAdapter = new AnimatorListenerAdapter() {
        // The intro ends at rotation 0 with translation (-animHalfWidth, -animHalfHeight), exactly
        // where the loop's first steps begin, so the handover has no jump.
        @Override
        public void onAnimationEnd(Animator animation) {
            //紧接着，执行路径动画
            mAnimationSet.start();
        }
    };

    //动画的适配器
    private AnimatorListenerAdapter mAnimationSetAdapte = new AnimatorListenerAdapter() {

        @Override
        public void onAnimationStart(Animator animation) {
            mCanceled = false;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            mCanceled = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Restarting the same set replays the lap from its first values; the last turn ends at
            // 360, which looks the same as the loop's starting 0, so one lap joins the next
            // without a visible snap.
            if (!mCanceled) {
                //如果动画没有被取消，则继续执行动画
                animation.start();
            }
        }

    };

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

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.animate_robot_randomborderview, this, true);
        mContext = context;
        // In the layout editor only the inflation runs, so the child view fields stay null there.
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
        if (changed) {
            // Records which phase was playing before teardown, because the sets are rebuilt for
            // the new size and must resume in the same phase.
            boolean introRunning = mCenterToLeftAnimSet != null && mCenterToLeftAnimSet.isRunning();
            boolean loopRunning = mAnimationSet != null && mAnimationSet.isRunning();
            // endAnimation removes the old listeners before ending, so ending the old loop set
            // cannot trigger its own restart.
            endAnimation();
            mRobtFlWidth = mRobotFl.getWidth();
            mRobtFlHeight = mRobotFl.getHeight();
            //修改机器人的尺寸
            adjustRobotView();
            //静止状态下，自转90度，平移到左侧的动画
            centerToLeftAnim(); //动画1
            //路径动画
            generateAnim();
            // A resumed phase starts again from its beginning, since the new sets hold fresh
            // values; the ripple is left as it is.
            if (introRunning) {
                mCenterToLeftAnimSet.start();
            } else if (loopRunning) {
                mAnimationSet.start();
            }
        }
    }

    /**
     * 根据当前屏幕的尺寸，修改机器人的宽度高度
     */
    private void adjustRobotView() {
        //宽度占据容器宽度的1/5.5
        mSplitWidth = mRobtFlWidth / 5.5f;
        // Example: a 550 px wide frame gives mSplitWidth 100, so the robot becomes 100 x 100 and
        // the ripple radius 100 / 2 - 3 = 47.
        mRobotWidth = mSplitWidth;
        mSpace = mSplitWidth * 1 / 8f;

        //机器人
        ViewGroup.LayoutParams layoutParams = mRobotAnimView.getLayoutParams();
        layoutParams.width = (int) mSplitWidth;
        layoutParams.height = (int) mSplitWidth;
        mRobotAnimView.setLayoutParams(layoutParams);

        //修改扩散波的半径
        mRippleLayout.updateRippleRadius(mSplitWidth / 2 - 3);
        LogUtil.i(TAG,"mSplitWidth = "+ mSplitWidth);
    }


    /**
     * 机器人在静止的添加下，自转90度后，水平移动到左侧
     */
    private void centerToLeftAnim() {
        //移动的水平位移
        animHalfWidth = (mRobtFlWidth - mRobotWidth) / 2;
        //移动的垂直位移
        animHalfHeight = (mRobtFlHeight - mRobotWidth) / 2;

        //每次正方形移动的间距
        float moveWidth = mRobotWidth;

        //自转90°
        ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", 0f, -90f);
        // animHalfHeight also subtracts mRobotWidth, which works because adjustRobotView makes the
        // robot square.
        rotationAnim.setDuration(ROTATION_DURING_TIME);

        //第一次水平左移
        ObjectAnimator hAnim = ObjectAnimator.ofFloat(mRobotAnimView, "translationX", 0f, -animHalfWidth);
        hAnim.setDuration(1000);
        hAnim.setInterpolator(new AccelerateDecelerateInterpolator());//先加速再减速

        //第二次，恢复机器人本身的角度0度
        ObjectAnimator rotationAnim1 = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", -90, 0f);
        rotationAnim1.setDuration(ROTATION_DURING_TIME);

        //第二次垂直上移到顶部
        ObjectAnimator vAnim = ObjectAnimator.ofFloat(mRobotAnimView, "translationY", 0, -animHalfHeight);
        vAnim.setDuration(1000);
        vAnim.setInterpolator(new AccelerateDecelerateInterpolator());//先加速再减速

        // With a 550 x 400 frame and a 100 px robot, the intro moves 225 px left and 150 px up and
        // lasts 1500 + 1000 + 1500 + 1000 = 5000 ms.
        mCenterToLeftAnimSet = new AnimatorSet();
        mCenterToLeftAnimSet.playSequentially(rotationAnim, hAnim, rotationAnim1, vAnim);
        mCenterToLeftAnimSet.addListener(mCenterToLeftAdapter);
    }


    /**
     * 一个周期的路径动画
     */
    private void generateAnim() {
        /******正方形路径动画**************/
        //自转90°
        ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", 0, 90f);
        rotationAnim.setDuration(ROTATION_DURING_TIME);

        //第一次水平右移，其他方向，只要脚标发生了变化，偏移量都需要翻转过来
        ObjectAnimator hAnim = ObjectAnimator.ofFloat(mRobotAnimView, "translationX", -animHalfWidth, animHalfWidth);
        hAnim.setDuration(WIDTH_DURING_TIME);
        hAnim.setInterpolator(new AccelerateDecelerateInterpolator());//先加速再减速

        //第二次转90°
        ObjectAnimator rotationAnim1 = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", 90f, 180f);
        rotationAnim1.setDuration(ROTATION_DURING_TIME);

        //第二次垂直下移到底部
        ObjectAnimator vAnim = ObjectAnimator.ofFloat(mRobotAnimView, "translationY", -animHalfHeight, animHalfHeight);
        vAnim.setDuration(HEIGHT_DURING_TIME);
        vAnim.setInterpolator(new AccelerateDecelerateInterpolator());

        //第三次自转90°
        ObjectAnimator rotationAnim2 = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", 180f, 270f);
        rotationAnim2.setDuration(ROTATION_DURING_TIME);

        //第三次水平向左移动到左侧
        ObjectAnimator hAnim1 = ObjectAnimator.ofFloat(mRobotAnimView, "translationX", animHalfWidth, -animHalfWidth);
        hAnim1.setDuration(WIDTH_DURING_TIME);
        hAnim1.setInterpolator(new AccelerateDecelerateInterpolator());

        //第四次自转90°
        ObjectAnimator rotationAnim3 = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", 270f, 360f);
        rotationAnim3.setDuration(ROTATION_DURING_TIME);

        //第四次向上移动到顶部
        ObjectAnimator vAnim1 = ObjectAnimator.ofFloat(mRobotAnimView, "translationY", animHalfHeight, -animHalfHeight);
        vAnim1.setDuration(HEIGHT_DURING_TIME);
        vAnim1.setInterpolator(new AccelerateDecelerateInterpolator());
        // One lap runs four turn-then-move pairs in order, taking 4 x 1500 + 4 x 2000 = 14000 ms.
        // Each move spans the full side, for example -225 to 225 px, and each turn continues from
        // the previous angle.
        mAnimationSet = new AnimatorSet();
        mAnimationSet.playSequentially(rotationAnim, hAnim,
                rotationAnim1, vAnim,
                rotationAnim2, hAnim1,
                rotationAnim3, vAnim1);
        mAnimationSet.addListener(mAnimationSetAdapte);
    }

    /**
     * The sets are created in onLayout, so this needs a completed layout. stopAnimation strips
     * every listener from both sets, so the chaining listeners are added back before the ripple
     * starts.
     */
    public void doAnimation() {
        //将机器人拎回到原点
        moveStartPos();
        //停止之前的动画
        stopAnimation();
        mCenterToLeftAnimSet.addListener(mCenterToLeftAdapter);
        mAnimationSet.addListener(mAnimationSetAdapte);

        mRippleLayout.startRippleAnimation(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtil.i(TAG," onAnimationEnd");
                LogUtil.i(TAG,"mAnimationSet  = " + mAnimationSet+",mAnimationSet.isRunning()"+mAnimationSet.isRunning());
                // If the ripple's end fires while the intro is already playing, the intro is not
                // restarted.
                if (mCenterToLeftAnimSet != null && !mCenterToLeftAnimSet.isRunning()) {
                    mCenterToLeftAnimSet.start();
                }
            }
        });
    }

    /**
     * Listeners are removed before end() and cancel(), so neither set's end callback can start the
     * next phase; mCanceled is therefore set directly. Unlike endAnimation, this also stops the
     * ripple.
     */
    public void stopAnimation() {
        mCanceled = true;
        mRobotAnimView.clearAnimation();
        mRippleLayout.stopRippleAnimation();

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
     * Performs the same robot teardown as stopAnimation but leaves the ripple running; onLayout
     * relies on this before rebuilding the sets.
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
     * 此时需要将机器人复位
     */
    private void moveStartPos() {
        // Each property is animated over 5 ms from its current value back to 0, returning the
        // robot, unrotated, to its laid-out position.
        ObjectAnimator hAnim = ObjectAnimator.ofFloat(mRobotAnimView, "translationX", mRobotAnimView.getTranslationX(), 0);
        hAnim.setDuration(5);
        hAnim.start();
        ObjectAnimator vAnim = ObjectAnimator.ofFloat(mRobotAnimView, "translationY", mRobotAnimView.getTranslationY(), 0);
        vAnim.setDuration(5);
        vAnim.start();
        ObjectAnimator rotationAnim0 = ObjectAnimator.ofFloat(mRobotAnimView, "rotation", mRobotAnimView.getRotation(), 0f);
        rotationAnim0.setDuration(5);
        rotationAnim0.start();
    }
}
