/*
 * Draws a light grey full ring, an arc over it for the progress, and the percentage text, all
 * sized in onDraw from the current width and height.
 */
package com.elnolor.ecosphere.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with the progress (0-100) and shows the percentage in its middle.
 * setProgress may be called from any thread.
 */
public class RoundProgressBar extends View {
    private static final int MAX = 100;
    /**
     * Volatile because setProgress may run on a worker thread while onDraw reads the value on the
     * UI thread; postInvalidate lets the redraw be requested from any thread.
     */
    private volatile int progress;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = getWidth() / 15f;
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(Color.parseColor("#005EB8"));
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // -90 starts the arc at 12 o'clock; progress 45 sweeps 162 degrees.
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        paint.setTextSize(radius / 2);
        paint.setTextAlign(Paint.Align.CENTER);
        // Moving the baseline down by a third of the text size roughly centres the digits
        // vertically.
        canvas.drawText(progress + "%", cx, cy + paint.getTextSize() / 3, paint);
    }
}
