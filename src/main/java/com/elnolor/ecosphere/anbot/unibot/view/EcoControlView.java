/*
 * Builds an on-screen direction pad for driving a robot: three turn or forward arrows and one
 * backward arrow, arranged in a diamond, plus a centred pause button. Tapping left, up or right
 * starts that arrow's frame animation and sends a move command, then repeats the command every 3 s
 * until stopAnim runs. Backward sends one command and stops itself after 3 s. The pause button
 * stops whatever is running and tells the middle-click listener whether anything was stopped. In
 * the light style the pad rests dimmed; a first tap only wakes it, and three runnables posted on
 * the view handle auto-stop, re-dimming and command repeats.
 */
package com.elnolor.ecosphere.anbot.unibot.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elnolor.ecosphere.anbot.unibot.model.OnMessageSendImp;
import com.elnolor.ecosphere.intl.R;

public class EcoControlView extends RelativeLayout implements View.OnClickListener {

    /**
     * Index into the paired resource arrays below: 0 is light, 1 is dark, and any other value
     * throws ArrayIndexOutOfBoundsException. Only style 0 starts dimmed and uses tap-to-wake.
     */
    private int styleType = 0;
    public interface OnMiddleClickListener {
        void onMiddleClickListener(boolean isStart);
    }

    private View lastAnimView;
    private ImageView top, right, bottom, left;
    private long activateTime;
    private RelativeLayout directionLayout;
    private ImageView pause;

    public EcoControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public EcoControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EcoControlView(Context context) {
        this(context, null);
    }
    /**
     * Each array holds a light resource and a dark resource, indexed by styleType.
     */
    private int [] imageBgs=new int[]{R.drawable.direction_light_bg,R.drawable.direction_dark_bg};
    private int [] controlBgs=new int[]{R.drawable.direction_light,R.drawable.direction_dark};
    private int [] pauseBgs=new int[]{R.drawable.pause_light,R.drawable.pause_dark};
    private int [] startBgs=new int[]{R.drawable.start_light,R.drawable.start_dark};
    private int [] animRes=new int[]{R.anim.direction_anim_light,R.anim.direction_anim_dark};

    /**
     * The arrows form a 2x2 block (top, right of it, bottom below right, left of bottom), and the
     * whole block is rotated 45° into a diamond. Each arrow is rotated from an image that points
     * right, so top turns 270°, bottom 90° and left 180°.
     */
    private void init() {
        directionLayout = new RelativeLayout(getContext());
        directionLayout.setRotation(45);
        top = new ImageView(getContext());
        top.setId(R.id.unibot_control_top);
        top.setOnClickListener(this);
        top.setRotation(270);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        directionLayout.addView(top, layoutParams);

        right = new ImageView(getContext());
        right.setId(R.id.unibot_control_right);
        right.setOnClickListener(this);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RIGHT_OF, R.id.unibot_control_top);
        layoutParams.addRule(ALIGN_TOP, R.id.unibot_control_top);
        directionLayout.addView(right, layoutParams);

        bottom = new ImageView(getContext());
        bottom.setId(R.id.unibot_control_bottom);
        bottom.setOnClickListener(this);
        bottom.setRotation(90);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(BELOW, R.id.unibot_control_right);
        layoutParams.addRule(ALIGN_RIGHT, R.id.unibot_control_right);
        directionLayout.addView(bottom, layoutParams);

        left = new ImageView(getContext());
        left.setId(R.id.unibot_control_left);
        left.setOnClickListener(this);
        left.setRotation(180);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(ALIGN_BOTTOM, R.id.unibot_control_bottom);
        layoutParams.addRule(LEFT_OF, R.id.unibot_control_bottom);
        directionLayout.addView(left, layoutParams);

        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(directionLayout, layoutParams);

        pause = new ImageView(getContext());
        pause.setId(R.id.unibot_control_pause);
        pause.setOnClickListener(this);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_IN_PARENT);
        addView(pause, layoutParams);
        // Runs last because setStyles touches every view created above.
        setStyles(styleType);
    }
    /**
     * Resets every background, including the arrow that is animating. lastAnimView stays set, so a
     * later stopAnim still stops it.
     */
    public void setStyles(int type){
        styleType=type;
        directionLayout.setBackgroundResource(imageBgs[styleType]);
        left.setBackgroundResource(controlBgs[styleType]);
        top.setBackgroundResource(controlBgs[styleType]);
        right.setBackgroundResource(controlBgs[styleType]);
        bottom.setBackgroundResource(controlBgs[styleType]);
        pause.setBackgroundResource(pauseBgs[styleType]);
        if(styleType==0) {
            directionLayout.setAlpha(0.4f);
            pause.setAlpha(0.4f);
        } else {
            directionLayout.setAlpha(1f);
            pause.setAlpha(1f);
        }
    }

    @Override
    public void onClick(View v) {
        // When showControl returns true, the tap only woke the pad and is not acted on.
        if (showControl()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.unibot_control_left) {
            startAnimation(v);
            // direction must be set before sendControlMsg, which picks the command from it.
            direction = MoveDirection.LEFT;
            sendControlMsg();
            startTimerTask();
        } else if (id == R.id.unibot_control_top) {
            startAnimation(v);
            direction = MoveDirection.UP;
            sendControlMsg();
            startTimerTask();
        } else if (id == R.id.unibot_control_right) {
            startAnimation(v);
            direction = MoveDirection.RIGHT;
            sendControlMsg();
            startTimerTask();
        } else if (id == R.id.unibot_control_bottom) {
            // Backward has no repeat timer. It animates for 3000 ms, after which run calls
            // stopAnim. stopAnim sends no "stop" for this arrow.
            startAnimation(v, 3000);
            stopTimerTask();
            sendMessage("<ctl td='Move'><move action='%s'/></ctl>", "backward");
        } else if (id == R.id.unibot_control_pause) {
            // Setting PAUSE keeps a timmer tick that is already running from sending or
            // rescheduling anything. The listener gets true if an arrow was stopped and false if
            // nothing was running.
            direction = MoveDirection.PAUSE;
            if (stopAnim()) {
                if (mOnMiddleClickListener != null) {
                    mOnMiddleClickListener.onMiddleClickListener(true);
                }
            } else {
                if (mOnMiddleClickListener != null) {
                    mOnMiddleClickListener.onMiddleClickListener(false);
                }
            }
        }
    }

    /**
     * In the dark style this never consumes taps. In the light style, a dimmed pad is brightened,
     * the wake time is stored, and a re-dim is scheduled 10 s later; the tap is consumed. Once
     * bright, taps within 500 ms of waking are also consumed. For example, waking at t=1000 makes
     * a tap at t=1400 (400 ≤ 500) be ignored, while a tap at t=1600 goes through.
     */
    private boolean showControl(){
        if(styleType!=0){
            return false;
        }
        if (directionLayout.getAlpha() != 1f) {
            directionLayout.setAlpha(1f);
            pause.setAlpha(1f);
            activateTime = System.currentTimeMillis();
            removeCallbacks(setAlpha);
            postDelayed(setAlpha, 10000);
            return true;
        } else {
            long s = System.currentTimeMillis();
            if (s - activateTime <= 500) {
                return true;
            }
            return false;
        }
    }

    private void startAnimation(View animBg) {
        startAnimation(animBg, 0);
    }

    /**
     * Returns the previous arrow to its static background and cancels any pending auto-stop and
     * re-dim, so the pad stays bright while moving. The cast to AnimationDrawable needs each
     * animRes entry to be an animation-list drawable.
     */
    private void startAnimation(View animBg, long stopAfter) {
        if (lastAnimView != null) {
            lastAnimView.clearAnimation();
            lastAnimView.setBackgroundResource(controlBgs[styleType]);
        }
        removeCallbacks(run);
        removeCallbacks(setAlpha);
        // A stopAfter of 0, used by the one-argument overload, means no auto-stop is scheduled.
        if (stopAfter > 0) {
            postDelayed(run, stopAfter);
        }
        directionLayout.setAlpha(1f);
        pause.setAlpha(1f);
        lastAnimView = animBg;
        lastAnimView.setBackgroundResource(animRes[styleType]);
        pause.setBackgroundResource(pauseBgs[styleType]);
        AnimationDrawable animationDrawable = (AnimationDrawable) animBg.getBackground();
        animationDrawable.start();
    }

    /**
     * Returns true only if an arrow was active. It restarts the 10 s re-dim countdown, restores
     * the arrow's static image and sends "stop" for every arrow except backward. It also cancels
     * the repeat timer and clears lastAnimView, so a second call returns false.
     */
    public boolean stopAnim() {
        if (lastAnimView != null) {
            removeCallbacks(setAlpha);
            postDelayed(setAlpha, 10000);
            lastAnimView.clearAnimation();
            lastAnimView.setBackgroundResource(controlBgs[styleType]);
            if (lastAnimView.getId() != R.id.unibot_control_bottom) {
                sendMessage("<ctl td='Move'><move action='%s'/></ctl>", "stop");
            }
            lastAnimView = null;
            stopTimerTask();
            return true;
        }
        return false;
    }

    /**
     * Dims the pad back to 0.4. It is posted from stopAnim and showControl whatever the style.
     */
    private Runnable setAlpha = new Runnable() {
        @Override
        public void run() {
            directionLayout.setAlpha(0.4f);
            pause.setAlpha(0.4f);
            requestLayout();
        }
    };
    /**
     * Auto-stop used for the backward arrow after its delay.
     */
    private Runnable run = new Runnable() {
        @Override
        public void run() {
            stopAnim();
        }
    };

    /**
     * true shows the pause icon and false shows the start icon, in the current style.
     */
    public void setMidBtnPause(boolean canPause) {
        if(pause!=null)
            pause.setBackgroundResource(canPause ? pauseBgs[styleType] : startBgs[styleType]);
    }

    /**
     * There is no backward value: backward sends its command directly and never repeats.
     */
    public enum MoveDirection {
        PAUSE, UP, LEFT, RIGHT;
    }

    private MoveDirection direction = MoveDirection.PAUSE;
    private OnMiddleClickListener mOnMiddleClickListener;

    /**
     * Removing the callback before posting keeps at most one tick pending.
     */
    private void startTimerTask() {
        stopTimerTask();
        postDelayed(timmer, 3000);
    }

    private void stopTimerTask() {
        removeCallbacks(timmer);
    }

    /**
     * Resends the current command every 3000 ms while direction is not PAUSE. For example, tapping
     * left at t=0 sends SpinLeft at 0, 3000, 6000 and so on, until stopAnim removes the callback.
     */
    private Runnable timmer = new Runnable() {
        @Override
        public void run() {
            sendControlMsg();
            if (direction != MoveDirection.PAUSE) {
                startTimerTask();
            }
        }
    };

    /**
     * PAUSE sends nothing.
     */
    private void sendControlMsg() {
        switch (direction) {
            case UP:
                sendMessage("<ctl td='Move'><move action='%s'/></ctl>", "forward");
                break;
            case LEFT:
                sendMessage("<ctl td='Move'><move action='%s'/></ctl>", "SpinLeft");
                break;
            case RIGHT:
                sendMessage("<ctl td='Move'><move action='%s'/></ctl>", "SpinRight");
                break;
            default:
                //nothing
        }
    }

    /**
     * Also removes run and setAlpha, because stopAnim itself reposts setAlpha.
     */
    public void stopAll() {
        stopAnim();
        removeCallbacks(run);
        removeCallbacks(setAlpha);
    }

    /**
     * Stops everything so no posted runnable fires or sends a command after the view leaves the
     * window.
     */
    @Override
    protected void onDetachedFromWindow() {
        stopAll();
        super.onDetachedFromWindow();
    }

    private OnMessageSendImp mOnMessageSendImp;

    /**
     * Commands are dropped silently until a sender is set.
     */
    private void sendMessage(String format, Object... args) {
        if (mOnMessageSendImp != null) {
            mOnMessageSendImp.sendMessage(format, args);
        }
    }

    public void setmOnMessageSendImp(OnMessageSendImp mOnMessageSendImp) {
        this.mOnMessageSendImp = mOnMessageSendImp;
    }

    public void setOnMiddleClickListener(OnMiddleClickListener listener) {
        this.mOnMiddleClickListener = listener;
    }
}
