/*
 * Shows the shared 150x150 grid from ColorBean on a SurfaceView and redraws it every 2 seconds on
 * a background thread. surfaceCreated starts a thread and records it in drawThread. The loop stops
 * when isEnd is set by surfaceDestroyed or setEnd, when drawThread names a different thread, or
 * when no canvas can be locked. Each cell is filled in a colour chosen by its value, then outlined
 * in white so the outlines form grid lines.
 */
package com.elnolor.ecosphere.cleanpicture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.elnolor.ecosphere.util.LogUtil;

public class DrawGridding extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder holder;
    private Paint paint;
    private ColorBean colorBean;
    private static final String TAG = "DrawGridding";
    /**
     * Volatile because the UI thread writes it and the draw thread reads it.
     */
    private volatile boolean isEnd = false;
    /**
     * Volatile so that the draw loop sees a newer thread here and exits.
     */
    private volatile Thread drawThread;
    /**
     * Number of cells per row and column, used to work out the cell size in pixels.
     */
    int SUM = 150;

    private void initData() {

        colorBean = ColorBean.getInstantiation();

        paint=new Paint();
        //设置是否使用抗锯齿功能  是否要对画笔进行抗锯齿的设置
        paint.setAntiAlias(true);
        holder = getHolder();
        // Registers the callbacks so that the surface lifecycle starts and stops the draw thread.
        holder.addCallback(this);

    }
    public DrawGridding(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initData();
    }

    public DrawGridding(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawGridding(Context context) {
        this(context, null);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Cleared so that a recreated surface draws again after an earlier setEnd(true) or
        // surfaceDestroyed.
        isEnd=false;
        // Replacing drawThread makes any older loop fail its identity check and stop.
        drawThread = new Thread(new MyTherad());
        drawThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
       isEnd=true;
        LogUtil.i(TAG,"surfaceDestroyed");
    }

    class MyTherad implements Runnable  {

        @Override
        public void run() {
            // Width is read once per thread, so a resize is only picked up when a new thread
            // starts.
            int width=getWidth();
            while(!isEnd && Thread.currentThread() == drawThread) {
                Canvas canvas = holder.lockCanvas(null);
                // lockCanvas returns null when the surface is not available, and the thread then
                // ends.
                if (canvas == null) {
                    break;
                }
                canvas.drawColor(Color.WHITE);
                for (int i = 0; i < 150; i++) {
                    for (int j = 0; j < 150; j++) {
                        // Value 0 is grey, and 1 and 10 are white. Any other value keeps the
                        // current paint colour, which is the white set for the previous cell's
                        // outline.
                        switch (colorBean.getResultMinArray()[i][j]) {
                            case 0:
                                //快扫
                                paint.setColor(Color.parseColor("#c8c8c9"));
                                break;
                            case 1:
                                //普扫
                                paint.setColor(Color.WHITE);
                                break;
                            case 10:
                                //地毯 墙壁
                                paint.setColor(Color.WHITE);
                                break;
                            default:
                                break;
                        }

                        paint.setStyle(Paint.Style.FILL_AND_STROKE);
                        // Cell size uses integer division, so for example a width of 1080 gives
                        // 1080/150 = 7 pixels per cell and the grid covers 1050 pixels. Any width
                        // under 150 gives a cell size of 0.
                        canvas.drawRect(width/SUM*j, width/SUM*(i) , width/SUM*(j+1), width/SUM*(i + 1), paint);



                        // The second pass strokes the same rectangle in white to draw the grid
                        // lines.
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setColor(Color.WHITE);
                       canvas.drawRect(width/SUM*j, width/SUM*i, width/SUM*(j+1), width/SUM*(i+1), paint);

                    }
                }
                // Posting releases the locked canvas, which is needed before the next lockCanvas.
                holder.unlockCanvasAndPost(canvas);

                //刷新周期2000毫秒
                try {
                    // Sets the 2000 ms refresh period. An interrupt is only logged, and the loop
                    // goes on.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * 设置绘制线程的结束标志
     * @param end
     */
    public void setEnd(boolean end) {
        // The loop sees the flag at its next check, which can be up to one 2-second sleep later.
        isEnd=end;
    }
}
