/*
 * Abstract Android View that draws a robot's map from a BaseMapData and lets the user pan it with
 * one finger and pinch-zoom it with two. On the first draw after a measure or reset, the map
 * outline is fitted and centred. Each frame then stacks the background fill, the subclass hooks,
 * the outline, obstacles, Wi-Fi areas, the charger and the robot. Every map point is projected
 * through the shared offsets x_, y_ and the effective scale scale/startScale. Touch events drive a
 * small mode machine that updates those fields, and refresh callbacks from mapData schedule
 * redraws.
 */
package com.elnolor.ecosphere.anbot.unibot.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elnolor.ecosphere.anbot.model.DeebotPoint;
import com.elnolor.ecosphere.anbot.model.Point;
import com.elnolor.ecosphere.anbot.model.WifiArea;
import com.elnolor.ecosphere.anbot.unibot.model.BaseMapData;
import com.elnolor.ecosphere.util.ElnolorUtil;

import java.util.List;
import java.util.Map;

public abstract class EcoUnibotMap extends View implements BaseMapData.OnRefreshListener {

    public enum MODE {NONE, DRAG, ZOOM, DOWN, DRAGPOINT, DRAGOBSTACLE, SPOTPOINT}

    // 模板中画布需要的变量-----------------------------------------------
    protected float x_;
    /**
     * x_ and y_ are the screen-pixel offsets used when map points are projected; calculationScale
     * sets them to centre the outline, and dragging adds finger movement to them. scale is map
     * units per pixel, so a larger value shows the map smaller.
     */
    protected float y_;
    /** 缩放系数 */
    protected float scale = 0f;
    /** 缩放系数min */
    protected float minScale = 0f;
    /** 缩放系数 anbot */
    protected float anbotScale = 0f;

    /**
     * Fill colour for the area inside the map outline, drawn first so every later layer sits on
     * top of it.
     */
    private int defauleColor = 0xFFEFF0F0;

    /**
     * Ratio of current to starting finger distance during a pinch; it returns to 1 once
     * onPointerUp folds it into scale.
     */
    protected float startScale = 1;
    /**
     * When false, onTouchEvent hands every event to View, so neither panning nor zooming happens;
     * closeZoom clears it and reset sets it again.
     */
    protected boolean canTouch = true;

    // 画笔
    protected Paint mPaint;

    /**
     * Last raw screen touch position, the reference for the drag threshold and for each drag step.
     */
    protected int current_x;
    protected int current_y;

    /**
     * This class itself only moves between NONE, DOWN, DRAG and ZOOM; the other values are never
     * set here.
     */
    protected MODE mode = MODE.NONE;

    protected OnMapChangeListener mOnMapChangeListener;

    // 模板数据
    protected BaseMapData mapData;

    private boolean showWifiArea = false;

    public enum CHANGETYPE {VWALL, POINT, SPOTPOINT, RECTANGLEVW, LINEARVW}

    public enum OPT {DEL, UPDATE, ADD}

    public void setShowWifiArea(boolean showWifiArea) {
        this.showWifiArea = showWifiArea;
        postInvalidate();
    }

    /**
     * Index 0 fills Wi-Fi areas whose getQ() is 1, index 1 fills all others.
     */
    private int[] wifiColors = new int[]{0x339FCFFF, 0x33FFA1A1};

    public EcoUnibotMap(Context context) {
        this(context, null);
    }

    public EcoUnibotMap(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EcoUnibotMap(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    protected Context mContext;

    // 缩放参数--------------------------------------------------------------------------
    private float startLength;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events are consumed only while touch is enabled and mapData exists and wants to be
        // shown; otherwise View's default handling decides the result.
        if (canTouch && mapData != null && mapData.needShow()) {
            // 单指或多指操作：地图本身在滑动或者缩放的操作。这里使用switch来做：
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                // Masking with ACTION_MASK strips the pointer index bits, so second-finger events
                // match ACTION_POINTER_DOWN and ACTION_POINTER_UP.
                case MotionEvent.ACTION_DOWN:
                    onTouchDown(event);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    onPointerUp(event);
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    onPointerDown(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    onTouchMove(event);
                    break;
                // The hook runs first and can still read the gesture's mode; clearing it
                // afterwards makes the next gesture start from NONE.
                case MotionEvent.ACTION_UP:
                    onTouchUp(event);
                    mode = MODE.NONE;
                    break;
            }
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * Enters DOWN rather than DRAG so small jitter is not treated as panning; raw coordinates are
     * recorded as the reference.
     */
    protected void onTouchDown(MotionEvent event) {
        mode = MODE.DOWN;
        current_x = (int) event.getRawX();
        current_y = (int) event.getRawY();
    }

    protected void onTouchUp(MotionEvent event) {
        // do nothing
    }

    protected void onPointerDown(MotionEvent event) {
        // 当有两个手指按在屏幕上时，计算两指之间的距离
        mode = MODE.ZOOM;
        // startLength is the baseline for the zoom ratio computed in onTouchMove; it comes from
        // pointer indexes 0 and 1, so a third finger is ignored.
        startLength = getDistance(event);
    }

    /**
     * 计算两个手指间的距离。
     */
    float getDistance(MotionEvent event) {
        // Reads pointer indexes 0 and 1, so the event must carry at least two pointers.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    protected void onPointerUp(MotionEvent event) {
        // Commits the pinch: the effective scale becomes the new scale, and resetting startScale
        // to 1 leaves the projection unchanged. Example: scale 10 with startScale 2 becomes scale
        // 5 with startScale 1, still an effective 5.
        scale = scale / startScale;
        startScale = 1;
        mode = MODE.NONE;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Clearing scale makes the next onDraw refit and recentre the map for the new size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 重测过后，需要重新设定缩放系数为0
        scale = 0;
    }

    /**
     * 根据地图轮廓计算初始缩放系数和偏移，使地图居中显示
     */
    private void calculationScale(List<Point> pos) {
        // Runs only while scale is 0, which happens after construction, onMeasure or reset, so
        // user pan and zoom survive ordinary redraws.
        if (scale == 0) {
            int minX = Integer.MAX_VALUE;
            int maxX = Integer.MIN_VALUE;
            int maxY = Integer.MIN_VALUE;
            int minY = Integer.MAX_VALUE;
            for (Point point : pos) {
                minX = Math.min(minX, point.getX());
                minY = Math.min(minY, point.getY());
                maxX = Math.max(maxX, point.getX());
                maxY = Math.max(maxY, point.getY());
            }
            float mapWidth = maxX - minX;
            float mapHeight = maxY - minY;
            float viewWidth = getMeasuredWidth();
            float viewHeight = getMeasuredHeight();
            // Compares aspect ratios to find the limiting side: a view relatively wider than the
            // map is bound by its height. Example: view 1080x1920 (0.5625) and map 500x400 (1.25)
            // take the else branch, giving scale = 500 / 1050 ≈ 0.476, about 15 px spare on each
            // side.
            if (viewWidth / viewHeight > mapWidth / mapHeight) {
                scale = mapHeight / (viewHeight - 30f);
            } else {
                scale = mapWidth / (viewWidth - 30f);
            }
            // The fit scale becomes minScale, the reference for zoom limits, stroke width and icon
            // size. anbotScale is set so an image as wide as BITMAP_ROBIT spans 350 map units when
            // drawn.
            minScale = scale;
            // 图片类型0
            anbotScale = 350f / minScale / mapData.getImage(BaseMapData.BITMAP_ROBIT).getWidth();
            // Places the centre of the outline's bounding box, divided by scale, at the centre of
            // the view.
            x_ = viewWidth / 2f - (minX + mapWidth / 2f) / scale;
            y_ = viewHeight / 2f - (minY + mapHeight / 2f) / scale;
        }
    }

    protected void onTouchMove(MotionEvent event) {
        if (mode == MODE.DOWN) {
            int curX = (int) event.getRawX();
            int curY = (int) event.getRawY();
            // 距离小于30px的情况下不进入移动的情况，防止手指一点点的晃动
            if (Math.abs(curX - current_x) > 30 || Math.abs(curY - current_y) > 30) {
                // After more than 30 px on either axis, DRAG starts and the reference is reset to
                // the present position, so the slop is not added to the map as a jump.
                mode = MODE.DRAG;
                current_x = (int) event.getRawX();
                current_y = (int) event.getRawY();
            }
        } else if (mode == MODE.DRAG) {
            int curX = (int) event.getRawX();
            int curY = (int) event.getRawY();
            int mvX = curX - current_x;
            int mvY = curY - current_y;
            // Raw pixel deltas go straight into the pixel offsets, so the map follows the finger
            // one to one at any zoom.
            x_ += mvX;
            y_ += mvY;
            current_x = curX;
            current_y = curY;
            postInvalidate();
        } else if (mode == MODE.ZOOM) {
            // Spreading the fingers raises startScale, which lowers the effective scale and
            // enlarges the map; x_ and y_ are left unchanged.
            startScale = getDistance(event) / startLength;
            // Keeps the effective scale between minScale/3 and minScale*2, from three times the
            // fit size down to half of it. Example: minScale and scale 10, fingers from 100 to 400
            // px give startScale 4 and effective 2.5, below 3.33, so startScale is reset to 3.
            if (scale / startScale > minScale * 2)
                startScale = scale / (minScale * 2);
            else if (scale / startScale < minScale / 3f) {
                startScale = scale / (minScale / 3f);
            }
            postInvalidate();
        }
    }

    protected void init() {
        mPaint = new Paint();
    }

    /**
     * Registers this view for refresh callbacks, paired with the removal in onDetachedFromWindow.
     */
    public void setMapData(BaseMapData mapData) {
        this.mapData = mapData;
        mapData.addOnRefreshListener(this);
    }

    /**
     * Disables all touch handling here until reset is called.
     */
    public void closeZoom() {
        canTouch = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mapData == null || !mapData.needShow()) {
            return; // 非展现时机，不绘制
        }
        // Hands the current offsets and both scale factors to mapData before any layer is drawn.
        setX_YCoordinate();
        // 获取地图形状（数据类型2：轮廓）
        List<Point> pos = (List<Point>) mapData.getMapData(BaseMapData.TYPE_MAP_OUTLINE);
        // Fits the map when scale is 0; every projection below depends on it. Layers are drawn in
        // the listed order, so later ones cover earlier ones.
        calculationScale(pos);
        drawoutlinebg(canvas, pos);
        // 在轮廓之上
        drawArea(canvas);
        // 区域清扫
        drawClean(canvas);
        // 定点清扫
        drawSpotClean(canvas);
        // 绘形状轮廓
        drawoutline(canvas, pos);
        // 绘图选区域,其实就是按区域清扫
        drawAreaSelect(canvas);
        // 绘制选择的工作点
        drawSelectWorkNode(canvas);
        // 绘制障碍物轮廓
        drawObstacle(canvas);
        //WIFI区域
        drawWifiArea(canvas, pos);
        // 清扫摘要
        drawExtend(canvas);
        // 绘制直线墙
        drawLines(canvas);
        // 绘制虚拟墙
        drawVirtualWall(canvas);
        // 绘制固定点
        drawFixedPoint(canvas);
        // 绘制充电桩位置
        drawChargeLocation(canvas);
        // 绘制机器当前位置
        drawAnbot(canvas);
        drawExtendTop(canvas);
        // While mapData reports that it needs refreshing, each frame schedules the next, giving a
        // continuous redraw loop.
        if (mapData.needRefresh()) {
            postInvalidate();
        }
    }

    /**
     * 绘制障碍物，第一个元素之后的每一项为一个障碍物的轮廓（数据类型3）
     */
    private void drawObstacle(Canvas canvas) {
        List<List<Point>> obstacles = (List<List<Point>>) mapData.getMapData(BaseMapData.TYPE_MAP_OUTLINE_ALL);
        // Index 0 is skipped and each later entry becomes one subpath, so a list with a single
        // entry draws nothing.
        if (obstacles.size() == 1) {
            return;
        }

        Path tu = new Path();
        for (int i = 1; i < obstacles.size(); i++) {
            List<Point> shape = obstacles.get(i);
            tu.addPath(getPath(shape));
        }
        // No paint state is set here, so obstacles use whatever style, colour and stroke width the
        // previous layers left on the shared mPaint.
        canvas.drawPath(tu, mPaint);
    }

    private void drawWifiArea(Canvas canvas, List<Point> pos) {
        if (!showWifiArea) {
            return;
        }
        // 数据类型7：WIFI区域
        Map<Integer, WifiArea> wifiAreas = (Map<Integer, WifiArea>) mapData.getMapData(BaseMapData.TYPE_MAP_WIFI);
        if (wifiAreas == null || wifiAreas.isEmpty()) {
            return;
        }
        // Clipping to the map outline keeps the Wi-Fi fills inside the map; the matching restore
        // drops the clip for later layers.
        Path outLinePath = getPath(pos);
        canvas.save();
        canvas.clipPath(outLinePath);
        for (Integer key : wifiAreas.keySet()) {
            WifiArea wifiArea = wifiAreas.get(key);
            List<Point> shape = wifiArea.getPoints();
            if (shape == null) {
                continue;
            }
            // Areas whose getQ() is 1 get the first colour, and any other value gets the second.
            int color = wifiColors[1];
            if (wifiArea.getQ() == 1) {
                color = wifiColors[0];
            }
            mPaint.setColor(color);
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawPath(getPath(shape), mPaint);
        }
        canvas.restore();
    }

    private void drawAnbot(Canvas canvas) {
        // 数据类型0：机器位置
        DeebotPoint deebotPoint = (DeebotPoint) mapData.getMapData(BaseMapData.TYPE_ROBIT_POSITION);
        if (deebotPoint == null) {
            return;
        }
        Point chargePoint = (Point) mapData.getMapData(BaseMapData.TYPE_CHARGING_STAND);
        Bitmap bitmap = mapData.getImage(BaseMapData.BITMAP_DRAW_ROBIT);
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        float x = getPointX(deebotPoint);
        float y = getPointY(deebotPoint);
        // 中心点所在位置
        float w = bitmap.getWidth() / 2 * anbotScale;
        float h = bitmap.getHeight() / 2 * anbotScale;

        // Multiplying by minScale*startScale/scale makes the icon grow and shrink with zoom;
        // combined with anbotScale, an image as wide as BITMAP_ROBIT spans 350 map units at any
        // zoom.
        w = w * minScale * startScale / scale;
        h = h * minScale * startScale / scale;

        RectF dst;
        // A square bitmap is centred on the position. A non-square one keeps a 2w square centred
        // there and extends upward, keeping height 2h. Example: w 20, h 30 gives top y-40 and
        // bottom y+20.
        if (w == h) {
            dst = new RectF(x - w, y - h, x + w, y + h);
        } else {
            dst = new RectF(x - w, y - (2 * h - w), x + w, y + w);
        }
        // The head is drawn before the rotation is applied, so it is not rotated with the body.
        drawAnbotHead(canvas, x, y - h);
        canvas.save();
        // Rotating about the robot position turns the bitmap in place by the negated angle plus
        // 180 degrees.
        canvas.rotate(-(180 + deebotPoint.getAngle()), x, y);
        canvas.drawBitmap(bitmap, src, dst, mPaint);
        canvas.restore();
    }

    protected void drawAnbotHead(Canvas canvas, float x, float y) {
        if (null != mapData) {
            mapData.drawAnbotHead(canvas, x, y);
        }
    }

    protected void setX_YCoordinate() {
        if (null != mapData) {
            mapData.setX_YCoordinate(x_, y_, scale, startScale);
        }
    }

    protected void drawChargeLocation(Canvas canvas) {
        // 数据类型1：充电桩位置，图片类型1：充电桩
        Point chargePoint = (Point) mapData.getMapData(BaseMapData.TYPE_CHARGING_STAND);
        Bitmap charBitmap = mapData.getImage(BaseMapData.BITMAP_CHARGING);
        if (chargePoint != null) {
            Rect src = new Rect(0, 0, charBitmap.getWidth(), charBitmap.getHeight());
            float x = chargePoint.getX(x_, scale / startScale);
            float y = chargePoint.getY(y_, scale / startScale);
            // Same zoom-dependent sizing as the robot; the image is bottom-centred, so its base
            // sits on the charging point.
            float w = charBitmap.getWidth() / 2 * anbotScale;
            float h = charBitmap.getHeight() / 2 * anbotScale;
            w = w * minScale * startScale / scale;
            h = h * minScale * startScale / scale;
            RectF dst = new RectF(x - w, y - 2 * h, x + w, y);
            canvas.drawBitmap(charBitmap, src, dst, mPaint);
        }
    }

    /**
     * 绘制轮廓线
     */
    private void drawoutline(Canvas canvas, List<Point> pos) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(0xff656972);
        float padding = 0;
        // Stroke width is 3 dp divided by how far the view is zoomed out from the fit scale, and
        // stays 3 dp when zoomed in. Example: scale twice minScale gives 1.5 dp. Only scale is
        // read, so the width changes when a pinch ends, not during it.
        if (scale > minScale) {
            padding = scale / minScale;
        } else {
            padding = 1;
        }
        mPaint.setStrokeWidth(ElnolorUtil.dp2px(getContext(), 3) / padding);
        Path path = getPath(pos);
        canvas.drawPath(path, mPaint);
    }

    /**
     * 绘制背景区域
     */
    private void drawoutlinebg(Canvas canvas, List<Point> pos) {
        // 创建一个区域
        Path outLinePath = getPath(pos);
        canvas.save();
        // 设置区域颜色
        mPaint.setColor(defauleColor);
        mPaint.setStyle(Paint.Style.FILL);
        // 绘制背景
        canvas.drawPath(outLinePath, mPaint);
        canvas.restore();
    }

    /**
     * 重新加载
     */
    public void reset() {
        // Forces a refit on the next draw and re-enables touch.
        scale = 0;
        canTouch = true;
    }

    /**
     * 获取一个图，list的绘制path
     */
    protected Path getPath(List<Point> pos) {
        // No close() is called: fills close the shape implicitly, but a stroke leaves the
        // last-to-first edge open unless the list repeats its first point.
        Path path = new Path();
        for (int index = 0; index < pos.size(); index++) {
            Point child = pos.get(index);
            if (index == 0) {
                path.moveTo(getPointX(child), getPointY(child));
            } else {
                path.lineTo(getPointX(child), getPointY(child));
            }
        }
        return path;
    }

    /**
     * 判断一个点是否再在path区域当中
     */
    protected boolean isContentPoint(Path path, MotionEvent event) {
        // Uses view-relative getX/getY, matching the view coordinates that getPath produces.
        return isContentPoint(path, (int) event.getX(), (int) event.getY());
    }

    /**
     * 判断一个点是否再在path区域当中
     */
    protected boolean isContentPoint(Path path, Point p) {
        // Projects the map point exactly as getPath does, so it can be tested against a path built
        // by getPath.
        return isContentPoint(path, (int) p.getX(x_, scale / startScale), (int) p.getY(y_, scale / startScale));
    }

    /**
     * 判断一个点是否再在path区域当中
     */
    protected boolean isContentPoint(Path path, int pX, int pY) {
        Region region = new Region();
        RectF rectF = new RectF();
        path.computeBounds(rectF, true);
        // Region.setPath needs a clip region, so the path's bounds, truncated to ints, serve as
        // one; the test point is truncated to ints too.
        region.setPath(path, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));
        return region.contains(pX, pY);
    }

    /**
     * 获取点在画布上的X坐标
     */
    protected float getPointX(Point point) {
        // Projection uses scale divided by startScale, so positions follow a pinch live before
        // onPointerUp commits it.
        return point.getX(x_, scale / startScale);
    }

    /**
     * 获取点在画布上的Y坐标
     */
    protected float getPointY(Point point) {
        return point.getY(y_, scale / startScale);
    }

    /**
     * 绘制区域，由子类实现
     */
    protected void drawArea(Canvas canvas) {

    }

    /**
     * 绘制按区域清扫，由子类实现
     */
    protected void drawAreaSelect(Canvas canvas) {

    }

    /**
     * 绘制清扫区域，由子类实现
     */
    protected void drawClean(Canvas canvas) {

    }

    /**
     * 扩展绘制，由子类实现
     */
    protected void drawExtend(Canvas canvas) {

    }

    /**
     * 最上层的扩展绘制，由子类实现
     */
    protected void drawExtendTop(Canvas canvas) {

    }

    /**
     * 绘制固定点，由子类实现
     */
    protected void drawFixedPoint(Canvas canvas) {

    }

    /**
     * 绘制直线，由子类实现
     */
    protected void drawLines(Canvas canvas) {

    }

    /**
     * 绘制选择的工作点，由子类实现
     */
    protected void drawSelectWorkNode(Canvas canvas) {

    }

    /**
     * 绘制定点清扫，由子类实现
     */
    protected void drawSpotClean(Canvas canvas) {

    }

    /**
     * 绘制虚拟墙，由子类实现
     */
    protected void drawVirtualWall(Canvas canvas) {

    }

    /**
     * 非固定的点没有旋转，旋转的需要每次重写
     */
    protected void drawBitmap(Canvas canvas, Bitmap bitmap, Point point) {
        // These helpers draw the bitmap at its own pixel size, not scaled with zoom, centred on
        // the projected point.
        drawBitmap(canvas, bitmap, getPointX(point), getPointY(point));
    }

    /**
     * 非固定的点没有旋转，旋转的需要每次重写 图片以(dstx, dsty)为中心绘制
     */
    protected void drawBitmap(Canvas canvas, Bitmap bitmap, float dstx, float dsty) {
        float w = bitmap.getWidth() / 2;
        float h = bitmap.getHeight() / 2;
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF dst = new RectF(dstx - w, dsty - h, dstx + w, dsty + h);
        canvas.drawBitmap(bitmap, src, dst, mPaint);
    }

    protected void drawBitmap(Canvas canvas, Bitmap bitmap, RectF dst) {
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawBitmap(bitmap, src, dst, mPaint);
    }

    /**
     * 非固定的点没有旋转，旋转的需要每次重写 图片的X轴居中，图片底边位于该点
     */
    protected void drawBitmapBottom(Canvas canvas, Bitmap bitmap, Point point) {
        drawBitmapBottom(canvas, bitmap, getPointX(point), getPointY(point));
    }

    /**
     * 非固定的点没有旋转，旋转的需要每次重写 图片的X轴居中，图片底边位于dsty
     */
    protected void drawBitmapBottom(Canvas canvas, Bitmap bitmap, float dstx, float dsty) {
        float w = bitmap.getWidth() / 2;
        float h = bitmap.getHeight() / 2;
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Bottom-centred: the image spans from 2h above the point down to the point.
        RectF dst = new RectF(dstx - w, dsty - 2 * h, dstx + w, dsty);
        canvas.drawBitmap(bitmap, src, dst, mPaint);
    }

    /**
     * 判断具体的点是否在某条直线上
     *
     * @param point1 直线起点
     * @param point2 直线终点
     * @return true 包含在直线上 false 不包含在去直线上
     */
    public boolean isOnLine(int padding, MotionEvent event, Point point1, Point point2) {
        // Both endpoints are projected into view coordinates so they can be compared with the
        // touch position.
        float x1 = point1.getX(x_, scale / startScale);
        float y1 = point1.getY(y_, scale / startScale);

        float x2 = point2.getX(x_, scale / startScale);
        float y2 = point2.getY(y_, scale / startScale);

        float k = (y2 - y1) / (x2 - x1);// 斜率

        float x = event.getX();
        float y = event.getY();
        // The touch must first lie within the segment's bounding box widened by padding on every
        // side.
        boolean onLine = betweenPoint(x, x1, x2, padding) && betweenPoint(y, y1, y2, padding);

        if (onLine) {
            // 计算点到直线的垂直距离
            float a = (x - x1) * k + y1 - y;
            // a/sqrt(b) is the perpendicular distance from the touch to the line y = y1 + k(x -
            // x1); a vertical segment uses the horizontal distance instead. Example: endpoints
            // (0,0) and (100,100), k 1, touch (50,60): a = -10, b = 2, distance ≈ 7.07, inside a
            // padding of 10.
            float b = k * k + 1;
            double distance = x1 == x2 ? Math.abs(x - x1) : Math.sqrt(a * a / b);
            if (distance < padding) {
                return true;
            }
        }
        return false;

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering stops mapData from calling back into a view that is no longer attached.
        if (null != mapData) {
            mapData.removeOnRefreshListener(this);
        }
    }

    @Override
    public void onRefreshListener() {
        // Callbacks while the view is not VISIBLE are dropped rather than queued.
        if (this.getVisibility() == VISIBLE)
            postInvalidate();
    }

    /**
     * Callback for a selected work node; nothing in this class calls it.
     */
    public interface OnMapChangeListener {
        public void onWorkNodeSelecterListener(Point mPoint);
    }

    public OnMapChangeListener getmOnMapChangeListener() {
        return mOnMapChangeListener;
    }

    public void setmOnMapChangeListener(OnMapChangeListener mOnMapChangeListener) {
        this.mOnMapChangeListener = mOnMapChangeListener;
    }

    /**
     * 判断是否在两个点之间
     */
    boolean betweenPoint(float x, float start, float end, float padding) {
        // Swapping lets the endpoints come in either order. The bounds are strict, so with ends 0
        // and 100 and padding 10, x = 105 is inside but 110 is not.
        if (start > end) {
            float temp = start;
            start = end;
            end = temp;
        }
        return x > start - padding && x < end + padding;
    }
}
