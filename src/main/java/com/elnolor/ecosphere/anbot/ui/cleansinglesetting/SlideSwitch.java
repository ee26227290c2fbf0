/*
 * Custom on/off switch drawn as a grey track, a theme-colour overlay whose alpha runs from 0 (off)
 * to 255 (on), and a white slider, in either a rectangular or a rounded shape. The initial state,
 * colour and shape come from XML attributes. Every measure pass recomputes the slider's travel and
 * puts it at the rest position for isOpen. moveToDest animates on a worker thread by stepping
 * frontRect_left and alpha and invalidating, then reports the result through a Handler. setChecked
 * jumps straight to the end state and calls the listener synchronously.
 */
package com.elnolor.ecosphere.anbot.ui.cleansinglesetting;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.util.LogUtil;

/**
 * 自定义滑动开关按钮  <br/>
 */
public class SlideSwitch extends View {

    // ------------ constants ----------------
    private static final int RIM_SIZE = 2;
    /**
     * Values of the shape XML attribute; any value other than SHAPE_RECT is drawn as the rounded
     * shape.
     */
    public static final int SHAPE_RECT = 1;
    public static final int SHAPE_CIRCLE = 2;

    private static final int COLOR_THEME = Color.parseColor("#ff00ee00");


    /**
     * 滑动开关状态监听器
     *
     */
    public interface SlideListener {
        void open(int pos);

        void close(int pos);
    }


    //  variable declaration
    // ------------------   attrs --------------
    private int shape;
    /**
     * Written by the animation thread in moveToDest and read on the main thread through isChecked.
     */
    private boolean isOpen;
    private int color_theme;    // 主题色
    /**
     * These fields belong to each SlideSwitch, so every switch keeps its own slider position and
     * alpha.
     */
    public volatile int min_left;    // 滑块左边界极小值
    public volatile int max_left;    // 滑块左边界极大
    public volatile int alpha = 0;
    public int diffX;
    public int eventStartX;
    public int eventLastX;
    public volatile int frontRect_left_begin = RIM_SIZE;
    public volatile int frontRect_left;    // 滑块左边界实时值


    public boolean isone = true;
    // ------------------------------------------
    private SlideListener listener = null;
    private Rect frontRect;
    private Rect backRect;


    /**
     * Cached from the measured size in initDrawingVal; backRect and the slider limits are derived
     * from them.
     */
    private int widthVal;
    private int heightVal;
    private Paint paint = new Paint();

    public SlideSwitch(Context context) {
        this(context, null);
    }

    public SlideSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads theme colour, initial state and shape, defaulting to COLOR_THEME, off and SHAPE_RECT.
     * The typed array is recycled once read.
     */
    public SlideSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.slideswitch);
        color_theme = typedArray.getColor(R.styleable.slideswitch_theme_color, COLOR_THEME);
        isOpen = typedArray.getBoolean(R.styleable.slideswitch_isOpen, false);
        shape = typedArray.getInt(R.styleable.slideswitch_shape, SHAPE_RECT);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Defaults to 280 by 140 px when the layout leaves the size open. For SHAPE_CIRCLE a width
        // below the height is widened to twice the height, e.g. 100 by 140 becomes 280 by 140.
        int widthSize = measureDimension(280, widthMeasureSpec);
        int heightSize = measureDimension(140, heightMeasureSpec);
        if (shape == SHAPE_CIRCLE && widthSize < heightSize) {
            widthSize = heightSize * 2;
        }
        setMeasuredDimension(widthSize, heightSize);
        // Runs on each measure, so a relayout during an animation snaps the slider back to the
        // rest position for isOpen.
        initDrawingVal();
    }

    /**
     * 初始化绘制所需数据
     */
    public void initDrawingVal() {
        widthVal = getMeasuredWidth();
        heightVal = getMeasuredHeight();
        System.out.println("---isopen---" + isOpen + "=====" + widthVal);
        backRect = new Rect(0, 0, widthVal, heightVal);
        min_left = RIM_SIZE;
        if (shape == SHAPE_RECT) {
            // The rectangular slider is half the width: at width 280, max_left is 140 and the
            // slider spans 140 to 278, leaving a 2 px rim.
            max_left = widthVal / 2;
        } else {
            // The rounded slider is a square with side height - 2*RIM_SIZE, kept RIM_SIZE from the
            // right edge: at 280 by 140 it spans 142 to 278.
            max_left = widthVal - (heightVal - 2 * RIM_SIZE) - RIM_SIZE;
        }
        if (isOpen) {
            frontRect_left = max_left;
            alpha = 255;
        } else {
            frontRect_left = RIM_SIZE;
            alpha = 0;
        }
        frontRect_left_begin = frontRect_left;
    }

    /**
     * Determines one dimension (width or height) of this view
     *
     * @param defaultSize A sensible default size if the spec does not fix the size
     * @param measureSpec 期望尺寸
     * @return The size of the view, honoring constraints from measureSpec
     */
    public int measureDimension(int defaultSize, int measureSpec) {
        // EXACTLY takes the spec size, AT_MOST caps the default (280 with AT_MOST 200 gives 200),
        // and UNSPECIFIED keeps the default.
        int result = defaultSize;
        int specMode = MeasureSpec.getMode(measureSpec);    //布局文件对应期望尺寸的模式
        int specSize = MeasureSpec.getSize(measureSpec);    //布局文件对应期望尺寸的大小
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(result, specSize);
        }
        return result;
    }

    /*
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // setColor also resets the paint's alpha, so the grey track and white slider are opaque.
        // Only the theme overlay uses the animated alpha, making the colour fade in as the switch
        // opens.
        if (shape == SHAPE_RECT) {
            paint.setColor(Color.GRAY);
            canvas.drawRect(backRect, paint);
            paint.setColor(color_theme);
            paint.setAlpha(alpha);
            canvas.drawRect(backRect, paint);

            frontRect = new Rect(frontRect_left, RIM_SIZE, frontRect_left + getMeasuredWidth() / 2 - 2, getMeasuredHeight() - RIM_SIZE);
            paint.setColor(Color.WHITE);
            canvas.drawRect(frontRect, paint);
        } else {
            // With a height of 140, r is 68. The 136 px slider then has corners of half its side
            // and draws as a circle inside a pill-shaped track.
            int r = backRect.height() / 2 - RIM_SIZE;
            paint.setColor(Color.GRAY);
            canvas.drawRoundRect(new RectF(backRect), r, r, paint);
            paint.setColor(color_theme);
            paint.setAlpha(alpha);
            canvas.drawRoundRect(new RectF(backRect), r, r, paint);

            frontRect = new Rect(frontRect_left, RIM_SIZE, frontRect_left + backRect.height() - 2 * RIM_SIZE, backRect.height() - RIM_SIZE);
            paint.setColor(Color.WHITE);
            canvas.drawRoundRect(new RectF(frontRect), r, r, paint);
        }
    }

    /**
     * 在主线程刷新view
     */
    public void invalidateView() {

        // Needed because moveToDest calls this from its worker thread, where only postInvalidate
        // may be used.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }

    }

    public void setSlideListener(SlideListener slideListener) {
        this.listener = slideListener;
    }

    /**
     * 移动到目标位置的动画实现
     *
     * @param toRight true:移动至最右边;false:移动至最左边
     */
    public void moveToDest(final boolean toRight, final int pos) {
        // Bound to the caller's looper, so open and close run on the calling thread. moveToDest
        // must therefore be called from a thread that has a Looper, normally the main thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    listener.open(pos);
                } else {
                    listener.close(pos);
                }

            }
        };
        new Thread(new Runnable() {

            @Override
            public void run() {
                LogUtil.d("tracy", "Runnable");
                if (toRight) {// 向右滑动
                    // Alpha tracks the position: with max_left 140, a slider at 70 gets alpha 127.
                    // Each step moves 3 px and sleeps 3 ms. The loop runs one step past the limit,
                    // and the lines after it clamp position and alpha.
                    while (frontRect_left <= max_left) {
                        alpha = (int) ((((float) frontRect_left) * 255) / (float) max_left);
                        invalidateView();
                        frontRect_left += 3;
                        try {
                            Thread.sleep(3);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    alpha = 255;
                    frontRect_left = max_left;
                    isOpen = true;
                    if (listener != null) {
                        // Sent only if a listener is set; the message code (1 or 0) picks open or
                        // close in the handler above.
                        handler.sendEmptyMessage(1);
                    }
                    frontRect_left_begin = max_left;
                } else {// 向左滑动
                    while (frontRect_left >= min_left) {
                        // Same formula as opening, so alpha falls from its current value toward 0
                        // as the slider moves left.
                        alpha = (int) ((((float) frontRect_left) * 255) / (float) max_left);
                        invalidateView();
                        frontRect_left -= 3;
                        try {
                            Thread.sleep(3);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    alpha = 0;
                    frontRect_left = min_left;
                    isOpen = false;
                    if (listener != null) {
                        handler.sendEmptyMessage(0);
                    }
                    frontRect_left_begin = min_left;
                }
            }
        }).start();

    }

    /**
     * 设定可滑动的View的状态
     *
     * @param isOpen true:设定为'on'的状态;false:设定为'off'的状态
     */
    public void setChecked(boolean isOpen, int pos) {
        // No animation. initDrawingVal uses the last measured size, which is zero before the first
        // layout, but onMeasure recomputes the positions from isOpen. The listener runs on the
        // calling thread, unlike in moveToDest.
        this.isOpen = isOpen;
        initDrawingVal();
        invalidateView();
        if (listener != null) {
            if (isOpen) {
                listener.open(pos);
            } else {
                listener.close(pos);
            }
        }
    }

    /**
     * 返回可滑动的View的当前状态
     *
     * @return true:'on'的状态;false:'off'的状态
     */
    public boolean isChecked() {
        return isOpen;
    }

    /**
     * 设置Button的形状类型
     *
     * @param shape
     */
    public void setShapeType(int shape) {
        // Only stores the value; the new shape shows on the next measure and draw.
        this.shape = shape;
    }
}
