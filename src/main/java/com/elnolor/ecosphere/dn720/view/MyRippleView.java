/*
 * Draws mCount concentric rings centred in the view, all driven by one ValueAnimator running 0 to
 * 1. init sets the colour and builds the animator, and must run before anything is drawn. A
 * start() or start(listener) call made earlier is remembered in mPending or mPendingListener, and
 * init then replays it. Each animation frame stores the fraction and invalidates, and onDraw
 * offsets each ring by i / mCount of a cycle. stop cancels, drops pending requests and clears the
 * drawing.
 */
package com.elnolor.ecosphere.dn720.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * Rings that grow from a start radius to an end radius and fade out, the next ring following
 * duration / count later. start() repeats until stop(); start(listener) runs one pass.
 */
public class MyRippleView extends View {
    private Paint mPaint;
    private int mStartRadius;
    private int mEndRadius;
    private int mCount = 1;
    private float mFraction;
    private ValueAnimator mAnimator;
    private boolean mPending;
    private AnimatorListenerAdapter mPendingListener;

    public MyRippleView(Context context) {
        this(context, null);
    }

    public MyRippleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyRippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4);
    }

    public void init(int startRadius, int endRadius, int color, int count, int duration, Interpolator interpolator) {
        // Reads the pending and running state before stop() clears it, so re-initialising a
        // running view restarts it with the new settings.
        boolean running = mPending || isRunning();
        AnimatorListenerAdapter listener = mPendingListener;
        stop();
        mStartRadius = startRadius;
        mEndRadius = endRadius;
        // Clamps to at least one ring, so a count of 0 or below still draws one.
        mCount = Math.max(1, count);
        mPaint.setColor(color);
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(duration);
        mAnimator.setInterpolator(interpolator);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mFraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        // A waiting one-shot request takes precedence over a repeating one.
        if (listener != null) {
            start(listener);
        } else if (running) {
            start();
        }
    }

    public void start() {
        if (mAnimator == null) {
            mPending = true;
            return;
        }
        if (!mAnimator.isRunning()) {
            mAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAnimator.start();
        }
    }

    public void start(final AnimatorListenerAdapter listener) {
        if (mAnimator == null) {
            mPendingListener = listener;
            return;
        }
        // stop() drops listeners from an earlier pass and resets the drawing. mPendingListener is
        // assigned after it because stop clears that field.
        stop();
        mPendingListener = listener;
        // Repeat count 0 makes this a single pass, so onAnimationEnd fires once after one
        // duration.
        mAnimator.setRepeatCount(0);
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Removes this wrapper so a later pass does not fire it again. Because stop()
                // removes listeners before cancel, a stopped pass never reaches the caller's
                // onAnimationEnd.
                mAnimator.removeAllListeners();
                mPendingListener = null;
                mFraction = 0;
                invalidate();
                listener.onAnimationEnd(animation);
            }
        });
        mAnimator.start();
    }

    public void stop() {
        mPending = false;
        mPendingListener = null;
        if (mAnimator != null) {
            mAnimator.removeAllListeners();
            mAnimator.cancel();
        }
        mFraction = 0;
        invalidate();
    }

    public boolean isRunning() {
        return mAnimator != null && mAnimator.isRunning();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn once the animator stops, so a finished one-shot pass leaves the view
        // blank.
        if (!isRunning()) {
            return;
        }
        // The loop overwrites the paint's alpha for each ring, so the colour's own alpha is saved
        // here and restored afterwards.
        int alpha = mPaint.getAlpha();
        for (int i = 0; i < mCount; i++) {
            // Example with mCount 3 and mFraction 0.5: the rings sit at f 0.5, 0.833 and 0.167
            // (the modulo wraps 1.167), a third of a cycle apart. Each radius grows linearly from
            // start to end while alpha falls from 255 toward 0.
            float f = (mFraction + (float) i / mCount) % 1f;
            mPaint.setAlpha((int) (255 * (1 - f)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, mStartRadius + (mEndRadius - mStartRadius) * f, mPaint);
        }
        mPaint.setAlpha(alpha);
    }
}
