/*
 * Draws a 270-degree gauge. onDraw sizes everything from the current width and height, paints the
 * remaining part and then the progress part, and draws the two texts last. Each setter stores its
 * value and invalidates, so the next draw uses it.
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
 * An open arc (270 degrees) that fills with the progress (0-100), with a centre text and a suffix
 * under it, e.g. "30" and "days".
 */
public class ArcProgress extends View {
    private static final float ARC_ANGLE = 270f;
    private int progress;
    private String centerText = "";
    private String suffixText = "";
    private int textColor = Color.parseColor("#005EB8");
    /**
     * Colour of the part not yet reached; no setter changes it, so it stays light grey.
     */
    private int finishedStrokeColor = Color.LTGRAY;
    private int unfinishedStrokeColor = Color.parseColor("#005EB8");
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public ArcProgress(Context context) {
        this(context, null);
    }

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        // Clamped to 0-100; for example, 150 is stored as 100 and -5 as 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setCenterText(String centerText) {
        this.centerText = centerText;
        invalidate();
    }

    public void setSuffixText(String suffixText) {
        this.suffixText = suffixText;
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }

    /** colour of the part still left (the progress part) */
    public void setUnfinishedStrokeColor(int unfinishedStrokeColor) {
        this.unfinishedStrokeColor = unfinishedStrokeColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is a twentieth of the width and is taken off the radius so the thick line
        // stays inside the view; for example, a 200x200 view gives stroke 10 and radius 90.
        float stroke = getWidth() / 20f;
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // The arc starts at 135 degrees (Android angles run clockwise from 3 o'clock), which puts
        // the 90-degree gap at the bottom. At progress 30 the progress arc sweeps 81 degrees, and
        // the remaining arc starts at 216.
        float start = 270 - ARC_ANGLE / 2;
        float done = ARC_ANGLE * progress / 100f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(finishedStrokeColor);
        canvas.drawArc(oval, start + done, ARC_ANGLE - done, false, paint);
        paint.setColor(unfinishedStrokeColor);
        canvas.drawArc(oval, start, done, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(radius / 2);
        canvas.drawText(centerText, cx, cy, paint);
        paint.setTextSize(radius / 5);
        canvas.drawText(suffixText, cx, cy + radius / 3, paint);
    }
}
