/*
 * Draws a robot cleaning map on a custom FrameLayout and turns touches into map panning, pinch
 * zoom and rotation, virtual-wall and no-go-area editing, custom-rectangle editing, room selection
 * and renaming, and spot selection. Drawing and touch handling share one view transform: scaleMap,
 * run first in onDraw, applies translation, scale and rotation and stores the clip bounds, which
 * the touch handlers then use to convert screen points into canvas coordinates (divide by
 * preStartScale*startScale, add the clip origin). setMapData must be called before the view draws,
 * because onDraw reads cleanMapData directly, while onTouchEvent ignores touches until it is set.
 * Editing state is split between this view (mode, touchPoint, dragEreaPoint, deleteEreaPoint) and
 * the shared Clean930MapData (vWallAdd, customEreaPhonePoints, isWaitingConfirm), and results are
 * reported through OnMapChangeListener.
 */
package com.elnolor.ecosphere.debot930.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.elnolor.ecosphere.anbot.model.Point;
import com.elnolor.ecosphere.debot930.bean.Clean930MapData;
import com.elnolor.ecosphere.debot930.bean.IOTAreaPoint;
import com.elnolor.ecosphere.debot930.bean.IOTVirtualWall;
import com.elnolor.ecosphere.debot930.bean.WiFiMapBean;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.tool.bigdata.BigdataManager;
import com.elnolor.ecosphere.util.DensityUtil;
import com.elnolor.ecosphere.util.ElnolorUtil;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.lib_iot_client.robot.DevicePosition;
import com.elnolor.lib_iot_client.robot.Position;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class EcoCleanGridMap extends FrameLayout {
    private static String TAG = EcoCleanGridMap.class.getName();
    /**
     * Bounds for the combined zoom preStartScale*startScale, enforced in onTouchMove, so the map
     * stays between its base size and four times that size.
     */
    private static final int MAX_SCALE = 4;
    private static final int MIN_SCALE = 1;
    public static final int MODE_CLEAN = 0;
    public static final int MODE_MOP = 1;
    /**
     * Multiplies cleanMapData.preScale to size the robot icon, the charger icon width and the
     * trace stroke; with preScale 2 the robot icon is a 17.4-unit square.
     */
    private static final float DEBOOT_SCALE = 8.7f;
    private static final float VWALLSCALE = 1500/500f;


    /**
     * Room-interior path, filled with inlineColor in drawInLineBg; replaced wholesale through
     * setPath2.
     */
    public Path path2 = new Path();


    /**
     * Outline path, filled in drawOutLineBg only while no Wi-Fi cells are present.
     */
    public Path path3 = new Path();

    /**
     * Rug path, filled twice per frame: in inlineColor by drawInLineBg, then textured with the
     * tiled rug bitmap by drawRugBg.
     */
    public Path pathrug = new Path();

    /**
     * Cleaning trace (drawn white) and mopping trace (drawn in blueTraceColor) by drawTrace, which
     * skips both in landscape.
     */
    Path traceCleanPath = new Path();
    Path traceMopPath = new Path();
    /**
     * Canvas-space bounds of the visible area, refreshed by scaleMap on every transformed draw;
     * null until the first such draw, so coordinate conversions before then use no offset or are
     * skipped where checked.
     */
    private Rect clipBounds_canvas;
    int lastPointType = 0;
    /**
     * Raw screen coordinates of the current gesture anchor; set at touch down and moved to the
     * finger when a drag starts, so drag offsets are measured from there.
     */
    protected int current_x;
    protected int current_y;
    /**
     * startScale is the ratio of the current pinch, preStartScale the zoom accumulated from
     * earlier pinches; their product is the zoom applied to the canvas.
     */
    protected float startScale = 1.0f;
    protected float preStartScale = 1.0f;
    protected Paint mPaint;
    protected Paint tracePaint;
    /**
     * Finger distance when the second pointer went down; the denominator of startScale during the
     * pinch.
     */
    protected float startLength;
    protected MODE mode = MODE.NONE;
    protected Bitmap wifiRoute;
    /**
     * preMoveX/preMoveY hold the pan committed by finished drags, moveX/moveY the offset of the
     * drag in progress; scaleMap translates by their sum.
     */
    private int preMoveX;
    private int preMoveY;
    int moveX;
    int moveY = 0;
    /**
     * Last two-finger deltas from getDistance; kept as fields so a reading with a missing second
     * pointer reuses the previous distance.
     */
    float x = 0, y = 0;
    /**
     * Canvas-space point of the touch down (start) and of the latest move (end); these two corners
     * define new walls and custom rectangles.
     */
    private float startX;
    private float startY;
    private float endX;
    private float endY;
    /**
     * touchPoint is the vertex of the unsaved wall being dragged, dragEreaPoint the
     * custom-rectangle corner being dragged (null means the whole rectangle moves),
     * deleteEreaPoint the corner that carries the delete icon.
     */
    Position touchPoint = null;
    Position dragEreaPoint = null;
    Position deleteEreaPoint = null;
    protected Bitmap workNodeDelete;
    protected Bitmap workNodeConfim;
    protected Bitmap workCenter;
    protected Bitmap customEreaDelete;
    private Clean930MapData cleanMapData;
    private boolean hasInitData = false;
    /**
     * True from the moment a drag starts until its first move, so scaleMap leaves out moveX, which
     * at that point still holds the previous drag already folded into preMoveX.
     */
    private boolean isDowning = false;
    /**
     * True from a second finger down until the first zoom move, so scaleMap uses preStartScale
     * alone, which already absorbed the old startScale in onPointerDown.
     */
    private boolean isZooming = false;
    private LottieAnimationView lottieAnimationView;
    /**
     * Rectangle-area drawing mode; setObstacleLine below is the line-wall mode and deleteVWall the
     * delete mode. The setters clear delete mode when either drawing mode turns on, and
     * setDelVWall turns both drawing modes off.
     */
    private boolean setObstacle = false;
    private boolean deleteVWall = false;
    OnMapChangeListener onMapChangeListener;
    private boolean tipDailogShowFlag = false;
    private Rect origin_canvas;
    /**
     * isSelectArea gates room tapping in ereaSelectEvent, isDrawPoint gates drawPointSelect, and
     * isDrawingCustomArea makes the next touch down start a new custom rectangle.
     */
    public boolean isSelectArea = false;
    public boolean isDrawPoint = false;
    public boolean isDrawingCustomArea = false;
    /**
     * Snapshot of the custom rectangle taken at touch down; moves apply the finger offset to this
     * copy rather than to the live points, so offsets never accumulate across move events.
     */
    private List<Position> originCustomEreaPointlist = new ArrayList<>();
    private Context mContext;
    /**
     * Angle of the line between the first two fingers, in radians; it keeps its last value when a
     * reading fails, and scaleMap skips rotation while it is exactly 0.
     */
    private double radians = 0;
    //是否允许平移、缩放地图
    public boolean canChange = true;
    /**
     * When false, pinches still zoom but rotation stops being updated.
     */
    public boolean canRotate = true;

    int outLineColor;
    int blueTraceColor;
    int inlineColor;
    int customEreaColor;
    /**
     * Colour ints for Paint.setColor, picked per room by getAreaColor as room id modulo the nine
     * entries.
     */
    private int[] areaColors = {
            1728044278,
            1728051410,
            1726283481,
            1725690622,
            1728042953,
            1727980484,
            1727005745,
            1728029089,
            1721749503
    };
    private boolean setObstacleLine = false;
    /**
     * Room marker bitmaps for unselected and selected rooms; the unselected marker's width also
     * sets the label text size in drawAreaSelect.
     */
    Bitmap mAreaNomal, mAreaSelect;
    private boolean isNewOne = false;
    Bitmap customCornerRect;


    /**
     * Loads the bitmaps and colours once per view. setWillNotDraw(false) is needed because a
     * FrameLayout otherwise skips onDraw. The Lottie sleep view is configured to loop here but is
     * only shown after addSleepAnimationView adds it as a child.
     */
    private void init(Context context) {
        setWillNotDraw(false);
        mPaint = new Paint();
        this.mContext = context;
        mAreaNomal = BitmapFactory.decodeResource(getResources(), R.drawable.quyu_weixuan);
        mAreaSelect = BitmapFactory.decodeResource(getResources(), R.drawable.quyu_xuanze);
        customEreaDelete = BitmapFactory.decodeResource(getResources(), R.drawable.com_square_delete);
        customCornerRect = BitmapFactory.decodeResource(getResources(), R.drawable.custom_clean_corner_rect);

        outLineColor = this.getContext().getResources().getColor(R.color.gray_8d92a0);
        blueTraceColor = this.getContext().getResources().getColor(R.color.blue_cleaning_bg);
        inlineColor = this.getContext().getResources().getColor(R.color.gray_E8EAEF);
        customEreaColor = this.getContext().getResources().getColor(R.color.blue_005EB7);
        wifiRoute = BitmapFactory.decodeResource(getResources(), R.drawable.wifi_route);
        lottieAnimationView = new LottieAnimationView(context);
        lottieAnimationView.setAnimation(R.raw.sleep, LottieAnimationView.CacheStrategy.None);
        lottieAnimationView.loop(true);
        initTracePaint();
    }

    /**
     * Stroke paint for traces; round joins and caps plus a radius-5 CornerPathEffect let the trace
     * segments render as one smooth band. Its width and colour are set per frame in drawTrace.
     */
    private void initTracePaint() {
        tracePaint = new Paint();
        tracePaint.setColor(Color.WHITE); // 描边颜色
        tracePaint.setShader(null); // 背景填充
        tracePaint.setStyle(Paint.Style.STROKE);
        tracePaint.setAntiAlias(true); // 抗锯齿
        tracePaint.setDither(true); // 防抖
        tracePaint.setStrokeJoin(Paint.Join.ROUND);
        tracePaint.setStrokeCap(Paint.Cap.ROUND);
        CornerPathEffect cornerPathEffect = new CornerPathEffect(5);
        tracePaint.setPathEffect(cornerPathEffect);
    }


    /**
     * Must run before the first draw. The three icons cached here are also compared by identity in
     * drawBitmap to choose icon sizes, so they must stay the same instances that the draw methods
     * pass in.
     */
    public void setMapData(Clean930MapData cleanMapData) {
        this.cleanMapData = cleanMapData;
        workNodeDelete = cleanMapData.getImage(Clean930MapData.BITMAP_WORKDELETE);//工作点删除小图标
        workCenter = cleanMapData.getImage(Clean930MapData.BITMAP_WORKCENTER);//工作点外圈
        workNodeConfim = cleanMapData.getImage(Clean930MapData.BITMAP_WORKCONFORM);
    }


    /**
     * The other two constructors chain to this one, so init runs exactly once whichever one the
     * inflater or caller uses.
     */
    public EcoCleanGridMap(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }


    public EcoCleanGridMap(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EcoCleanGridMap(Context context) {
        this(context, null);
    }


    /**
     * Masks the action so secondary-pointer events reach their own handlers. Once data is set, it
     * returns true for every event so the view keeps receiving the rest of the gesture; before
     * setMapData it defers to FrameLayout.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (cleanMapData == null) {
            return super.onTouchEvent(event);
        }
        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                onPointerDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(event);
                break;
        }
        return true;

    }

    /**
     * Returns the angle in degrees of the vector from the second pointer to the first, via atan2;
     * fingers at (200,100) and (100,50) give atan2(50,100) ≈ 26.6°. If the second pointer reports
     * a zero coordinate or its index is invalid, the previous radians value is returned.
     */
    private float rotation(MotionEvent event) {
        try {
            double delta_x = (event.getX(0) - event.getX(1));
            double delta_y = (event.getY(0) - event.getY(1));
            if (event.getX(1) != 0 && event.getY(1) != 0) {
                radians = Math.atan2(delta_y, delta_x);
            }
        } catch (IllegalArgumentException e) {

        }
        return (float) Math.toDegrees(radians);
    }

    /**
     * Turning rectangle drawing on cancels delete mode; turning it off leaves other modes
     * unchanged.
     */
    public void setObstacleEnable(boolean setObstacle) {
        this.setObstacle = setObstacle;
        if (setObstacle) {
            deleteVWall = false;
        }
        postInvalidate();
    }

    /**
     * Same rule as setObstacleEnable, for line walls.
     */
    public void setObstacleLineEnable(boolean setObstacleLine) {
        this.setObstacleLine = setObstacleLine;
        if (setObstacleLine) {
            deleteVWall = false;
        }
        postInvalidate();
    }

    /**
     * Double-tap state: count of taps in the current window, their times, and the timer that
     * clears count 500 ms after the first tap on its own thread.
     */
    int count = 0;
    long firClick = 0;
    long secClick = 0;
    Timer timer;

    /*
     * 判断2此点下时间间隔
     * */
    private void configDoubleClick() {
        // Called on every touch down, including ones that start wall or rectangle edits. A tap at
        // 0 ms and another at 300 ms reset pan, zoom and rotation; a second tap at 600 ms finds
        // count already cleared by the timer and starts a new window instead.
        count++;
        if (count == 1) {
            firClick = System.currentTimeMillis();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    count = 0;
                }
            };
            timer = new Timer();
            timer.schedule(task, 500);
        } else if (count == 2) {
            timer.cancel();
            secClick = System.currentTimeMillis();
            //连续双击
            if (secClick - firClick < 500) {
                resetScale();
                postInvalidate();
            }
            count = 0;
            firClick = 0;
            secClick = 0;
        }
    }

    /**
     * Hit tests run in a fixed order: the delete icon clears the rectangle, a corner box starts a
     * corner drag, the interior starts a whole-rectangle move, and only if none matched does
     * isDrawingCustomArea start a new drawing. Acts on existing rectangles only in landscape,
     * outside the map-manage page and in custom-area mode.
     */
    private void configCustomEreaTouchDown() {
        if (cleanMapData.customEreaPhonePoints != null && cleanMapData.isLandscape() && !cleanMapData.isMapManagePage() && cleanMapData.isCustomErea()) {
            // Half the work-centre icon width is the half-size of each corner's hit box, so the
            // box matches the size of the icon drawn there.
            int imgDeffect = cleanMapData.getImage(Clean930MapData.BITMAP_WORKCENTER).getWidth() / 2;
            int deleteImgDeffect = customEreaDelete.getWidth() / 2;
            // The snapshot is taken before any hit test so a drag that starts from this touch
            // measures its offset from these positions.
            originCustomEreaPointlist.clear();
            for (Position position : cleanMapData.customEreaPhonePoints) {
                Position copyPoint = new Position(position.x, position.y);
                originCustomEreaPointlist.add(copyPoint);
            }
            for (Position point : cleanMapData.customEreaPhonePoints) {
                float x = point.x;
                float y = point.y;
                RectF rectF = new RectF(x - imgDeffect, y - imgDeffect, x + imgDeffect, y + imgDeffect);
                if (deleteEreaPoint != null) {
                    RectF rectFDelete = new RectF(deleteEreaPoint.x - deleteImgDeffect, deleteEreaPoint.y - deleteImgDeffect, deleteEreaPoint.x + deleteImgDeffect, deleteEreaPoint.y + deleteImgDeffect);
                    if (rectFDelete.contains(startX, startY)) {
                        // Deleting sets isDrawingCustomArea, but this call returns before the
                        // drawing block below, so the new rectangle starts on the next touch down.
                        isDrawingCustomArea = true;
                        cleanMapData.customEreaPhonePoints = null;
                        deleteEreaPoint = null;
                        if (onMapChangeListener != null) {
                            onMapChangeListener.deleteCustomedErea();
                        }
                        postInvalidate();
                        return;
                    }
                }
                if (rectF.contains(startX, startY)) {
                    dragEreaPoint = point;
                    mode = MODE.DRAGEREA;
                    return;
                }
            }
            // Touching inside leaves dragEreaPoint null (touch up clears it), which makes
            // resetCustomPoint move all four corners together.
            boolean isContentPoint = isContentPoint(getPath(cleanMapData.customEreaPhonePoints), (int) startX, (int) startY);
            if (isContentPoint) {
                mode = MODE.DRAGEREA;
                return;
            }
        }

        if (isDrawingCustomArea) {
            if (onMapChangeListener != null) {
                onMapChangeListener.startDrawMap();
            }
            mode = MODE.DRAWEREA;
        }
    }

    /**
     * Runs only in a drawing mode or delete mode. With no walls, or with the latest wall already
     * saved (non-zero addTime), the touch starts a new wall: mode DRAGOBSTACLE with touchPoint
     * null lets resetObstaclePoint create it once the drag is long enough. An unsaved latest wall
     * instead offers its confirm button, its delete button, and its vertices for dragging.
     */
    private void configVWallTouchDown() {
        if (setObstacle || setObstacleLine) {
            LogUtil.e(TAG, "onTouchDown setObstacle setObstacleLine=" + setObstacle + "-" + setObstacleLine);
            // While a wall waits for confirmation, mode stays DOWN from onTouchDown, so a touch
            // that misses every handle pans the map instead of editing.
            if (!cleanMapData.isWaitingConfirm) {//落点后界面可以随意拖动
                mode = MODE.NONE;
            }
            // Vertex hit boxes use half the work-centre icon width, matching the handle icons
            // drawn by drawBitmap.
            int imgDeffect = cleanMapData.getImage(Clean930MapData.BITMAP_WORKCENTER).getWidth() / 2;
            touchPoint = null;
            if (cleanMapData.vWallAdd == null || cleanMapData.vWallAdd.size() <= 0) {
                if (onMapChangeListener != null) {
                    onMapChangeListener.startDrawMap();
                }
                isNewOne = true;
                mode = MODE.DRAGOBSTACLE;
            } else {
                IOTVirtualWall iotVirtualWall = cleanMapData.vWallAdd.get(cleanMapData.vWallAdd.size() - 1);//虚拟墙、禁区最新的一个
                if (iotVirtualWall.getAddTime() == 0) {//未保存
                    List<Position> points = iotVirtualWall.getPoints();
                    //确认按钮
                    RectF getVWallConfim = getVWallConfim(iotVirtualWall);
                    if (getVWallConfim.contains(startX, startY)) {
                        cleanMapData.isWaitingConfirm = false;
                        // A non-zero addTime is what marks a wall as saved everywhere else in this
                        // view, so stamping it ends editing of this wall.
                        iotVirtualWall.setAddTime(System.currentTimeMillis());
                        if (onMapChangeListener != null) {
                            onMapChangeListener.clickMapConform(iotVirtualWall);
                        }
                        postInvalidate();
                        return;
                    }
                    //删除按钮
                    RectF getVWallDelete = getVWallDelete(iotVirtualWall, false);//未保存
                    if (getVWallDelete.contains(startX, startY)) {
                        cleanMapData.isWaitingConfirm = false;
                        cleanMapData.vWallAdd.remove(iotVirtualWall);
                        if (onMapChangeListener != null) {
                            onMapChangeListener.deleteWall(iotVirtualWall);
                        }
                        postInvalidate();
                        return;
                    }
                    //每个点，按住可以拖动
                    for (Position point : points) {
                        float x = point.x;
                        float y = point.y;
                        RectF rectF = new RectF(x - imgDeffect, y - imgDeffect, x + imgDeffect, y + imgDeffect);
                        if (rectF.contains(startX, startY)) {
                            touchPoint = point;
                            mode = MODE.DRAGOBSTACLE;
                            break;
                        }
                    }
                } else {
                    if (onMapChangeListener != null) {
                        onMapChangeListener.startDrawMap();
                    }
                    isNewOne = true;
                    mode = MODE.DRAGOBSTACLE;
                }
            }
        } else if (deleteVWall) {
            if (cleanMapData.vWallAdd != null && cleanMapData.vWallAdd.size() > 0) {
                for (IOTVirtualWall fVirtualWall : cleanMapData.vWallAdd) {
                    RectF rectF1 = getVWallDelete(fVirtualWall, true);
                    if (rectF1.contains(startX, startY)) {
                        cleanMapData.vWallAdd.remove(fVirtualWall);
                        onMapChangeListener.deleteWall(fVirtualWall);
                        postInvalidate();
                        return;
                    }
                }
            }

        }
    }

    /**
     * Order matters: mode becomes DOWN first so the later handlers can override it; raw
     * coordinates feed the drag threshold; the canvas point must be computed before the wall and
     * rectangle handlers test it. Example: zoom 2, clip left 100, touch x 300 gives startX = 300/2
     * + 100 = 250.
     */
    protected void onTouchDown(MotionEvent event) {
        mode = MODE.DOWN;
        current_x = (int) event.getRawX();
        current_y = (int) event.getRawY();

        configDoubleClick();


        LogUtil.i(TAG, "current_x=" + current_x + "current_y=" + current_y);
        if (clipBounds_canvas != null) {
            startX = (event.getX() / (preStartScale * startScale)) + clipBounds_canvas.left;
            startY = (event.getY() / (preStartScale * startScale)) + clipBounds_canvas.top;
        }


        configVWallTouchDown();
        configCustomEreaTouchDown();

    }

    /**
     * Only four-point walls are tested, since two-point line walls enclose no area; returns true
     * on the first rectangle containing the canvas point.
     */
    public boolean isPointInVWall(int x, int y) {
        if (cleanMapData.vWallAdd == null || cleanMapData.vWallAdd.isEmpty()) {
            return false;
        }
        boolean flag = false;
        for (IOTVirtualWall points : cleanMapData.vWallAdd) {
            if (points.getPoints().size() == 4) {
                Path path = getPath(points.getPoints());
                if (isContentPoint(path, x, y)) {
                    return true;
                }
            }
        }
        return flag;
    }

    /**
     * 判断点是否在封闭的图形中
     */
    private boolean isContentPoint(Path path, Point point) {
        return isContentPoint(path, point.getX(), point.getY());
    }

    /**
     * Builds a Region from the path, clipped to the path's own bounding box, and tests integer
     * containment; an empty path yields an empty region and therefore false.
     */
    private boolean isContentPoint(Path path, int X, int Y) {
        Region region = new Region();
        RectF editRange = new RectF();
        path.computeBounds(editRange, true);
        region.setPath(path, new Region((int) editRange.left, (int) editRange.top,
                (int) editRange.right, (int) editRange.bottom));
        return region.contains(X, Y);
    }

    /**
     * Builds an open polyline through the points in list order; fills and Region.setPath close it
     * implicitly, while stroked outlines call close() themselves. An empty list gives an empty
     * path.
     */
    private Path getPath(List<Position> points) {
        //封闭
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            Position point = points.get(i);
            float x = point.x;
            float y = point.y;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        return path;
    }


    /**
     * rotation is the angle of the current pinch relative to its start, downRotation the finger
     * angle at that start, and oldRotation the sum of earlier pinches; scaleMap rotates by
     * rotation + oldRotation.
     */
    float rotation = 0; // 最新旋转角度
    float downRotation = 0;  //按下时的角度
    float oldRotation = 0;   //原旋转角度叠加


    /**
     * A new pinch folds the previous gesture's rotation into oldRotation and its scale into
     * preStartScale, so the new pinch is measured relative to the current view. startScale is not
     * reset here; isZooming hides it until the first move recomputes it.
     */
    protected void onPointerDown(MotionEvent event) {
        mode = MODE.ZOOM;
        downRotation = rotation(event);
        oldRotation += rotation;
        isZooming = true;
        preStartScale = preStartScale * startScale;
        startLength = getDistance(event);
    }

    /**
     * Only redraws; mode stays ZOOM until the last finger lifts, so the moves of a remaining
     * single finger still go to the zoom branch.
     */
    protected void onPointerUp(MotionEvent event) {
        postInvalidate();
    }


    /**
     * A finished wall drag puts the wall into waiting-for-confirm and checks its distance to the
     * charger; a finished rectangle draw or drag clears that state. Room and spot tap handling
     * then run on every touch up, whatever the mode, before mode returns to NONE.
     */
    protected void onTouchUp(MotionEvent event) {

        if (mode == MODE.DRAGOBSTACLE) {
            cleanMapData.isWaitingConfirm = true;
            configVWallDistanseCharge();
            postInvalidate();

        } else if (mode == MODE.DRAWEREA || mode == MODE.DRAGEREA) {
            isDrawingCustomArea = false;
            dragEreaPoint = null;
        }

        ereaSelectEvent(event);
        pointSelectEvent(event);

        mode = MODE.NONE;
    }

    /**
     * Converts the charger to canvas coordinates exactly as drawCharge does, then measures its
     * distance to the latest wall: for a rectangle, the smallest distance to its four edges;
     * otherwise the segment from the gesture's start to end point. Under 1500*scale, the listener
     * shows the charging tip; with scale 0.02 that is 30 units.
     */
    private void configVWallDistanseCharge() {
        if (cleanMapData.vWallAdd.size() == 0) {
            return;
        }
        Position xy = cleanMapData.getChargePosition();
        if (xy == null) {
            return;
        }

        Position chargePosition = new Position();
        float x = getXY(xy.x);
        float y = getXY(xy.y);
        chargePosition.x = cleanMapData.viewWidth / 2f + (x - cleanMapData.x_) * cleanMapData.scale;
        chargePosition.y = cleanMapData.viewHeight / 2f - (y - cleanMapData.y_) * cleanMapData.scale;
        IOTVirtualWall iotVirtualWall = cleanMapData.vWallAdd.get(cleanMapData.vWallAdd.size() - 1);
        if (iotVirtualWall.getPoints().size() == 4) {
            Position point1 = iotVirtualWall.getPoints().get(0);
            Position point2 = iotVirtualWall.getPoints().get(1);
            Position point3 = iotVirtualWall.getPoints().get(2);
            Position point4 = iotVirtualWall.getPoints().get(3);
            float d1 = getDistanceFromLine(point1, point2, chargePosition);
            float d2 = getDistanceFromLine(point2, point3, chargePosition);
            float d3 = getDistanceFromLine(point3, point4, chargePosition);
            float d4 = getDistanceFromLine(point4, point1, chargePosition);
            float min = Math.min(Math.min(d1, d2), Math.min(d3, d4));
            if (min < 1500 * cleanMapData.scale) {
                if (onMapChangeListener != null) {
                    onMapChangeListener.showChargingTipsDialog();
                }
            }
        } else {
            float distanceFromLine = getDistanceFromLine(new Position(startX, startY), new Position(endX, endY), chargePosition);
            if (distanceFromLine < 1500 * cleanMapData.scale) {
                if (onMapChangeListener != null) {
                    onMapChangeListener.showChargingTipsDialog();
                }
            }
        }
    }


    //二指间距
    protected float getDistance(MotionEvent event) {
        try {
            if (event.getX(1) != 0 && event.getY(1) != 0) {
                x = event.getX(0) - event.getX(1);
                y = event.getY(0) - event.getY(1);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 计算点到线的距离
     *
     * @param lineStart 线段的起点
     * @param lineEnd   线段的终点
     * @param point     点的坐标
     */
    private float getDistanceFromLine(Position lineStart, Position lineEnd, Position point) {
        float A = lineEnd.x - lineStart.x;
        float B = lineEnd.y - lineStart.y;
        float D = A * A + B * B;
        float F = ((point.x - lineStart.x) * A + (point.y - lineStart.y) * B) / D;
        if (F > 1) {
            F = 1;
        }
        if (F < 0) {
            F = 0;
        }
        float nearestPointX = lineStart.x + F * A;
        float nearestPointY = lineStart.y + F * B;

        return (float) Math.sqrt((nearestPointX - point.x) * (nearestPointX - point.x) + (nearestPointY - point.y) * (nearestPointY - point.y));
    }

    /**
     * Dispatches each move by mode. DOWN waits for 30 raw pixels of travel before becoming DRAG;
     * the edit modes forward to their own handlers.
     */
    protected void onTouchMove(MotionEvent event) {

        if (mode == MODE.DOWN) {
            //沿x、y轴水平偏移超过30，才显示拖拽效果。
            int xdiff = (int) event.getRawX() - current_x;
            int ydiff = (int) event.getRawY() - current_y;

            if (Math.abs(xdiff) > 30 || Math.abs(ydiff) > 30) {
                mode = MODE.DRAG;
                isDowning = true;
                //否则，一旦触碰就马上移动到指定的位置
                //开始拖动，更新初始位置。
                current_x = (int) event.getRawX();
                current_y = (int) event.getRawY();
                // Commits the previous drag's offset into the accumulated pan before moveX is
                // overwritten; isDowning keeps scaleMap from adding it a second time for one
                // frame.
                preMoveX = preMoveX + moveX;
                preMoveY = preMoveY + moveY;
                LogUtil.i("translate1", "onTouchDOWN caled:preMoveX:" + preMoveX + "preMoveY" + preMoveY);
            }
        } else if (mode == MODE.DRAG) {
            int disX = (int) event.getRawX();
            int disY = (int) event.getRawY();
            moveX = disX - current_x;
            moveY = disY - current_y;
            LogUtil.i("translate1", "onTouchMove caled:moveX:" + moveX + "moveY" + moveY);
            isDowning = false;
            postInvalidate();
        } else if (mode == MODE.ZOOM) {
            float newLength = getDistance(event);
            isZooming = false;
            // Pinch ratio, clamped so the product stays in range: preStartScale 2 with ratio 3
            // gives 6, above 4, so startScale becomes 4/2 = 2.
            startScale = newLength / startLength;
            if (canRotate) {
                rotation = rotation(event) - downRotation;
            }
            LogUtil.i(TAG, "onTouchZoom caled before:startScale:" + startScale + "preStartScale=" + preStartScale);
            if (startScale * preStartScale > MAX_SCALE) {
                startScale = MAX_SCALE / preStartScale;
            } else if (startScale * preStartScale < MIN_SCALE) {
                startScale = MIN_SCALE / preStartScale;
            }
            LogUtil.i(TAG, "onTouchZoom caled after:startScale:" + startScale + "preStartScale=" + preStartScale);
            LogUtil.i("rotate", "zoom rotation= " + rotation);
            LogUtil.i("rotate", "zoom eventrotation= " + (rotation + downRotation));
            postInvalidate();
        } else if (mode == MODE.DRAGOBSTACLE) {
            resetObstaclePoint(event);
        } else if (mode == MODE.DRAWEREA) {
            updateCustomErea(event);
        } else if (mode == MODE.DRAGEREA) {
            // The raw screen offset from the touch-down point is passed unchanged as the move for
            // the rectangle or its corner.
            int disX = (int) event.getRawX();
            int disY = (int) event.getRawY();
            int curMoveX = disX - current_x;
            int curMoveY = disY - current_y;
            resetCustomPoint(curMoveX, curMoveY);
        }
    }


    /**
     * scaleMap must run first so every later layer is drawn in the transformed space and the clip
     * bounds used by touch conversion are fresh. Layers are painted back to front in call order,
     * ending with walls, markers, spot and the custom rectangle on top. The sleep step only
     * toggles the child view's visibility.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);//背景图
        if (cleanMapData.getMapInfo() == null || !cleanMapData.isHasData()) {
            return;
        }
        scaleMap(canvas);
        drawInLineBg(canvas);
        drawArea(canvas);
        drawTrace(canvas);//轨迹
        drawRugBg(canvas);
        drawOutLineBg(canvas);
        drawWifiMap(canvas);
        drawCharge(canvas);
        drawDeebot(canvas);
        drawIOTVirtualWall(canvas);//虚拟墙
        drawAreaSelect(canvas);
        drawPointSelect(canvas);
        drawCustomErea(canvas);
        drawSleepAnimation();

        if (cleanMapData.needRefresh()) {//绘制完后，检查是否需要刷新
            postInvalidate();
        }
    }

    /**
     * Fills each Wi-Fi cell in the colour of its value, skipping cells whose value is 4, then
     * centres the router icon on minWIFISignal's left/top point when one is set.
     */
    private void drawWifiMap(Canvas canvas) {
        if (cleanMapData.wiFiMaps.size() == 0) {
            return;
        }
        for (WiFiMapBean wiFiMapBean : cleanMapData.wiFiMaps) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setStrokeWidth(cleanMapData.preScale);
            int colorValue = wiFiMapBean.getColorValue();
            if (colorValue == 4) {
                continue;
            }
            mPaint.setColor(Color.parseColor(getColorFromWifiValue(wiFiMapBean.getColorValue())));
            canvas.drawRect(wiFiMapBean.getWifiRect(), mPaint);
        }
        if (cleanMapData.minWIFISignal != null) {
            mPaint.setColor(inlineColor);
            Rect src = new Rect(0, 0, wifiRoute.getWidth(), wifiRoute.getHeight());
            RectF dest = new RectF(cleanMapData.minWIFISignal.left - wifiRoute.getWidth() / 2, cleanMapData.minWIFISignal.top - wifiRoute.getHeight() / 2,
                    cleanMapData.minWIFISignal.left + wifiRoute.getWidth() / 2, cleanMapData.minWIFISignal.top + wifiRoute.getHeight() / 2);
            canvas.drawBitmap(wifiRoute, src, dest, mPaint);
        }
    }

    /**
     * With no corner selected, all four corners move by the offset from the snapshot. Otherwise
     * the rectangle stays axis-aligned: the dragged corner moves fully, the diagonal corner stays,
     * one neighbour takes the new x and the other the new y. It relies on the order built by
     * updateCustomErea: 0=(sX,sY), 1=(sX,eY), 2=(eX,eY), 3=(eX,sY).
     */
    private void resetCustomPoint(int curMoveX, int curMoveY) {
        if (dragEreaPoint == null) {
            for (int i = 0; i < cleanMapData.customEreaPhonePoints.size(); i++) {
                cleanMapData.customEreaPhonePoints.get(i).x = originCustomEreaPointlist.get(i).x + curMoveX;
                cleanMapData.customEreaPhonePoints.get(i).y = originCustomEreaPointlist.get(i).y + curMoveY;
            }
            postInvalidate();
            return;
        }
        int index = cleanMapData.customEreaPhonePoints.indexOf(dragEreaPoint);
        int stickIndex = getStickIndex(index);
        for (int i = 0; i < cleanMapData.customEreaPhonePoints.size(); i++) {
            if (i == index) {
                cleanMapData.customEreaPhonePoints.get(i).x = originCustomEreaPointlist.get(i).x + curMoveX;
                cleanMapData.customEreaPhonePoints.get(i).y = originCustomEreaPointlist.get(i).y + curMoveY;
            } else if (i == stickIndex) {
                continue;
            } else {
                // Dragging corner 0: the stick corner is 2, |2-3| = 1 takes the new x (it shares
                // sX), and since 2 is even, corner 3 takes the new y (it shares sY). Both
                // neighbours run this branch, which repeats the same assignments.
                cleanMapData.customEreaPhonePoints.get(Math.abs(stickIndex - 3)).x = originCustomEreaPointlist.get(Math.abs(stickIndex - 3)).x + curMoveX;
                //判断stickIndex的奇偶性
                if (stickIndex % 2 == 0) {
                    cleanMapData.customEreaPhonePoints.get(stickIndex + 1).y = originCustomEreaPointlist.get(stickIndex + 1).y + curMoveY;
                } else if (stickIndex % 2 == 1) {
                    cleanMapData.customEreaPhonePoints.get(stickIndex - 1).y = originCustomEreaPointlist.get(stickIndex - 1).y + curMoveY;
                }
            }
        }
        postInvalidate();
    }

    /**
     * Maps a corner index to its diagonal opposite in a four-corner list (0↔2, 1↔3); any other
     * index gives 0.
     */
    private int getStickIndex(int i) {
        if (i == 0) {
            return 2;
        } else if (i == 1) {
            return 3;
        } else if (i == 2) {
            return 0;
        } else if (i == 3) {
            return 1;
        }
        return 0;
    }


    /**
     * Draws every wall, showing edit handles only for unsaved ones (addTime 0); the path effect is
     * cleared afterwards so later layers using mPaint draw solid.
     */
    private void drawIOTVirtualWall(Canvas canvas) {
        if (cleanMapData.vWallAdd.size() != 0) {
            for (IOTVirtualWall iotVirtualWall : cleanMapData.vWallAdd) {
                drawIOTVirtualWall(iotVirtualWall, canvas, iotVirtualWall.getAddTime() == 0, deleteVWall);
            }
        }
        mPaint.setPathEffect(null);
    }


    /**
     * mPaint.reset drops the shader, text and colour state left by earlier layers. Dividing a 3 dp
     * stroke by the zoom keeps the on-screen width fixed: 9 px at density 3 and zoom 2 becomes 4.5
     * canvas units. Rectangle walls are clipped to their closed path so the translucent tint fills
     * only the inside.
     */
    private void drawIOTVirtualWall(IOTVirtualWall iotVirtualWall, Canvas canvas, boolean isAdd, boolean deleteVWall) {
        mPaint.reset();
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.STROKE);
        LogUtil.i("wallscale", "startScale * preStartScale=" + startScale * preStartScale);
        mPaint.setStrokeWidth(ElnolorUtil.dp2px(getContext(), 3) / (startScale * preStartScale)) ;
        LogUtil.i("wallscale", "setStrokeWidth=" + (ElnolorUtil.dp2px(getContext(), 3) / (startScale * preStartScale)) );
        DashPathEffect dp = new DashPathEffect(new float[]{8, 3, 8, 3}, 1);
        mPaint.setPathEffect(dp);
        Path path = getPath(iotVirtualWall.getPoints());
        if (iotVirtualWall.isRectangleVirtualWall()) {
            path.close();
            canvas.save();
            canvas.clipPath(path);
            canvas.drawColor(Color.argb(0x1a,0xe4,0x00,0x46));
            canvas.drawPath(path, mPaint);
            canvas.restore();
        } else if (iotVirtualWall.isLineVirtualWall()) {
            canvas.drawPath(path, mPaint);
        }
        // Delete mode shows only a centred delete icon; otherwise unsaved walls get vertex
        // handles, plus confirm and cancel icons while waiting for confirmation.
        if (deleteVWall) {
            Bitmap bitmap = workNodeDelete;
            drawBitmap(canvas, bitmap, getVWallDelete(iotVirtualWall, true));
        } else if (isAdd) {
            for (Position point : iotVirtualWall.getPoints()) {
                float x = point.x;
                float y = point.y;
                Bitmap bitmap = workCenter;
                drawBitmap(canvas, bitmap, x, y);
            }
            //新建未保存按钮
            if (cleanMapData.isWaitingConfirm) {
                //绘制确认按钮;
                Bitmap bitmap = workNodeConfim;
                drawBitmap(canvas, bitmap, getVWallConfim(iotVirtualWall));
                //绘制取消按钮
                Bitmap bitmapDelete = workNodeDelete;
                drawBitmap(canvas, bitmapDelete, getVWallDelete(iotVirtualWall, false));
            }
        }
    }

    /**
     * Stretches the whole bitmap into dest.
     */
    private void drawBitmap(Canvas canvas, Bitmap bitmap, RectF dest) {
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawBitmap(bitmap, src, dest, mPaint);
    }

    /**
     * Centres the confirm icon one icon width left of the wall's bounding-box centre;
     * getVWallDelete(…, false) mirrors it to the right. With centre (500,300) and a 40-pixel icon,
     * confirm spans x 440–480 and delete is centred at 540.
     */
    private RectF getVWallConfim(IOTVirtualWall iotVirtualWall) {
        Position position = getMidPoint(iotVirtualWall.getPoints());
        float x = position.x - workNodeConfim.getWidth();
        float y = position.y;
        float left = x - workNodeConfim.getWidth() / 2;
        float top = y - workNodeConfim.getHeight() / 2;
        float right = x + workNodeConfim.getWidth() / 2;
        float bottom = y + workNodeConfim.getHeight() / 2;
        return new RectF(left, top, right, bottom);
    }

    /**
     * Moves the selected vertex to the latest canvas point, which resetObstaclePoint computes just
     * before calling; touchPoint must be non-null, and an ACTION_UP event also clears the
     * selection.
     */
    public void updateVWallPoint(MotionEvent event) {
        touchPoint.x = endX;
        touchPoint.y = endY;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            touchPoint = null;
        }
    }

    /**
     * Rebuilds the rectangle on every move from the fixed start corner and the current point. The
     * four cases put the delete icon on whichever corner is top-right in canvas space: dragging
     * down-right it is corner 3 (eX,sY), dragging up-left corner 1 (sX,eY). When either coordinate
     * equals the start, deleteEreaPoint keeps its previous value.
     */
    private void updateCustomErea(MotionEvent event) {
        endX = (event.getX() / (preStartScale * startScale)) + clipBounds_canvas.left;
        endY = (event.getY() / (preStartScale * startScale)) + clipBounds_canvas.top;
        cleanMapData.customEreaPhonePoints = new ArrayList<>();
        cleanMapData.customEreaPhonePoints.add(new Position((int) startX, (int) startY));
        cleanMapData.customEreaPhonePoints.add(new Position((int) startX, (int) endY));
        cleanMapData.customEreaPhonePoints.add(new Position((int) endX, (int) endY));
        cleanMapData.customEreaPhonePoints.add(new Position((int) endX, (int) startY));
        if (endX > startX && endY > startY) {
            deleteEreaPoint = cleanMapData.customEreaPhonePoints.get(3);
        } else if (endX > startX && endY < startY) {
            deleteEreaPoint = cleanMapData.customEreaPhonePoints.get(2);
        } else if (endX < startX && endY < startY) {
            deleteEreaPoint = cleanMapData.customEreaPhonePoints.get(1);
        } else if (endX < startX && endY > startY) {
            deleteEreaPoint = cleanMapData.customEreaPhonePoints.get(0);
        }
        postInvalidate();
    }

    /**
     * With no vertex selected, an unsaved latest wall (possibly created earlier in this same
     * gesture) is reshaped to span start and end. Otherwise a new wall is added once the drag
     * passes 10 dp in canvas units: on both axes for a rectangle, on either axis for a line. With
     * a vertex selected, only that vertex follows the finger.
     */
    private void resetObstaclePoint(MotionEvent event) {
        endX = (event.getX() / (preStartScale * startScale)) + clipBounds_canvas.left;
        endY = (event.getY() / (preStartScale * startScale)) + clipBounds_canvas.top;
        if (touchPoint == null) {
            LogUtil.e(TAG, "resetObstaclePoint touchPoint == null");
            if (cleanMapData.vWallAdd.size() > 0 && cleanMapData.vWallAdd.get(cleanMapData.vWallAdd.size() - 1).getAddTime() == 0)//虚拟墙、禁区最新的一个
            {
                //直接更新位置
                cleanMapData.vWallAdd.get(cleanMapData.vWallAdd.size() - 1).setPoints(getObstacleArea(event));
                postInvalidate();
                return;
            }

            int minValue_for_param = ElnolorUtil.dp2px(getContext(), 10);
            if (setObstacle && (Math.abs(endX - startX) >= minValue_for_param && Math.abs(endY - startY) >= minValue_for_param)) {
                LogUtil.e(TAG, "resetObstaclePoint vWallAdd.add Obstacle");
                IOTVirtualWall iotVirtualWall = new IOTVirtualWall();
                iotVirtualWall.setPoints(getObstacleArea(event));
                cleanMapData.vWallAdd.add(iotVirtualWall);
                postInvalidate();
                return;
            } else if (setObstacleLine && (Math.abs(endX - startX) >= minValue_for_param || Math.abs(endY - startY) >= minValue_for_param)) {
                LogUtil.e(TAG, "resetObstaclePoint vWallAdd.add Obstacle");
                IOTVirtualWall iotVirtualWall = new IOTVirtualWall();
                iotVirtualWall.setPoints(getObstacleArea(event));
                cleanMapData.vWallAdd.add(iotVirtualWall);
            }
        } else {
            LogUtil.e(TAG, "resetObstaclePoint touchPoint not null");
            updateVWallPoint(event);
        }
        postInvalidate();
    }


    /**
     * onlyDelete centres the icon on the wall's bounding-box centre for delete mode; otherwise it
     * sits one confirm-icon width to the right, beside the confirm icon.
     */
    private RectF getVWallDelete(IOTVirtualWall iotVirtualWall, boolean onlyDelete) {
        Position position = getMidPoint(iotVirtualWall.getPoints());
        float x, y, left, top, right, bottom;
        if (!onlyDelete) {
            x = position.x + workNodeConfim.getWidth();
        } else {
            x = position.x;
        }

        y = position.y;
        left = x - workNodeDelete.getWidth() / 2;
        top = y - workNodeDelete.getHeight() / 2;
        right = x + workNodeDelete.getWidth() / 2;
        bottom = y + workNodeDelete.getHeight() / 2;
        return new RectF(left, top, right, bottom);
    }

    /**
     * Rectangle mode yields four corners in the same order as the custom rectangle; line mode
     * yields only start and end, a two-point wall. The mode flags are read at call time.
     */
    private List<Position> getObstacleArea(MotionEvent event) {
        List<Position> points = new ArrayList<>();
        Position point1 = new Position(startX, startY);
        Position point2 = new Position(startX, endY);
        Position point3 = new Position(endX, endY);
        Position point4 = new Position(endX, startY);

        points.add(point1);
        LogUtil.e(TAG, "getObstacleArea :" + point1.toString() + point2.toString() + point3.toString() + point4.toString());
        if (setObstacle) {
            points.add(point2);
        }
        points.add(point3);
        if (setObstacle) {
            points.add(point4);
        }

        return points;
    }

    /**
     * Enabling delete mode first turns off both drawing modes, each of which also redraws.
     */
    public void setDelVWall(boolean deleteVWall) {
        if (deleteVWall) {
            setObstacleEnable(false);
            setObstacleLineEnable(false);
        }
        this.deleteVWall = deleteVWall;
        postInvalidate();
    }

    /**
     * Only the last wall can be unsaved, so only it is checked; no redraw is requested here.
     */
    public void removeUnAddVWall() {
        if (cleanMapData.vWallAdd.size() > 0) {
            IOTVirtualWall iotVirtualWall = cleanMapData.vWallAdd.get(cleanMapData.vWallAdd.size() - 1);
            if (iotVirtualWall.getAddTime() == 0) {
                cleanMapData.vWallAdd.remove(iotVirtualWall);
            }
        }
    }

    Matrix matrix;//对Canvas操作的矩阵

    /**
     * 平移、缩放、旋转画布
     */
    private void scaleMap(Canvas canvas) {
        if (!canChange) {
            return;
        }
        LogUtil.i("translate", "drawMap MODE.DRAG translate X:" + (moveX + preMoveX) + " Y:" + (moveY + preMoveY));
        LogUtil.i("translate", "drawMap MODE.ZOOM called startScale=" + startScale + "preStartScale=" + preStartScale);
        float centerX = canvas.getWidth() / 2f;
        float centerY = canvas.getHeight() / 2f;
        if (!isDowning) {
            canvas.translate(moveX + preMoveX, moveY + preMoveY);
        } else {
            canvas.translate(preMoveX, preMoveY);
        }


        LogUtil.i("rotate", "draw oldRotation=" + (rotation + oldRotation));
        // Rotation is applied only after some pinch has measured a non-zero finger angle.
        if (!isZooming) {
            canvas.scale((preStartScale * startScale), (preStartScale * startScale), centerX, centerY);
            if (canRotate) {
                if (radians != 0) {
                    canvas.rotate(rotation + oldRotation, centerX, centerY);
                }
            }
        } else {
            canvas.scale(preStartScale, preStartScale, centerX, centerY);
            if (canRotate) {
                if (radians != 0) {
                    canvas.rotate(rotation + oldRotation, centerX, centerY);
                }
            }
        }
        matrix = canvas.getMatrix();
        clipBounds_canvas = canvas.getClipBounds();

    }

    /**
     * The outline is hidden whenever Wi-Fi cells are present.
     */
    private void drawOutLineBg(Canvas canvas) {

        if (cleanMapData.wiFiMaps.size() == 0) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setStrokeWidth(cleanMapData.preScale);
            mPaint.setColor(outLineColor);
            canvas.drawPath(path3, mPaint);
        }
    }

    /**
     * Decodes the rug bitmap on each frame and tiles it with REPEAT; the shader is removed
     * afterwards so later fills using mPaint are not textured.
     */
    private void drawRugBg(Canvas canvas) {
        if (!pathrug.isEmpty()) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setStrokeWidth(2f * cleanMapData.preScale);
            Bitmap bitmapInLineBackGround = BitmapFactory.decodeResource(getResources(), R.drawable.rug_bg);
            BitmapShader bitmapShader = new BitmapShader(bitmapInLineBackGround, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            mPaint.setShader(bitmapShader);
            canvas.drawPath(pathrug, mPaint);
            mPaint.setShader(null);
        }
    }

    /**
     * In room-select mode the fill is transparent, so nothing is painted beneath the room colours.
     * The rug path gets the same fill beneath its texture.
     */
    private void drawInLineBg(Canvas canvas) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(cleanMapData.preScale);
        if (cleanMapData.isSelectErea()) {
            mPaint.setColor(Color.TRANSPARENT);
        } else {
            mPaint.setColor(inlineColor);
        }
        canvas.drawPath(path2, mPaint);
        if (!pathrug.isEmpty()) {
            canvas.drawPath(pathrug, mPaint);
        }
    }


    /**
     * DEEBOT
     */

    private void drawDeebot(Canvas canvas) {
        if (cleanMapData.isMapManagePage()) {
            return;
        }
        DevicePosition devicePosition = cleanMapData.getCurrentDeebot();
        if (devicePosition == null) {
            return;
        } else {
            Bitmap bitmap = cleanMapData.getImage(Clean930MapData.BITMAP_ROBIT);
            Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            float x = getXY(devicePosition.position.x);
            float y = getXY(devicePosition.position.y);
            float posX = cleanMapData.viewWidth / 2f + (x - cleanMapData.x_) * cleanMapData.scale;
            float posY = cleanMapData.viewHeight / 2f - (y - cleanMapData.y_) * cleanMapData.scale;

            RectF dest = new RectF(posX - cleanMapData.preScale * DEBOOT_SCALE / 2, posY - cleanMapData.preScale * DEBOOT_SCALE / 2, posX + cleanMapData.preScale * DEBOOT_SCALE / 2, posY + cleanMapData.preScale * DEBOOT_SCALE / 2);

            canvas.drawBitmap(bitmap, src, dest, mPaint);
            LogUtil.i("drawdebot", "devicePosition.position.x=" + devicePosition.position.x + "  devicePosition.position.y=" + devicePosition.position.y + "devicePosition.angle=" + devicePosition.angle);
        }
    }

    /**
     * Returns the centre of the bounding box, not the polygon centroid, truncated to ints. An
     * empty list gives (MAX_VALUE + MIN_VALUE)/2 = -1/2 = 0 on both axes.
     */
    private Position getMidPoint(List<Position> points) {
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        for (Position point : points) {
            minX = (int) Math.min(minX, point.x);
            minY = (int) Math.min(minY, point.y);
            maxX = (int) Math.max(maxX, point.x);
            maxY = (int) Math.max(maxY, point.y);
        }
        return new Position((minX + maxX) / 2, (minY + maxY) / 2);
    }

    /**
     * Shifts by 2000 and multiplies by 10: 2100 becomes 1000, 2000 becomes 0.
     */
    public static float getXY(float i) {
        return (i - 2000) * 10;
    }


    /**
     * Expects a non-negative id; id 10 wraps to entry 1.
     */
    private int getAreaColor(int i) {
        return areaColors[i % areaColors.length];
    }


    /**
     * Vertex handles use half-size 1.5·preScale divided by the zoom, so they keep the same size on
     * screen; delete and router icons use 2·preScale and the custom delete icon 3·preScale without
     * that division, so they grow with zoom. The icon is compared by identity with the cached
     * bitmaps.
     */
    private void drawBitmap(Canvas canvas, Bitmap bitmap, float x, float y) {
        float width;
        float height;
        width = (cleanMapData.preScale * 3f / 2) / (preStartScale * startScale);
        height = (cleanMapData.preScale * 3f / 2) / (preStartScale * startScale);
        if (bitmap == workNodeDelete || bitmap == customEreaDelete|| bitmap==wifiRoute) {
            width = cleanMapData.preScale * 4f / 2;
            height = cleanMapData.preScale * 4f / 2;
        }
        if (bitmap == customEreaDelete) {
            width = cleanMapData.preScale * 6f / 2;
            height = cleanMapData.preScale * 6f / 2;
        }
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF dest = new RectF(x - width, y - height, x + width, y + height);
        canvas.drawBitmap(bitmap, src, dest, mPaint);
    }

    /**
     * 绘制睡眠动画
     */
    private void drawSleepAnimation() {
        if (cleanMapData.isLandscape() || !cleanMapData.isSleep()) {
            lottieAnimationView.setVisibility(View.GONE);
        } else {
            lottieAnimationView.setVisibility(View.VISIBLE);
            if (!lottieAnimationView.isAnimating()) {
                lottieAnimationView.resumeAnimation();
            }
        }
    }


    /**
     * 绘制区域块
     */
    private void drawArea(Canvas canvas) {
        if (!cleanMapData.isLandscape() && cleanMapData.getMids() == null) {
            LogUtil.i(TAG, "drawArea return2");
            return;
        }
        if (!cleanMapData.vAreaList.isEmpty()) {
            for (IOTAreaPoint areaPoint : cleanMapData.vAreaList) {
                List<Position> points = cleanMapData.convertPhonePosition(areaPoint.getPoints());
                // The colour is set only for polygons with more than three points; smaller ones
                // are filled with whatever colour mPaint already holds.
                if (points.size() > 3) {
                    int mapId = Integer.valueOf(areaPoint.getMapId());
                    mPaint.setColor(getAreaColor(mapId));
                }
                mPaint.setStyle(Paint.Style.FILL);
                if (cleanMapData.isLandscape() || cleanMapData.currentWorkStatus != Clean930MapData.WorkStatus.EREA_CLEAN || cleanMapData.getMids().length == 0) {
                    drawMap(canvas, points);
                } else {
                    boolean isWork = false;
                    for (int index : cleanMapData.getMids()) {
                        if (index == areaPoint.getMapId()) {
                            isWork = true;
                        }
                    }
                    if (isWork) {
                        drawMap(canvas, points);
                    }
                }

            }
        }
    }

    private void drawMap(Canvas canvas, List<Position> points) {
        Path path = getPath(points);
        canvas.drawPath(path, mPaint);
    }

    /**
     * 绘制房间选中
     */
    public void drawAreaSelect(Canvas canvas) {
        if (!cleanMapData.isLandscape() || cleanMapData.isEditWall) return;
        if (!cleanMapData.vAreaList.isEmpty()) {
            for (IOTAreaPoint areaPoint : cleanMapData.vAreaList) {
                mPaint.setColor(Color.parseColor("#909090"));
                mPaint.setTextAlign(Paint.Align.LEFT);
                mPaint.setTextSize(12);
                mPaint.setStrokeWidth(3);
                mPaint.setStyle(Paint.Style.FILL);
                List<Position> points = null;
                points = cleanMapData.convertPhonePosition(areaPoint.getPoints());
                String name;
                Position midPoint;
                areaPoint.setMiddlePoint(getMidPoint(points));
                if (areaPoint != null && areaPoint.getPoints().size() > 3) {
                    midPoint = areaPoint.getMiddlePoint();
                    float textWidth = mAreaNomal.getWidth();
                    mPaint.setTextSize(textWidth);
                    if (!cleanMapData.isEreaUpdateName()) {
                        Bitmap mArea;
                        if (areaPoint.isSelect()) {
                            mArea = mAreaSelect;
                            mPaint.setColor(Color.parseColor("#005eb8"));
                        } else {
                            mArea = mAreaNomal;
                            mPaint.setColor(Color.parseColor("#909090"));
                        }
                        Rect src = new Rect(0, 0, mArea.getWidth(), mArea.getHeight());
                        // Offsets the marker from the centre by 1.5 times the font ascent minus
                        // the text size, so marker and label sit apart.
                        float imgDeffect = Math.abs(mPaint.getFontMetrics().ascent) * 3 / 2 - textWidth;
                        float x = midPoint.x - imgDeffect;
                        float y = midPoint.y - imgDeffect;
                        RectF dest = new RectF(x - mArea.getWidth() / 2, y - mArea.getHeight() / 2, x + mArea.getWidth() / 2, y + mArea.getHeight() / 2);
                        canvas.drawBitmap(mArea, src, dest, mPaint);
                    }

                    float x = midPoint.x;
                    float y = midPoint.y;
                    // Shifts the label left by roughly half the name's length: five characters
                    // give 5/2*3 = 6 units.
                    int length = areaPoint.getName().length() / 2 * 3;
                    if (TextUtils.isEmpty(areaPoint.getName())) {
                        // An unnamed room is labelled with a letter from its id: 'A' for id 0, 'C'
                        // for id 2.
                        name = "" + (char) (65 + areaPoint.getMapId());
                        canvas.drawText(name, x, y, mPaint);
                    } else {
                        canvas.drawText(areaPoint.getName(), x - length, y, mPaint);
                    }
                }
            }
        }
    }

    private void drawCenterText(Canvas canvas, Paint mPaint, String message) {
        int height = origin_canvas.height();
        int width = origin_canvas.width();
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.getTextBounds(message, 0, message.length(), origin_canvas);
        float textX = width / 2f - origin_canvas.width() / 2f - origin_canvas.left;
        float textY = height / 2f + origin_canvas.height() / 2f - origin_canvas.bottom;
        canvas.drawText(message, textX, textY, mPaint);
    }


    /**
     * Places the charger like drawDeebot, rotates it by 90° plus its angle, and pushes it 1.5
     * half-widths along the axis chosen by the angle window. Angle 0 gives π/2, which is 90°, so
     * posX grows; angle 90 gives π, which is 180°, so posY grows.
     */
    private void drawCharge(Canvas canvas) {
        Position xy = cleanMapData.getChargePosition();
        if (xy != null) {
            Bitmap bitmap = cleanMapData.getImage(Clean930MapData.BITMAP_CHARGING);
            Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            float x = getXY(xy.x);
            float y = getXY(xy.y);
            float posX = cleanMapData.viewWidth / 2f + (x - cleanMapData.x_) * cleanMapData.scale;
            float posY = cleanMapData.viewHeight / 2f - (y - cleanMapData.y_) * cleanMapData.scale;
            float width = DEBOOT_SCALE * cleanMapData.preScale / 2;
            float height = cleanMapData.preScale * 11f / 2;

            float mapCharTicationAngel = anglePiToPi((float) (Math.PI / 2 + (xy.angle * Math.PI / 180)));
            if (-10 <= mapCharTicationAngel && mapCharTicationAngel <= 10) {
                posY -= 1.5f * width;
            }
            if (-100 <= mapCharTicationAngel && mapCharTicationAngel <= -80) {
                posX -= 1.5f * width;
            }
            if (80 <= mapCharTicationAngel && mapCharTicationAngel <= 100) {
                posX += 1.5f * width;
            }
            if (170 <= mapCharTicationAngel && mapCharTicationAngel <= 190) {
                posY += 1.5f * width;
            }
            if (260 <= mapCharTicationAngel && mapCharTicationAngel <= 280) {
                posX -= 1.5f * width;
            }

            RectF dest = new RectF(posX - width, posY - height, posX + width, posY + height);

            // save/restore confine the rotation to this icon; it turns about the icon's shifted
            // centre.
            canvas.save();
            canvas.rotate(mapCharTicationAngel, posX, posY);
            canvas.drawBitmap(bitmap, src, dest, mPaint);
            canvas.restore();
        }
    }

    /**
     * Wraps the radian value by one 2π step when outside [-π, π], then converts it to degrees:
     * 3π/2 becomes -π/2, that is -90. Only one step is applied, so inputs more than 3π from zero
     * stay outside the range.
     */
    float anglePiToPi(float a) {
        if (a > Math.PI) {
            a -= 2 * Math.PI;
        } else if (a < -Math.PI) {
            a += 2 * Math.PI;
        }
        return (float) (a * 180 / Math.PI);
    }


    /**
     * Re-adds the sleep view near the robot's on-screen position, 30 density units square and 20
     * pixels right of and above that point. Repeated calls toggle playback: a running animation is
     * paused, a stopped one is rewound if finished and resumed.
     */
    public void addSleepAnimationView() {
        int x = (int) cleanMapData.getDebootPhonePosX();
        int y = (int) cleanMapData.getDebootPhonePosY();
        LogUtil.i("drawSleep", "start draw sleep annimation left" + x + "top=" + y);
        removeView(lottieAnimationView);
        int size = 30 * (int) DensityUtil.getWindowDensityNotDPI(mContext);
        FrameLayout.LayoutParams lp = new LayoutParams(size, size);
        lp.setMargins(x + 20, y - size - 20, 0, 0);
        addView(lottieAnimationView, lp);
        invalidate();
        if (lottieAnimationView.isAnimating()) {
            lottieAnimationView.pauseAnimation();
        } else {
            if (lottieAnimationView.getProgress() == 1.0f) {
                lottieAnimationView.setProgress(0.0f);
            }
            lottieAnimationView.resumeAnimation();
        }
    }

    public void removeSleepAnimationView() {
        if (lottieAnimationView != null) {
            removeView(lottieAnimationView);
        }
    }

    /**
     * Portrait only; the stroke width is the robot icon size truncated to an int, so the trace is
     * as wide as the robot.
     */
    private void drawTrace(Canvas canvas) {
        if (cleanMapData.isLandscape()) {
            return;
        }
        tracePaint.setStrokeWidth((int) (DEBOOT_SCALE * cleanMapData.preScale));

        if (!traceCleanPath.isEmpty()) {
            tracePaint.setColor(Color.WHITE);
            canvas.drawPath(traceCleanPath, tracePaint);
        }
        if (!traceMopPath.isEmpty()) {
            tracePaint.setColor(blueTraceColor);
            canvas.drawPath(traceMopPath, tracePaint);
        }
    }

    /**
     * Runs on every touch up in landscape spot-select mode: converts the tap to canvas
     * coordinates, then to map coordinates via getOrdinalX/Y, and stores it as the spot. The
     * listener is called before the new spot is stored.
     */
    private void pointSelectEvent(MotionEvent event) {
        if (cleanMapData.isSelectPoint() && cleanMapData.isLandscape() && clipBounds_canvas != null) {
            if (onMapChangeListener != null) {
                onMapChangeListener.setSpotPoint();
            }
            float realX = (event.getX() / (preStartScale * startScale)) + clipBounds_canvas.left;
            float realY = (event.getY() / (preStartScale * startScale)) + clipBounds_canvas.top;
            Position spotPonstion = new Position();
            spotPonstion.x = cleanMapData.getOrdinalX(realX);
            spotPonstion.y = cleanMapData.getOrdinalY(realY);
            cleanMapData.setSpotPosition(spotPonstion);
            postInvalidate();
        }
    }


    /**
     * Draws the rectangle as a dashed closed outline with a fixed 5-unit stroke. Handles appear
     * only in custom-area mode: the delete icon on the corner that is identical to
     * deleteEreaPoint, and a 20-unit square on each other corner.
     */
    public void drawCustomErea(Canvas canvas) {
        if (cleanMapData.customEreaPhonePoints == null || cleanMapData.customEreaPhonePoints.size() == 0) {
            return;
        }
        mPaint.reset();
        mPaint.setColor(customEreaColor);
        mPaint.setStyle(Paint.Style.STROKE);
        LogUtil.i("wallscale", "startScale * preStartScale=" + startScale * preStartScale);
        mPaint.setStrokeWidth(5);
        LogUtil.i("wallscale", "setStrokeWidth=" + (ElnolorUtil.dp2px(getContext(), 3) / (startScale * preStartScale)) );
        DashPathEffect dp = new DashPathEffect(new float[]{8, 3, 8, 3}, 1);
        mPaint.setPathEffect(dp);
        Path path = getPath(cleanMapData.customEreaPhonePoints);
        path.close();
        canvas.drawPath(path, mPaint);

        if (!cleanMapData.isCustomErea()) {
            return;
        }

        for (int i = 0; i < cleanMapData.customEreaPhonePoints.size(); i++) {
            float x = cleanMapData.customEreaPhonePoints.get(i).x;
            float y = cleanMapData.customEreaPhonePoints.get(i).y;
            if (deleteEreaPoint == cleanMapData.customEreaPhonePoints.get(i)) {
                Rect src = new Rect(0, 0, customEreaDelete.getWidth(), customEreaDelete.getHeight());
                RectF dest = new RectF(x - customEreaDelete.getWidth() / 2, y - customEreaDelete.getHeight() / 2, x + customEreaDelete.getWidth() / 2, y + customEreaDelete.getHeight() / 2);
                canvas.drawBitmap(customEreaDelete, src, dest, mPaint);
            } else {
                RectF rect = new RectF(x - 10, y - 10, x + 10, y + 10);
                // The dash effect is cleared before the first square, so the corner squares draw
                // solid.
                mPaint.setPathEffect(null);
                mPaint.setStrokeWidth(5);
                canvas.drawRect(rect, mPaint);
            }
        }

    }

    /**
     * Needs isDrawPoint and a stored spot; in landscape it draws only in custom-area mode. The
     * icon is sized like the charger and placed through getPhoneX/getPhoneY.
     */
    public void drawPointSelect(Canvas canvas) {
        if (!isDrawPoint) {
            return;
        }
        if (cleanMapData.getSpotPosition() == null) {
            return;
        }
        if (cleanMapData.isLandscape() && !cleanMapData.isCustomErea()) {
            return;
        }
        Bitmap bitmap = cleanMapData.getImage(Clean930MapData.BITMAP_SPOT);
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        float width = DEBOOT_SCALE * cleanMapData.preScale / 2;
        float height = cleanMapData.preScale * 11f / 2;
        float width2 = cleanMapData.getPhoneX(cleanMapData.getSpotPosition().x);
        float height2 = cleanMapData.getPhoneY(cleanMapData.getSpotPosition().y);
        RectF dest = new RectF(width2 - width, height2 - height, width2 + width, height2 + height);
        canvas.drawBitmap(bitmap, src, dest, mPaint);
    }


    /**
     * DOWN is the undecided state after a touch, until the 30-pixel threshold turns it into DRAG
     * or an edit handler picks an edit mode; ZOOM follows a second finger; DRAWEREA and DRAGEREA
     * cover creating and moving the custom rectangle.
     */
    public enum MODE {
        NONE, DRAG, ZOOM, DOWN, DRAWEREA, DRAGEREA, DRAGEREACORNER,
        DRAGOBSTACLE//拖动虚拟墙
    }

    /**
     * On touch up in select mode, every room containing the tapped point is handled (no early
     * exit), so overlapping rooms all react. Normally the room's selection toggles; in rename mode
     * a dialog edits its name.
     */
    private void ereaSelectEvent(MotionEvent event) {
        if (isSelectArea && clipBounds_canvas != null) {
            for (IOTAreaPoint areaPoint : cleanMapData.vAreaList) {
                List<Position> points = cleanMapData.convertPhonePosition(areaPoint.getPoints());
                Path path = getPath(points);
                if (isContentPoint(path, (int) (event.getX() / (preStartScale * startScale) + clipBounds_canvas.left),
                        (int) (event.getY() / (preStartScale * startScale) + clipBounds_canvas.top))) {
                    if (onMapChangeListener != null) {
                        onMapChangeListener.selectArea();
                    }
                    if (!cleanMapData.isEreaUpdateName()) {
                        BigdataManager.getInstance().sendOperate("ROBOT_CLEAN_AREA_COMFIRM");
                        areaPoint.setSelect(!areaPoint.isSelect());
                        postInvalidate();
                    } else {
                        View editNameView = LayoutInflater.from(getContext()).inflate(R.layout.buju_list, null);
                        EditText editText = editNameView.findViewById(R.id.edt);
                        TextView errorTips = editNameView.findViewById(R.id.error_tips);
                        editText.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                if (!TextUtils.isEmpty(s.toString().trim())) {
                                    errorTips.setVisibility(GONE);
                                }
                            }
                        });
                        // Rejects any inserted chunk containing a surrogate or other-symbol
                        // character, such as many emoji, by returning an empty replacement; null
                        // keeps the input as typed.
                        editText.setFilters(new InputFilter[]{new InputFilter() {
                            @Override
                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                                for (int i = start; i < end; i++) {
                                    if (Character.getType(source.charAt(i)) == Character.SURROGATE
                                            || Character.getType(source.charAt(i)) == Character.OTHER_SYMBOL) {
                                        return "";
                                    }
                                }
                                return null;
                            }
                        }});
                        editText.setText(areaPoint.getName());
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                                .setTitle(getContext().getString(R.string.random_deebot_rename))
                                .setView(editNameView)
                                .setPositiveButton(getContext().getString(R.string.determine), null)
                                .setNegativeButton(getContext().getString(R.string.cancel), null);

                        AlertDialog dialog = builder.create();
                        dialog.show();
                        // The click listener is replaced after show() because getButton needs a
                        // shown dialog, and this keeps the dialog open when validation fails.
                        // Empty names and names over 32 characters show an error instead of
                        // saving.
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String NewName = editText.getText().toString().trim();
                                if (TextUtils.isEmpty(NewName)) {
                                    errorTips.setVisibility(VISIBLE);
                                    errorTips.setText(mContext.getString(R.string.hint_empty_name));
                                    return;
                                }
                                if (NewName.length() > 32) {
                                    errorTips.setVisibility(VISIBLE);
                                    errorTips.setText(mContext.getString(R.string.hint_modify_naming));
                                    return;
                                }
                                dialog.dismiss();
                                areaPoint.setName(NewName);

                                if (onMapChangeListener != null) {
                                    onMapChangeListener.renameArea();
                                }
                                postInvalidate();
                            }
                        });


                    }

                }
            }
        }

    }

    /**
     * Clears pan, zoom and pinch rotation. It requests no redraw, so callers must invalidate, as
     * configDoubleClick does.
     */
    public void resetScale() {
        rotation = 0;
        oldRotation = 0;
        moveX = 0;
        preMoveX = 0;
        moveY = 0;
        preMoveY = 0;
        startScale = 1f;
        preStartScale = 1f;
    }

    public boolean isHasInitData() {
        return hasInitData;
    }

    public void setHasInitData(boolean hasInitData) {
        this.hasInitData = hasInitData;
    }

    /**
     * Path setters replace the reference used by the next draw and request no redraw themselves.
     */
    public void setPath2(Path path2) {
        this.path2 = path2;
    }


    public Path getTraceCleanPath() {
        return traceCleanPath;
    }

    public void setTraceCleanPath(Path traceCleanPath) {
        this.traceCleanPath = traceCleanPath;
    }

    public Path getTraceMopPath() {
        return traceMopPath;
    }

    public void setTraceMopPath(Path traceMopPath) {
        this.traceMopPath = traceMopPath;
    }


    public int getLastPointType() {
        return lastPointType;
    }

    public void setLastPointType(int lastPointType) {
        this.lastPointType = lastPointType;
    }

    public void setPath3(Path path3) {
        this.path3 = path3;
    }

    public Path getPathrug() {
        return pathrug;
    }

    public void setPathrug(Path pathrug) {
        this.pathrug = pathrug;
    }

    /**
     * Redraws so the current state is shown once the listener is attached.
     */
    public void setOnMapChangeListener(OnMapChangeListener onMapChangeListener) {
        this.onMapChangeListener = onMapChangeListener;
        postInvalidate();
    }

    /**
     * Receives edit results from this view: selection and renaming on room taps, spot placement,
     * the start of wall or rectangle drawing, wall confirm or delete, rectangle deletion, and the
     * charger proximity tip after a wall drag.
     */
    public interface OnMapChangeListener {
        void selectArea();
        void setSpotPoint();
        void renameArea();
        void startDrawMap();

        void clickMapConform(IOTVirtualWall addTime);

        void deleteWall(IOTVirtualWall addTime);

        void deleteCustomedErea();

        void showChargingTipsDialog();

        void changingEreaName(IOTAreaPoint areaPoint,String name);
    }


    /**
     * Buckets the signal value in steps of 10: 35 falls in 31–40 and returns "#bbdafd"; 51 and
     * above get the lightest shade, and values below 11 keep the transparent default.
     */
    private String getColorFromWifiValue(int colorValue) {
        String color = "#00FFFFFF";
        if (colorValue >= 51) {
            color = "#f7fbff";
        } else if (colorValue >= 41 && colorValue < 51) {
            color = "#ddebfa";
        } else if (colorValue >= 31 && colorValue < 41) {
            color = "#bbdafd";
        } else if (colorValue >= 21 && colorValue < 31) {
            color = "#a2cdfc";
        } else if (colorValue >= 11 && colorValue < 21) {
            color = "#7fbafb";
        }
        return color;
    }
}
