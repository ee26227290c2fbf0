/*
 * Draws a circular gauge whose track leaves a gap of empty degrees centred at the bottom, and
 * fills part of that track in proportion to current over total. The setters only store values, and
 * onDraw reads them on the next draw. onDraw paints the background track and two round end caps
 * first. Then, when current is positive, it draws the progress arc and its starting cap; these
 * begin at the bottom-right end of the gap and grow counterclockwise toward the bottom-left end.
 * currentTotal picks the progress color: above 5 gives the cover color, otherwise the warning
 * color.
 */
package com.elnolor.ecosphere.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

public class SuppliesProgressBar extends View {

    private Paint mPaint;
    private int mBackColor;
    private int mCoverColor;
    private int mWarnColor;
    /**
     * Stroke width in pixels, converted from dp by the three-argument setData; until then it is 0,
     * so the track is a hairline and the caps have radius 0.
     */
    float stockWidth;

    /**
     * current is in the same units as total; init sets it to 10, so a new view shows 10 of 300.
     */
    int current = 0, total = 300;
    int currentTotal;
    /**
     * Degrees left open at the bottom of the ring; the progress scale spans 360 minus this, 300 by
     * default.
     */
    float empty = 60;

    public SuppliesProgressBar(Context context) {
        this(context, null);
    }

    public SuppliesProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuppliesProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mBackColor = 0xFFDAD9D9;
        mCoverColor = 0xFF253746;
        mWarnColor = 0xFFEC3E3E;
        setData(10);
    }

    public void setCurrentTotal(int currentTotal) {
        this.currentTotal = currentTotal;
    }

    public void setColor(int backColor, int coverColor, int warnColor) {
        mBackColor = backColor;
        mCoverColor = coverColor;
        mWarnColor = warnColor;
    }

    public void setColor(int coverColor) {
        mCoverColor = coverColor;
    }

    public void setData(int current) {
        this.current = current;
    }

    public void setData(int total, int current) {
        setData(total, current, 20);
    }

    public void setData(int total, int current, int stockWidth) {
        this.total = total;
        this.current = current;
        this.stockWidth = getPx(getContext(), TypedValue.COMPLEX_UNIT_DIP, stockWidth);
    }

    /**
     * wrap_content gives a 200 dp ring, the size the consumables layouts give it; a fixed or
     * match_parent side keeps its size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) getPx(getContext(), TypedValue.COMPLEX_UNIT_DIP, 200);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth(), height = getHeight(), r;
        int centerX = width / 2;
        int centerY = height / 2;
        if (centerX > centerY) {
            r = centerY;
        } else {
            r = centerX;
        }
        // r is the largest radius that fits, less a 20-pixel margin: a 400 by 300 view gives
        // centers 200 and 150 and r = 130.
        r -= 20;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stockWidth);
        mPaint.setColor(mBackColor);
        //创建矩形，椭圆所用到的
        RectF rectF = new RectF(centerX - r, centerY - r, centerX + r, centerY + r);
        //在背景圆环上面画一个结束圆
        canvas.save();
        // Rotating by 120 degrees puts angle 0 at the bottom-left end of the gap; the 300-degree
        // sweep then runs clockwise to the bottom-right end at 60 degrees.
        canvas.rotate(90 + empty / 2, centerX, centerY);
        canvas.drawArc(rectF, 0, 300, false, mPaint);
        //----结束点----
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(1);
        // This bottom-left cap is where a full bar ends, so it takes the cover color once current
        // reaches total; the next cap keeps whatever color is left here.
        if(current >= total){
            mPaint.setColor(mCoverColor);
        }
        canvas.drawCircle(centerX + r, centerY, stockWidth / 2, mPaint);
        canvas.restore();


        //在背景圆环上面画开始点
        canvas.save();
        canvas.rotate(90 - empty / 2, centerX, centerY);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(1);
        canvas.drawCircle(centerX + r, centerY, stockWidth / 2, mPaint);
        canvas.restore();
        //----进度条----
        float contentAngle = (360 - empty) / total * current;
        int color = (currentTotal > 5 ? mCoverColor : mWarnColor);
        mPaint.setColor(color);
        // When current is 0 or negative, only the track and its caps are drawn.
        if (current <= 0) {
            return;
        }
        canvas.save();
        // Starts the arc contentAngle before the bottom-right gap end at 60 degrees, so it ends
        // there and grows counterclockwise as current rises.
        canvas.rotate(90 - (empty / 2 + contentAngle), centerX, centerY);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stockWidth);
        canvas.drawArc(rectF, 0, contentAngle, false, mPaint);
        canvas.restore();
        //----进度条起始点----
        canvas.save();
        canvas.rotate(90 - empty / 2, centerX, centerY);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(1);
        canvas.drawCircle(centerX + r, centerY, stockWidth / 2, mPaint);
        canvas.restore();
    }

    /**
     * Converts value in the given unit to pixels, e.g. 20 dp at density 2 gives 40.
     */
    public static float getPx(Context context, int unit, int value) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(unit, value, metrics);
    }


}
