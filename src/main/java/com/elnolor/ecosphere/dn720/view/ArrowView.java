/*
 * Draws a filled, right-pointing chevron that spans the view's whole width and height. onLayout
 * caches the width and height whenever the bounds change. onDraw rebuilds the outline from those
 * cached values on every draw, so the shape follows any resize.
 */
package com.elnolor.ecosphere.dn720.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.elnolor.ecosphere.intl.R;

public class ArrowView extends View {
    private Paint mPaint;
    private Path mPath;
    // 箭头的宽度
    private float mArrayWidth;

    private float mWidth;
    private float mHeight;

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
        // Horizontal thickness of the chevron band in pixels: the inner edge runs parallel to the
        // outer edge, shifted left by this amount.
        mArrayWidth = 35;

        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.array_c8c8c9));
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setStrokeWidth(5);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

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

    /**
     * 生成箭头路径
     */
    private void generatePath() {
        // For a 100 by 80 view, the outline runs (50,0), (100,40), (50,80), (15,80), (65,40),
        // (15,0) and then closes back to the start.
        mPath = new Path();

        mPath.moveTo(mWidth / 2, 0);
        mPath.lineTo(mWidth, mHeight / 2);
        mPath.lineTo(mWidth / 2, mHeight);
        mPath.lineTo(mWidth / 2 - mArrayWidth, mHeight);
        mPath.lineTo(mWidth - mArrayWidth, mHeight / 2);
        mPath.lineTo(mWidth / 2 - mArrayWidth, 0);
        mPath.close();
    }
}
