/*
 * Animates expanding rings. init builds an endlessly repeating 0-to-1 animator whose updates store
 * the fraction and redraw. start shows the view and runs the animator, and stop cancels it and
 * hides the view. Nothing is drawn before init or while the animator isn't running.
 */
package com.elnolor.ecosphere.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * Rings that grow from startRadius to endRadius and fade, repeated while started (a command is
 * pending). init sets the rings: colour, count and one ring's duration.
 */
public class OnceRippleView extends View {
    private int startRadius;
    private int endRadius;
    private int count = 1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float fraction;

    public OnceRippleView(Context context) {
        this(context, null);
    }

    public OnceRippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void init(int startRadius, int endRadius, int color, int count, int duration, Interpolator interpolator) {
        this.startRadius = startRadius;
        this.endRadius = endRadius;
        // There is always at least one ring. The stroke is a tenth of the radius growth, at least
        // 1 px; for example, radii 20 to 120 give a 10 px stroke.
        this.count = Math.max(1, count);
        paint.setColor(color);
        paint.setStrokeWidth(Math.max(1, (endRadius - startRadius) / 10f));
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    public void start() {
        // Guarded so that calling start while already running doesn't restart the animation;
        // before init it does nothing.
        if (animator != null && !animator.isStarted()) {
            setVisibility(VISIBLE);
            animator.start();
        }
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
        }
        fraction = 0;
        setVisibility(INVISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animator == null || !animator.isRunning()) {
            return;
        }
        for (int i = 0; i < count; i++) {
            // Ring i is offset by i/count of a cycle and wraps at 1, which spaces the rings
            // evenly. With count 3 and fraction 0.5, the rings sit at 0.5, 0.833 and 0.167 with
            // alpha 127, 42 and 212.
            float f = (fraction + (float) i / count) % 1f;
            paint.setAlpha((int) (255 * (1 - f)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, startRadius + (endRadius - startRadius) * f, paint);
        }
    }
}
