/*
 * Draws a purifier robot's map on a custom view: the dashed purification path, the robot icon, a
 * PM2.5 badge above the robot, and the purification and charge points. All of it is read from a
 * Purify3DataManager on each onDraw, once setDrawState(true) has been called. Map coordinates
 * become pixels as coordinate / scale + Xbase (or Ybase); calculateFactor sets these from the view
 * size, drags move the bases and pinches change scale. drawRobot animates location changes over
 * PIECENUM redraws, and taps on delete icons are reported by index through Purify3MapViewCallback.
 */
package com.elnolor.ecosphere.purifier3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.elnolor.ecosphere.intl.R;

import java.util.ArrayList;

public class Purify3MapView extends View {

    private final String TAG = getClass().getName();

    /**
     * Divisor of the robot bitmap height that places the rotation pivot below the bitmap's top
     * edge in drawRobotLocation.
     */
    private final float DEBOT_SCALE = 1.4761904f;
    /**
     * Jitter threshold in map units, and in degrees for the angle: drawRobot only starts an
     * animation when some shift exceeds it.
     */
    private final float SHIFT_INVALID_RANGE = 2f;
    /**
     * Number of redraws an animated move is split into; each frame moves the drawn robot by one
     * PIECENUM-th of the shift.
     */
    private final int PIECENUM = 200;
    int currentPieceNum = 0;
    /**
     * Map extent in map units along each axis; calculateFactor divides it by the view size to get
     * the starting scale.
     */
    final float Xlong = 6000.0f;
    final float Ylong = 6000.0f;
    final String WORD_PM2_5 = "PM2.5";

    int widthdm, heightdm;
    /**
     * Upper bound of scale (map units per pixel), the furthest zoom-out; both calculateFactor and
     * pinch zoom stop at it.
     */
    final float ZOOM_MINUS_MAX = 10.0f;
    /**
     * Lower bound of scale in calculateFactor; pinch zoom instead stops at 1 / ZOOM_PLUS_MAX,
     * about 1.67.
     */
    final float ZOOM_PLUS_MAX = 0.6f;

    private Context mContext;
    private Bitmap mRobotBitmap;
    private Paint mLinesPaint;
    private DeebootLocation CurrentLocation;
    private AirPurifierCommand air;
    private String PM2_5;
    private int PM2_5_Level;
    private Paint mPM2_5_Paint;
    private Paint mPM2_5_Level_Paint;
    private Paint mPM2_5_WordPaint;



    /**
     * Gates onDraw, so nothing is drawn until setDrawState(true).
     */
    private boolean isNeedDraw;
    private Purify3MapViewCallback callback;
    private Purify3DataManager mDataManager;

    /**
     * Both lists are replaced by the manager's lists on each draw; in purifyPointArray the last
     * element is the charge point and the others are purification points.
     */
    private ArrayList<Point> purifyPath = new ArrayList<Point>();
    private ArrayList<Point> purifyPointArray = new ArrayList<Point>();

    /**
     * Total move from RobotStartPoint to RobotEndPoint captured by drawRobot; zero while no
     * animation runs.
     */
    float Robot_Shift_X = 0, Robot_Shift_Y = 0, Robot_Shift_Angle = 0;
    private Bitmap mPMLevelHigh;
    private Bitmap mPMLevelNormal;
    private Bitmap mPMLevelLow;
    private Bitmap mDeleteBitmap;
    private Bitmap mChargeBitmap;
    private Bitmap mPurifyPointBitmap;


    private boolean isDeletePurifyPoint = false;

    //点击屏幕到进行拖拽响应

    float Xbase = 0;
    /**
     * Pixel offset added to every scaled map coordinate; starts at the view centre and accumulates
     * drag deltas.
     */
    float Ybase = 0;
    /**
     * Last touch position: set on down, then updated on each drag move so every move adds only the
     * delta since the previous one.
     */
    float event_startx = 0, event_starty = 0;

    //放大缩小使用.
    private enum MODE {
        NONE, DRAG, ZOOM, DOWN,DRAGPOINT,DRAGOBSTACLE,SPOTPOINT
    }

    private MODE mode = MODE.NONE;
    /**
     * Finger distance when the pinch starts; each zoom move divides the current distance by it.
     */
    private float startLength;
    /**
     * Pinch ratio of the previous move; scale * startScale recovers the scale at pinch start, and
     * onPointerUp resets it to 1.
     */
    protected float startScale = 1.0f;
    /**
     * Map units per screen pixel, so a larger value shows the map smaller.
     */
    protected float scale = 1;//这是一个计算更新后的缩放比例

    //模拟动画
    private DeebootLocation RobotStartPoint;
    /**
     * RobotStartPoint is the drawn position that is stepped each frame; RobotEndPoint is the
     * location object returned by the manager.
     */
    private DeebootLocation RobotEndPoint;
    boolean isSimulateAnimation;




    public Purify3MapView(Context context) {
        super(context);
        mContext = context;
        init();
    }
    public Purify3MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }
    public Purify3MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    /**
     * Decodes every bitmap once and builds the paints: a 6 px anti-aliased dashed blue stroke for
     * the path and white text paints of sizes 45, 60 and 35 for the value, level and label.
     */
    private void init() {
        CurrentLocation = new DeebootLocation();

        air = new AirPurifierCommand();

        mRobotBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.debot);
        mPurifyPointBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.purify3_purification);

        mDeleteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.purify3_x);
        mChargeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.purify3_charge);
        mPMLevelHigh = BitmapFactory.decodeResource(getResources(), R.drawable.purify3_pm2_5_level_high);
        mPMLevelNormal = BitmapFactory.decodeResource(getResources(), R.drawable.purify3_pm2_5_level_normal);
        mPMLevelLow = BitmapFactory.decodeResource(getResources(), R.drawable.purify3_pm2_5_level_low);

        mLinesPaint = new Paint();
        mLinesPaint.setStyle(Paint.Style.STROKE);
        mLinesPaint.setColor(Color.rgb(85, 155, 230));
        mLinesPaint.setAntiAlias(true);
        mLinesPaint.setStrokeWidth(6);
        DashPathEffect mEffect = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        mLinesPaint.setPathEffect(mEffect);

        mPM2_5_Paint = new Paint();
        mPM2_5_Paint.setColor(Color.WHITE);
        mPM2_5_Paint.setTextSize(45f);
        mPM2_5_Paint.setAntiAlias(true);
        mPM2_5_Paint.setFilterBitmap(true);
        mPM2_5_Paint.setStyle(Paint.Style.STROKE);

        mPM2_5_Level_Paint = new Paint();
        mPM2_5_Level_Paint.setColor(Color.WHITE);
        mPM2_5_Level_Paint.setTextSize(60f);
        mPM2_5_Level_Paint.setAntiAlias(true);
        mPM2_5_Level_Paint.setFilterBitmap(true);
        mPM2_5_Level_Paint.setStyle(Paint.Style.STROKE);

        mPM2_5_WordPaint = new Paint();
        mPM2_5_WordPaint.setColor(Color.WHITE);
        mPM2_5_WordPaint.setTextSize(35f);
        mPM2_5_WordPaint.setAntiAlias(true);
        mPM2_5_WordPaint.setFilterBitmap(true);
        mPM2_5_WordPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * A null manager is ignored, keeping any manager set before.
     */
    public void setPurify3DataManager(Purify3DataManager server) {
        if (server == null) {
            return;
        }

        this.mDataManager = server;
    }

    //设置Canvas的长宽.
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // calculateFactor resets scale and both bases, so every size change also discards the
        // user's drag and zoom.
        widthdm = w;
        heightdm = h;
        calculateFactor();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Either early return leaves the canvas empty for this frame.
        if (!isNeedDraw) {
            return;
        }

        if (mDataManager == null) {
            Log.e(TAG, "Data Manager is null");
            return;
        }

        // State is read from the manager on every frame; the view only keeps the latest
        // references.
        CurrentLocation = mDataManager.getDeebootlocation();
        purifyPath = mDataManager.getPurifyPath();
        purifyPointArray = mDataManager.getPurifyPointArray();
        isDeletePurifyPoint = mDataManager.getDeletePurifyPointState();

        PM2_5 = mDataManager.getPM2_5();
        PM2_5_Level = mDataManager.getPM2_5Level();

        //绘制顺序：线-->机器人-->PM2_5-->净化点
        drawCleanLines(canvas, purifyPath);
        drawRobotLocation(canvas);
        // The badge uses CurrentLocation, the manager's actual position, not the animated position
        // drawn by drawRobotLocation.
        drawPMLevel(canvas, PM2_5, PM2_5_Level);
        drawPurifyPoint(canvas, purifyPointArray, isDeletePurifyPoint);
    }

    /**
     * Copies the manager's current location into a new object, so per-frame steps change only the
     * drawn position; requires a data manager.
     */
    private void initRobotStartPoint() {
        RobotStartPoint = new DeebootLocation();
        RobotStartPoint.setlocation(
                mDataManager.getDeebootlocation().deebootX,
                mDataManager.getDeebootlocation().deebootY,
                mDataManager.getDeebootlocation().deebootAngle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking off the pointer index lets secondary-finger down and up events reach the pointer
        // cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            //单点-按下.
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            //多点-按下.
            case MotionEvent.ACTION_POINTER_DOWN:
                onPointerDown(event);
                break;
            //单点-抬起.
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;
            //多点-抬起.
            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(event);
                break;
            //移动.
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
            default:
                break;
        }

        // Returning true keeps the view receiving the rest of each gesture.
        return true;
    }

    public void setCallback(Purify3MapViewCallback callback) {
        this.callback = callback;
    }

    public void setDrawState(boolean isNeedDraw) {
        this.isNeedDraw = isNeedDraw;
    }

    /*
    * 绘制机器人坐标
    * */
    public void drawRobot() {
        // Requires a data manager. Example: drawn (100, 100, 170°), new (100, 100, -170°): the raw
        // angle shift of -340 becomes +20, so the robot turns 20° through 180; 20 exceeds 2, so
        // the animation starts.
        RobotEndPoint = mDataManager.getDeebootlocation();
        if (RobotStartPoint == null) {
            initRobotStartPoint();
        }
        Robot_Shift_X = RobotEndPoint.deebootX - RobotStartPoint.deebootX;
        Robot_Shift_Y = RobotEndPoint.deebootY - RobotStartPoint.deebootY;
        Robot_Shift_Angle = RobotEndPoint.deebootAngle - RobotStartPoint.deebootAngle;
        if (Robot_Shift_Angle < -180f) {
            Robot_Shift_Angle += 360f;
        }
        if (Robot_Shift_Angle > 180f) {
            Robot_Shift_Angle -= 360f;
        }

        //判断该值是否在抖动范围内
        if (Math.abs(Robot_Shift_X) > SHIFT_INVALID_RANGE
                || Math.abs(Robot_Shift_Y) > SHIFT_INVALID_RANGE
                || Math.abs(Robot_Shift_Angle) > SHIFT_INVALID_RANGE) {
            //机器动 或 角度动，都进行处理。
            isSimulateAnimation = true;
            // Resetting the counter gives a new move a full PIECENUM frames from the current drawn
            // position, even when a move is already animating.
            currentPieceNum = 0;
            invalidate();//调用onDraw()函数，重绘整个屏幕.
        }
    }

    //=========================下面的都是Touch默认处理.===================================
    protected void onTouchDown(MotionEvent event) {
        // DOWN only turns into DRAG after the finger moves more than 30 px, so a tap never shifts
        // the map.
        mode = MODE.DOWN;
        event_startx = event.getX();
        event_starty = event.getY();

        // Delete hit-testing runs on each first touch, before it is known whether the gesture is a
        // tap or a drag.
        DeletePurifyPoint(event);
    }

    protected void onPointerDown(MotionEvent event) {
        // A second finger switches to zoom; single-finger dragging stops until a new first-finger
        // down.
        mode = MODE.ZOOM;
        startLength = getDistance(event);
    }

    protected void onPointerUp(MotionEvent event) {
        // Resetting to 1 makes the next pinch start from the scale reached now; mode NONE ignores
        // moves of the finger still down.
        startScale = 1;
        mode = MODE.NONE;
    }

    protected void onTouchUp(MotionEvent event) {
    }

    protected void onTouchMove(MotionEvent event) {
        if (mode == MODE.DOWN) {
            int X_MOVE = (int) event.getX();
            int Y_MOVE = (int) event.getY();

            // The start point is reset when dragging begins, so crossing the 30 px threshold does
            // not make the map jump.
            if (Math.abs(X_MOVE - event_startx) > 30 || Math.abs(Y_MOVE - event_starty) > 30) {
                mode = MODE.DRAG;
                event_startx = (int) event.getX();
                event_starty = (int) event.getY();
            }
        } else if (mode == MODE.DRAG) {
            //单指拖动.
            int X_MOVE = (int) event.getX();
            int Y_MOVE = (int) event.getY();
            int XC = (int) (X_MOVE - event_startx);
            int YC = (int) (Y_MOVE - event_starty);
            // Example: moving from x 200 to 215 adds 15 to Xbase, shifting everything 15 px right.
            Xbase += XC;
            Ybase += YC;
            event_startx = X_MOVE;
            event_starty = Y_MOVE;
            this.postInvalidate();
        } else if (mode == MODE.ZOOM) {
            // Example: scale 5 at pinch start, startScale 1, fingers spread to twice startLength:
            // baseScale 5, endScale 2, scale 2.5. At 2.2 times on the next move, baseScale is 2.5
            // * 2 = 5 again and scale becomes about 2.27.
            float baseScale = scale * startScale;
            float endScale = getDistance(event) / startLength;
            //限制最大最小缩放比例，避免地图消退.
            if (baseScale / endScale > ZOOM_MINUS_MAX) {
                endScale = baseScale / ZOOM_MINUS_MAX;
            } else if (baseScale / endScale < 1 / ZOOM_PLUS_MAX) {
                endScale = baseScale / (1 / ZOOM_PLUS_MAX);
            }
            startScale = endScale;
            scale = baseScale / startScale;
            this.postInvalidate();
        }
    }
    //=========================上面的都是Touch默认处理.===================================

    //放大缩小--计算.
    float getDistance(MotionEvent event) {
        // Uses only the first two pointers, so a third finger does not affect the zoom.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Works only in delete mode. Each point except the last, the charge point, gets a rectangle
     * where drawPurifyPoint draws its delete icon. Each rectangle holding the touch reports its
     * index, so overlapping icons report several.
     */
    private void DeletePurifyPoint(MotionEvent event) {
        if (mDataManager == null) {
            Log.e(TAG, "Data Manager is null");
            return;
        }

        //initViewData
        purifyPointArray = mDataManager.getPurifyPointArray();
        isDeletePurifyPoint = mDataManager.getDeletePurifyPointState();

        if (isDeletePurifyPoint) {
            if (purifyPointArray == null || purifyPointArray.size() == 0) {
                return;
            }

            for (int i = 0; i < purifyPointArray.size() - 1; i++) {
                Point point_tep;
                point_tep = purifyPointArray.get(i);

                //删除图标的RectF
                float left_tmp = point_tep.x / scale + Xbase;
                // Same position as the drawn icon: the top of the purification bitmap minus half
                // the delete icon height, using integer division.
                float top_tmp = point_tep.y / scale + Ybase
                        - mPurifyPointBitmap.getHeight()
                        - mDeleteBitmap.getHeight() / 2;
                RectF rect_tmp = getBitmapDst(mDeleteBitmap, left_tmp, top_tmp);

                Log.i(TAG, "rect : top=" + rect_tmp.top
                        + "/left=" + rect_tmp.left
                        + "/down=" + rect_tmp.bottom
                        + "/right=" + rect_tmp.right);
                if (rect_tmp.contains(event.getX(), event.getY())) {
                    if (callback != null) {
                        callback.onDeletePurifyPoint(i);
                    }
                }
            }
        }
    }

    //绘制机器人
    private void drawRobotLocation(Canvas canvas) {
        if (canvas == null) {
            return;
        }

        // Example: after drawRobot resets the counter, frames 1 to 199 each add one 200th of the
        // shift and request another draw; frame 200 adds the last step and ends the animation, so
        // exactly the full shift is applied.
        if (isSimulateAnimation) {
            currentPieceNum++;
            if (currentPieceNum >= PIECENUM) {
                isSimulateAnimation = false;
                currentPieceNum = 0;
            } else {
                postInvalidate();
            }
        } else {
            // Outside an animation the drawn position snaps to the manager's location, and the
            // zero shifts leave it there.
            initRobotStartPoint();
            Robot_Shift_X = 0;
            Robot_Shift_Y = 0;
            Robot_Shift_Angle = 0;
        }

        //1 所有的分片移动
        RobotStartPoint.deebootX += Robot_Shift_X / PIECENUM;
        RobotStartPoint.deebootY += Robot_Shift_Y / PIECENUM;
        RobotStartPoint.deebootAngle += Robot_Shift_Angle / PIECENUM;
        //2 校正角度值
        if (RobotStartPoint.deebootAngle > 180) {
            RobotStartPoint.deebootAngle -= 360;
        }
        if (RobotStartPoint.deebootAngle < -180) {
            RobotStartPoint.deebootAngle += 360;
        }

        //3 画图
        canvas.save();
        // Adds 90° to the robot angle and pivots at the bitmap's horizontal centre, height /
        // DEBOT_SCALE below its top edge.
        canvas.rotate(RobotStartPoint.deebootAngle + 90,
                RobotStartPoint.deebootX / scale + Xbase,
                RobotStartPoint.deebootY / scale + Ybase
                        - mRobotBitmap.getHeight() / 2 + mRobotBitmap.getHeight()
                        / DEBOT_SCALE);
        // The bitmap is centred on the scaled position; save and restore keep the rotation from
        // affecting later drawing.
        canvas.drawBitmap(mRobotBitmap,
                RobotStartPoint.deebootX / scale + Xbase - mRobotBitmap.getWidth() / 2,
                RobotStartPoint.deebootY / scale + Ybase - mRobotBitmap.getHeight() / 2,
                null);
        canvas.restore();
    }

    //画清扫线
    private void drawCleanLines(Canvas canvas, ArrayList<Point> purifyPath) {
        if (canvas == null || purifyPath == null || purifyPath.size() == 0) {
            return;
        }

        // A one-point path only gets moveTo and the loop breaks before any drawPath call, so
        // nothing appears.
        int cnt = 0;
        Path linesPath = new Path();
        Point point_tep = purifyPath.get(0);
        linesPath.moveTo(point_tep.x / scale + Xbase, point_tep.y / scale + Ybase);
        while (cnt < purifyPath.size()) {
            cnt++;
            if (cnt == purifyPath.size()) {
                break;
            }
            point_tep = purifyPath.get(cnt);
            linesPath.lineTo(point_tep.x / scale + Xbase, point_tep.y / scale + Ybase);
            canvas.drawPath(linesPath, mLinesPaint);
        }
    }

    private void drawPMLevel(Canvas canvas,String PM2_5, int PM2_5_Level) {
        if (canvas == null) {
            return;
        }

        Bitmap ShowBitmap = null;
        String ShowString = "";
        // Level 0 is high, 1 normal, 2 low; any other value leaves ShowBitmap null and draws no
        // badge.
        switch (PM2_5_Level) {
            case 0:
                ShowBitmap = mPMLevelHigh;
                ShowString = getResources().getString(R.string.pm2_5_level_high);
                break;
            case 1:
                ShowBitmap = mPMLevelNormal;
                ShowString = getResources().getString(R.string.pm2_5_level_normal);
                break;
            case 2:
                ShowBitmap = mPMLevelLow;
                ShowString = getResources().getString(R.string.pm2_5_level_low);
                break;
        }

        if (ShowBitmap == null) {
            return;
        }

        // The badge's top lies one high-level bitmap height above the robot icon's top edge, and
        // mPMLevelHigh's width centres it horizontally.
        canvas.drawBitmap(
                ShowBitmap,
                CurrentLocation.deebootX / scale + Xbase - mPMLevelHigh.getWidth() / 2,
                CurrentLocation.deebootY / scale + Ybase - mRobotBitmap.getHeight() / 2 - mPMLevelHigh.getHeight(),
                null);

        // Text positions are fractions of the shown bitmap, taken from the badge's left edge and
        // the robot's top edge, e.g. the label's baseline sits 5/8 of the badge height above that
        // edge; the fractions use integer division.
        canvas.drawText(
                WORD_PM2_5,
                CurrentLocation.deebootX / scale + Xbase - mPMLevelHigh.getWidth() / 2 + ShowBitmap.getWidth() / 16,
                CurrentLocation.deebootY / scale + Ybase - mRobotBitmap.getHeight() / 2
                        - ShowBitmap.getHeight() * 5 / 8,
                mPM2_5_WordPaint);

        canvas.drawText(
                PM2_5,
                CurrentLocation.deebootX / scale + Xbase - mPMLevelHigh.getWidth() / 2 + ShowBitmap.getWidth() / 8,
                CurrentLocation.deebootY / scale + Ybase - mRobotBitmap.getHeight() / 2 - ShowBitmap.getHeight() / 4,
                mPM2_5_Paint);

        canvas.drawText(
                ShowString,
                CurrentLocation.deebootX / scale + Xbase - mPMLevelHigh.getWidth() / 2 + ShowBitmap.getWidth() * 5 / 8,
                CurrentLocation.deebootY / scale + Ybase - mRobotBitmap.getHeight() / 2 - ShowBitmap.getHeight() * 3 / 8,
                mPM2_5_Level_Paint);
    }

    /**
     * Purification and charge icons are anchored at their bottom centre, so each icon sits just
     * above its location.
     */
    private void drawPurifyPoint(Canvas canvas, ArrayList<Point> purifyPointArray, boolean isDeletePurifyPoint) {
        if (canvas == null || purifyPointArray == null || purifyPointArray.size() == 0) {
            return;
        }

        //画充电点
        Point point_tep = purifyPointArray.get(purifyPointArray.size() - 1);
        canvas.drawBitmap(mChargeBitmap,
                point_tep.x / scale + Xbase - mChargeBitmap.getWidth() / 2,
                point_tep.y / scale + Ybase - mChargeBitmap.getHeight(),
                null);

        for (int cnt = 0; cnt < purifyPointArray.size() - 1; cnt++) {
            point_tep = purifyPointArray.get(cnt);
            //画净化点
            canvas.drawBitmap(mPurifyPointBitmap,
                    point_tep.x / scale + Xbase - mPurifyPointBitmap.getWidth() / 2,
                    point_tep.y / scale + Ybase - mPurifyPointBitmap.getHeight(),
                    null);
            //当可以进行删除操作的时候，画出删除图标
            if (isDeletePurifyPoint) {
                // The delete icon's top-left corner is at the point's x, straddling the
                // purification icon's top edge; DeletePurifyPoint hit-tests the same place.
                canvas.drawBitmap(mDeleteBitmap,
                        point_tep.x / scale + Xbase,
                        point_tep.y / scale + Ybase - mPurifyPointBitmap.getHeight() - mDeleteBitmap.getHeight() / 2,
                        null);
            }
        }
    }

    /**
     * Returns a rectangle of the bitmap's size at the given top-left corner, used for hit-testing.
     */
    private RectF getBitmapDst(Bitmap bitmap, float left, float top) {
        float right = left + bitmap.getWidth();
        float bottom = top + bitmap.getHeight();
        return new RectF(left, top, right, bottom);
    }

    private void calculateFactor() {
        //根据画布大小计算缩放比例.
        float ScaleX = Xlong / widthdm;
        float ScaleY = Ylong / heightdm;
        scale = ScaleX > ScaleY ? ScaleX : ScaleY;

        if (scale >= ZOOM_MINUS_MAX) {
            scale = ZOOM_MINUS_MAX;
        } else if (scale <= ZOOM_PLUS_MAX) {
            scale = ZOOM_PLUS_MAX;
        }

        // Puts map coordinate 0, 0 at the view centre; integer division drops half pixels.
        Xbase = widthdm / 2;
        Ybase = heightdm / 2;
    }
}
