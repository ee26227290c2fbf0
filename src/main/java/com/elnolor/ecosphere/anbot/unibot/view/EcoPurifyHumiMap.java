/*
 * Extends the unibot map with placing and confirming work points for a purifier or humidifier. In
 * set-path mode, a tap inside the first outline region drops a pending point, but only if fewer
 * than six work points exist. In select-point mode, a tap within 20 of a work-line segment drops
 * the point instead. The pending point is drawn as a bubble with a delete icon above and a confirm
 * icon below. Confirming hands the point to mOnMapChangeListener, and either icon clears it. The
 * drawing hooks also paint the stored work points, the dashed work lines and the spot point taken
 * from mapData.
 */
package com.elnolor.ecosphere.anbot.unibot.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.elnolor.ecosphere.RobotBase.BaseActivity;
import com.elnolor.ecosphere.anbot.model.Point;
import com.elnolor.ecosphere.anbot.unibot.model.BaseMapData;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.util.ElnolorUtil;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class EcoPurifyHumiMap extends EcoUnibotMap {
    public EcoPurifyHumiMap(Context context) {
        super(context);
    }

    public EcoPurifyHumiMap(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EcoPurifyHumiMap(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Mode flags. isSetPath is tested first, so it wins if both are set.
     */
    private boolean isSetPath = false;
    private boolean isSelectPoint = false;
    /**
     * Pending point in map coordinates, or null when no bubble is shown.
     */
    private Point workNode;

    @Override
    protected void onTouchDown(MotionEvent event) {
        super.onTouchDown(event);
    }

    @Override
    protected void onTouchMove(MotionEvent event) {
        super.onTouchMove(event);
    }

    @Override
    protected void onTouchUp(MotionEvent event) {
        // Tap handling runs only when the base mode is MODE.DOWN, and super.onTouchUp runs at the
        // end unless a branch returns early.
        if (mode == MODE.DOWN) {
            if (isSetPath) {
                if (workNode == null) {
                    List<List<Point>> paths = (List<List<Point>>) mapData.getMapData(BaseMapData.TYPE_MAP_OUTLINE_ALL);
                    Map<String, Point> workNodesM = (Map<String, Point>) mapData.getMapData(BaseMapData.TYPE_MAP_WORK_POINTS);
                    //限制最多只能设置6个工作点
                    if (workNodesM != null && workNodesM.size() == 6) {
                        ((BaseActivity)mContext).showDialogTip(mContext.getString(R.string.set_point_hint),getResources().getString(R.string.i_see));
                        // Returning here also skips super.onTouchUp for this touch.
                        return;
                    }

                    // Region 0 decides placement: a tap outside it breaks the loop at once. A tap
                    // inside region 0 that also falls inside a later region sets workNode at i=0
                    // and then clears it at that later i. For example, a tap inside paths 0 and 2
                    // ends with no pending point.
                    for (int i = 0; i < paths.size(); i++) {
                        List<Point> path = paths.get(i);
                        //判断手指落点是否在该区域内
                        boolean contentPoint = isContentPoint(getPath(path), event);
                        if (contentPoint) {
                            if (i == 0) {//手指落在了第一个区域内，在这个点创建一个工作点气泡
                                // Screen to map coordinates: subtract the offset, then scale. With
                                // x=300, x_=100 and a scale/startScale of 2, this gives
                                // (300-100)*2 = 400.
                                workNode = new Point((int) ((event.getX() - x_) * (scale / startScale)),
                                        (int) ((event.getY() - y_) * (scale / startScale)));
                            } else {
                                workNode = null;
                            }
                        } else {
                            if (i == 0)
                                break;
                        }
                        postInvalidate();
                    }
                } else {
                    // The hit boxes use the same ±half-bubble-height offsets as
                    // drawSelectWorkNode, so they match the icons drawn. Taps elsewhere leave the
                    // bubble as it is.
                    float workNodeX = getPointX(workNode);
                    float workNodeY = getPointY(workNode);
                    Bitmap v = mapData.getImage(BaseMapData.BITMAP_DRAW_WORKNODE_BG);
                    Bitmap closeIcon = mapData.getImage(BaseMapData.BITMAP_DRAW_WORKNODE_DELETE);
                    Bitmap okIcon = mapData.getImage(BaseMapData.BITMAP_DRAW_WORKNODE_CONFIM);
                    RectF closeRect = getDrawRectF(workNodeX, workNodeY, closeIcon, -v.getHeight() / 2);
                    RectF okRect = getDrawRectF(workNodeX, workNodeY, okIcon, v.getHeight() / 2);
                    //如果触点在取消的位置
                    if (closeRect.contains(event.getX(), event.getY())) {
                        workNode = null;
                        postInvalidate();
                    } else if (okRect.contains(event.getX(), event.getY())) {
                        if (mOnMapChangeListener != null) {
                            mOnMapChangeListener.onWorkNodeSelecterListener(workNode);
                        }
                        workNode = null;
                        postInvalidate();
                    }
                }
            } else if (isSelectPoint) {
                if (workNode == null) {
                    // Every segment of every line is tested with a tolerance of 20, and lines with
                    // fewer than two points are skipped. The first hit places the point and
                    // returns without calling super.onTouchUp.
                    List<List<Point>> disnfectLines = (List<List<Point>>) mapData.getMapData(BaseMapData.TYPE_MAP_WORK_LINES);
                    if (disnfectLines != null && disnfectLines.size() > 0) {
                        //判断触点是否落在消毒线路上
                        for (List<Point> points : disnfectLines) {
                            if (points == null || points.size() <= 1) {
                                continue;
                            }
                            for (int i = 1; i < points.size(); i++) {
                                boolean drawPoint = isOnLine(20, event, points.get(i - 1), points.get(i));
                                if (drawPoint) {
                                    workNode = new Point((int) ((event.getX() - x_) * (scale / startScale)),
                                            (int) ((event.getY() - y_) * (scale / startScale)));
                                    postInvalidate();
                                    return;
                                }
                            }
                        }
                    }
                } else {
                    float workNodeX = getPointX(workNode);
                    float workNodeY = getPointY(workNode);
                    Bitmap v = mapData.getImage(BaseMapData.BITMAP_DRAW_WORKNODE_BG);
                    Bitmap closeIcon = mapData.getImage(BaseMapData.BITMAP_DRAW_WORKNODE_DELETE);
                    Bitmap okIcon = mapData.getImage(BaseMapData.BITMAP_DRAW_WORKNODE_CONFIM);
                    RectF closeRect = getDrawRectF(workNodeX, workNodeY, closeIcon, -v.getHeight() / 2);
                    RectF okRect = getDrawRectF(workNodeX, workNodeY, okIcon, v.getHeight() / 2);
                    //如果触点在取消的位置
                    if (closeRect.contains(event.getX(), event.getY())) {
                        workNode = null;
                        postInvalidate();
                    } else if (okRect.contains(event.getX(), event.getY())) {
                        if (mOnMapChangeListener != null) {
                            mOnMapChangeListener.onWorkNodeSelecterListener(workNode);
                        }
                        // Confirming here also leaves select-point mode, while set-path mode stays
                        // on so more points can be placed.
                        isSelectPoint=false;
                        workNode = null;
                        postInvalidate();
                    }
                }
            }
        }
        super.onTouchUp(event);
    }

    @Override
    protected void drawExtend(Canvas canvas) {
        // Stored points and lines come first, then the spot marker; the pending bubble is drawn
        // separately in drawExtendTop.
        drawWorkNodePoints(canvas);
        //绘制消毒起始点
        drawSpotPoint(canvas);
    }

    @Override
    protected void drawExtendTop(Canvas canvas) {
        drawSelectWorkNode(canvas);
    }

    private void drawSpotPoint(Canvas canvas) {
        Point spotPoint = (Point) mapData.getMapData(BaseMapData.TYPE_MAP_WORK_SPOT_POINT);
        if (spotPoint != null) {
            Bitmap spotD = mapData.getImage(BaseMapData.BITMAP_DRAW_WORKNODE_STATUS);
            drawBitmapBottom(canvas, spotD, spotPoint);
        }
    }

    private void drawWorkNodePoints(Canvas canvas) {
        // Keys starting with "-" are drawn with the centre icon centred on the point, and the
        // others with the status icon through drawBitmapBottom. Work lines are drawn only when at
        // least one work point exists.
        Map<String, Point> workNodesM = (Map<String, Point>) mapData.getMapData(BaseMapData.TYPE_MAP_WORK_POINTS);
        if (workNodesM != null && !workNodesM.isEmpty()) {
            Set<String> names = workNodesM.keySet();
            for (String name : names) {
                Point workNode = workNodesM.get(name);
                if (workNode != null) {
                    //绘制选中的工作点
                    if (name.startsWith("-")) {
                        Bitmap b = mapData.getImage(BaseMapData.BITMAP_DRAW_WORKNODE_CENTER);
                        drawBitmap(canvas, b, workNode);
                    } else {
                        //绘制消毒工作点
                        Bitmap b = mapData.getImage(BaseMapData.BITMAP_DRAW_WORKNODE_STATUS);
                        drawBitmapBottom(canvas, b, workNode);
                    }
                }
            }
            drawWorkLines(canvas);
        }
    }

    @Override
    protected void drawSelectWorkNode(Canvas canvas) {
        // The bubble is layered as background, centre icon, delete icon at -h/2 and confirm icon
        // at +h/2, where h is the background height.
        if (workNode != null) {
            float workNodeX = getPointX(workNode);
            float workNodeY = getPointY(workNode);
            Bitmap v = mapData.getImage(BaseMapData.BITMAP_DRAW_WORKNODE_BG);
            Bitmap defaultImg = mapData.getImage(BaseMapData.BITMAP_DRAW_WORKNODE_CENTER);
            Bitmap closeIcon = mapData.getImage(BaseMapData.BITMAP_DRAW_WORKNODE_DELETE);
            Bitmap okIcon = mapData.getImage(BaseMapData.BITMAP_DRAW_WORKNODE_CONFIM);
            drawBitmap(canvas, v, workNodeX, workNodeY);
            drawBitmap(canvas, defaultImg, workNodeX, workNodeY);
            drawBitmap(canvas, closeIcon, workNodeX, workNodeY - v.getHeight() / 2);
            drawBitmap(canvas, okIcon, workNodeX, workNodeY + v.getHeight() / 2);
        }
    }

    /**
     * Each line is drawn as a 3 dp blue dashed stroke with 10 on and 5 off, phase 1. The path
     * effect is cleared afterwards because mPaint is shared with other drawing.
     */
    private void drawWorkLines(Canvas canvas) {
        List<List<Point>> lines = (List<List<Point>>) mapData.getMapData(BaseMapData.TYPE_MAP_WORK_LINES);
        if (lines != null && lines.size() > 0) {
            mPaint.setColor(Color.BLUE);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(ElnolorUtil.dp2px(getContext(), 3));
            PathEffect effect = new DashPathEffect(new float[]{10, 5, 10, 5}, 1);
            mPaint.setPathEffect(effect);
            for (int i = 0; i < lines.size(); i++) {
                List<Point> lineList = lines.get(i);
                Path path = getPath(lineList);
                canvas.drawPath(path, mPaint);
            }
            mPaint.setPathEffect(null);
        }
    }

    /**
     * Shifts the centre by offsetY first. For example, y=200 with offsetY=-50 centres the
     * rectangle at y=150.
     */
    private RectF getDrawRectF(float x, float y, Bitmap v, float offsetY) {
        return getDrawRectF(x, y + offsetY, v);
    }

    /**
     * Builds a bitmap-sized rectangle centred on (x, y). The halves come from integer division, so
     * a 41 px wide icon gives a half-width of 20. A 40x30 icon at (100, 150) gives the rectangle
     * 80, 135, 120, 165.
     */
    private RectF getDrawRectF(float x, float y, Bitmap v) {
        float iw = v.getWidth() / 2;
        float ih = v.getHeight() / 2;
        return new RectF(x - iw, y - ih, x + iw, y + ih);
    }

    @Override
    public void reset() {
        // Clears both modes and any pending bubble on top of the base reset.
        super.reset();
        isSetPath = false;
        isSelectPoint = false;
        workNode = null;
    }

    /**
     * Neither this nor the select-point toggles clear a pending workNode.
     */
    public void openSetPath(boolean isOpen) {
        isSetPath = isOpen;
    }

    public void openSelectPoint() {
        isSelectPoint = true;
    }

    public void closeSelectpoint() {
        isSelectPoint = false;
    }
}
