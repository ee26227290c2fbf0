/*
 * Draws a filled arrow pointing right across the view's full bounds, in a color taken from
 * resources. onLayout caches the view's size, and every onDraw rebuilds the path from those cached
 * values before painting it.
 */
package com.elnolor.ecosphere.dg726.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.elnolor.ecosphere.intl.R;

/**
 * 箭头符号
 */
public class ArrowView extends View {

    private float mWidth;
    private float mHeight;
    private Paint mPaint;
    private Path mPath;
    /**
     * Horizontal thickness of the arrow band in pixels, fixed at 35.
     */
    private float mArrayWidth;

    public ArrowView(Context context) {
        this(context, null);
    }

    public ArrowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArrowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mArrayWidth = 35.0f;
        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.array_c8c8c9));
        // Filling and stroking with width 5 makes the drawn edges reach about 2.5 px past the
        // path.
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setStrokeWidth(5);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Sizes update only when the bounds change; before the first layout both are 0, so nothing
        // shows.
        if (changed) {
            mWidth = getWidth();
            mHeight = getHeight();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        generatePath();
        canvas.drawPath(mPath, mPaint);
    }

    private void generatePath() {
        mPath = new Path();
        // Outer edge runs from the top middle to the right-middle tip to the bottom middle, then
        // the inner edge runs back shifted left by mArrayWidth; with width 100 and height 80:
        // (50,0), (100,40), (50,80), (15,80), (65,40), (15,0).
        mPath.moveTo(mWidth / 2, 0);
        mPath.lineTo(mWidth, mHeight / 2);
        mPath.lineTo(mWidth / 2, mHeight);
        mPath.lineTo(mWidth / 2 - mArrayWidth, mHeight);
        mPath.lineTo(mWidth - mArrayWidth, mHeight / 2);
        mPath.lineTo(mWidth / 2 - mArrayWidth, 0);
        mPath.close();
    }
}
