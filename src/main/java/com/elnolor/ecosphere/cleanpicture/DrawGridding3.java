/*
 * Draws the same 150x150 ColorBean grid as a plain View and refreshes it through a Handler. The
 * Handler calls invalidate on message 1 and then queues the next message 2 seconds later, which
 * keeps the redraw loop going. The message chain is started in the constructor, restarted in
 * onAttachedToWindow and cleared in onDetachedFromWindow.
 */
package com.elnolor.ecosphere.cleanpicture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.elnolor.ecosphere.util.LogUtil;

public class DrawGridding3 extends View {

    private Paint paint;
    private ColorBean colorBean;
    int SUM = 150;

    private void initData() {

        colorBean = ColorBean.getInstantiation();

        paint = new Paint();
        //设置是否使用抗锯齿功能  是否要对画笔进行抗锯齿的设置
        paint.setAntiAlias(true);
        // Queues the first refresh from the constructor. onAttachedToWindow later removes it
        // before queuing its own.
        handler.sendEmptyMessageDelayed(1, 2000);
    }

    public DrawGridding3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initData();
    }

    public DrawGridding3(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawGridding3(Context context) {
        this(context, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Width is read on every draw, so a resize takes effect on the next refresh.
        int width = getWidth();
        LogUtil.i("---------" ,width+"");
        for (int i = 0; i < 150; i++) {
            for (int j = 0; j < 150; j++) {
                // Values 0 and 10 are gray and 1 is white. Other values keep the white left from
                // the previous outline.
                switch (colorBean.getResultMinArray()[i][j]) {
                    case 0:
                        //快扫
                        paint.setColor(Color.GRAY);
                        break;
                    case 1:
                        //普扫
                        paint.setColor(Color.WHITE);
                        break;
                    case 10:
                        //地毯 墙壁
                        paint.setColor(Color.GRAY);
                        break;
                    default:
                        break;
                }

                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                // Uses the same integer cell size as DrawGridding, for example width 1080 gives
                // 7-pixel cells.
                canvas.drawRect(width / SUM * j, width / SUM * (i), width / SUM * (j + 1), width / SUM * (i + 1), paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.WHITE);
                canvas.drawRect(width / SUM * j, width / SUM * i, width / SUM * (j + 1), width / SUM * (i + 1), paint);

            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first keeps a single chain of refresh messages, so the rate does not double.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 2000);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clears all pending messages, which stops the loop after the view is detached.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                invalidate();
            }
            // Reposts whatever the message's what value, so the loop never stops by itself.
            handler.sendEmptyMessageDelayed(1, 2000);
        }
    };


}
