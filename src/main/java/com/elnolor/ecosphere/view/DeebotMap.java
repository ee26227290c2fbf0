/*
 * Draws a robot's floor map on an Android View and lets the user work with it: pan and pinch-zoom,
 * select and rename cleaning areas, place work, spot and air-clean points, edit route points, and
 * draw or delete virtual walls. Device replies enter through onReceiveData, which feeds addPoints,
 * addSaPoints, addLines, addVirtualWall and setDeebotPoint. These fill shared maps and lists, then
 * request a redraw. onDraw paints nothing until pathNum outline segments (or at least 11) have
 * arrived; calculationScale then fits the outline with the most points into the view. Every
 * drawing and hit test converts between map and screen coordinates through offsetX/offsetY and the
 * effective scale scale/startScale. Touches run through a MODE state machine set on down and move
 * and acted on at up, and edits go out through the listener interfaces or as documents sent by the
 * hosting BaseActivity.
 */
package com.elnolor.ecosphere.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elnolor.ecosphere.RobotBase.BaseActivity;
import com.elnolor.ecosphere.anbot.model.AreaPoint;
import com.elnolor.ecosphere.anbot.model.CleanTrack;
import com.elnolor.ecosphere.anbot.model.DeebotPoint;
import com.elnolor.ecosphere.anbot.model.Point;
import com.elnolor.ecosphere.anbot.model.ResponseXmlData;
import com.elnolor.ecosphere.anbot.model.VirtualWall;
import com.elnolor.ecosphere.anbot.model.WifiArea;
import com.elnolor.ecosphere.anbot.ui.cleanpurify.PurifyController;
import com.elnolor.ecosphere.common.AnimationDialog;
import com.elnolor.ecosphere.common.GlobalVariables;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.manager.DeviceInfoDocument;
import com.elnolor.ecosphere.util.ElnolorUtil;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.xianbot.ui.MyDeebotManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The suppressed lint checks match the code below: HashMap with Integer keys, Paint, Path and
 * RectF objects created inside onDraw, onTouchEvent without performClick, and a dialog layout
 * inflated with a null parent.
 */
@SuppressLint({"UseSparseArrays", "DrawAllocation", "ClickableViewAccessibility", "InflateParams", "FloatMath"})
public class DeebotMap extends View {
    // Icons decoded from resources. workNodeBg, WorkNodePoint and airCleanPoint are not decoded in
    // init; setSelectWorkNode, setAirCleanPointEnable, changeAirCleanPointEnable, setSpotPurify
    // and the draw methods decode them lazily before their modes use them.
    Bitmap continualSweepSolt, chargeSolt, workNodeBg, workNodeDelete,
            workNodeConfim, workCenter, WorkNodePoint, airCleanPoint;

    // Width and height of the boundary outline's bounding box in map units, measured by
    // calculationScale to fit the map into the view.
    float dWidth, dHeight;
    // Spot-clean marker icon, drawn by dingDianHuiZhi and hit-tested in onTouchDown with its
    // bottom-centre on the spot position.
    public Bitmap bitmap;
    // One Paint shared by every draw method, so each sets colour, style and stroke width before it
    // draws; methods that set a dash effect clear it again so later shapes draw solid.
    Paint mPaint;
    // Rename dialog for an area, created on tap when area renaming is switched on.
    private Dialog dialog;
    // Confirmation dialog for deleting a spot; showExistSpotPoint keeps a reference so a second
    // one is not opened while it is showing.
    private Dialog dialog_dingDian_qingSao;
    private View view;
    // Robot icon currently drawn, either mNormal or mWork; setDeebotPoint switches it according to
    // whether the position is changing.
    private Bitmap currentStatus;
    // Number of outline segments the current map has, set by setPathNum; onDraw and addPoints wait
    // for this many seq entries in pointMap, or 11.
    private int pathNum;
    // deebotPoint is the latest reported position, drawPoint the position actually drawn (moved in
    // place during the 2000 ms animation), startPoint a copy of drawPoint taken when the latest
    // animation began.
    DeebotPoint deebotPoint, drawPoint, startPoint;
    // scale is map units per screen pixel outside a pinch, minScale the scale that fits the whole
    // map, offsetX/offsetY the screen position added to scaled map coordinates. Screen-to-map
    // conversion throughout is (screen - offset) * (scale / startScale).
    float scale = 10,
            minScale = 10,
            offsetX, offsetY;
    // startLength is the finger distance at the second pointer down; startScale is the
    // current-to-start distance ratio during a pinch and 1 otherwise, so scale / startScale is the
    // effective scale at every moment.
    private float startLength, startScale = 1;
    // Last raw touch coordinates, used for the 30 px drag threshold and for the pan deltas in
    // onTouchMove.
    int current_x, current_y;
    Bitmap mNormal, mWork, mAreaNomal, mAreaSelect;
    private boolean canSelectArea = false;
    private boolean showWifiArea = false;
    // Semi-transparent area fill colours, chosen by area id modulo the array length in
    // getAreaColor.
    private int[] areaColors = new int[]{0x66FFDCF6, 0x66FFF8D2, 0x66E4FED9, 0x66DBF2FE, 0x66FFD7C9, 0x66FEE3C4};
    // Wi-Fi area fill colours: index 0 when the area's getQ() is 1, index 1 for every other value.
    private int[] wifiColors = new int[]{0x339FCFFF, 0x33FFA1A1};
    // Fill colour for the map background drawn inside the boundary outline by drawBg.
    private int defauleColor = 0xffeff0f0;
    // When false, onTouchEvent hands every event to the base View; closeZoom clears it and reset
    // and reset4AC set it again.
    private boolean canTouch = true;

    // AIRCLEAN routes route editing to the air-clean lists and hides the end-of-route icon in
    // drawLines; AREACHOOSE suppresses the cleaned-track drawing.
    public MAPTYPE mapType = MAPTYPE.OTHER;
    // When true, a tap inside the boundary outline places or replaces the tentative spot-clean
    // point.
    public boolean canSpotClean = false;

    // Outline polylines built by initPointsList from pointMap. Index 0 holds a list with the most
    // points; it serves as the map boundary for hit tests, clipping, the background fill and scale
    // fitting.
    private List<List<Point>> pointlists;

    // Time at which the current robot move animation started; drawAnbot interpolates over the
    // following 2000 ms.
    private long mSetPointTime;
    // Distance and angle still to travel in the current animation, in map units and degrees; the
    // angle is wrapped into the range -180 to 180.
    private int mAnimX, mAnimY, mAnimAngle;
    private String tag = "DeebotMap";
    CleanTrack mCleanTrack;
    // Robot and charger icon size factor set by calculationScale as 350 / minScale / mNormal
    // width, so the normal robot icon always spans 350 map units whatever the zoom.
    private float anbotScale = 0;
    // 拖拉的模式
    private MODE mode = MODE.NONE;

    // Index in the drawn route where a new point was inserted on a segment at touch down, or -1
    // when the touch grabbed an existing point or nothing.
    private int addIndex = -1;
    // Set while a tip dialog from this view is showing, so wall-limit and wall-added tips are not
    // stacked; each dialog's click or dismiss clears it.
    private boolean tipDailogShowFlag;
    // Work node placed by a tap and waiting for its delete or confirm button; null when none is
    // pending.
    Point workNode;
    int selectIndex = -1;
    boolean showSelect = false;

    // Every constructor ends up here, so init runs once per instance before any data arrives.
    public DeebotMap(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public DeebotMap(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public DeebotMap(Context context) {
        this(context, null);
    }

    // Cleaning areas keyed by area id; filled from area outline replies and the addCleanArea
    // calls, and read for fills, labels and selection.
    Map<Integer, AreaPoint> saPoint;
    // Walls drawn on this view. An entry with addTime 0 is still being edited; once it is sent for
    // adding or deletion its addTime is stamped. updateVirtualWall takes entries from index 0 as
    // the device confirms them.
    private List<VirtualWall> vWallAdd;
    // Walls known to the device, keyed by device vid, built from wall replies and confirmed adds.
    private Map<Integer, VirtualWall> vWallSet;
    // Current clean type as set by setCleanType. Type 2 is the one that takes area ids, restricts
    // the track to areas and clips the track to area outlines; 1 and 3 record every position.
    private int cleanType;
    private int lastCleanType;
    // Outline segments keyed by their seq string as received in replies; cleared by setPathNum.
    Map<String, List<Point>> pointMap;
    // Wi-Fi signal areas keyed by id; outlines arrive separately through addWifiPoints.
    Map<Integer, WifiArea> wfPoints;

    // Allocates every collection before any setter can run, so the add methods never need null
    // checks on these maps. The device type only chooses which pair of robot icons is decoded.
    private void init() {
        pointMap = new HashMap<String, List<Point>>();
        saPoint = new HashMap<Integer, AreaPoint>();
        wfPoints = new HashMap<Integer, WifiArea>();
        vWallAdd = new ArrayList<VirtualWall>();
        vWallSet = new HashMap<Integer, VirtualWall>();
        mCleanTrack = new CleanTrack();
        scale = 10;
        mPaint = new Paint();
        mPaint.setColor(Color.BLACK);
        mPaint.setStrokeWidth(5f);
        mPaint.setStyle(Paint.Style.STROKE);

        // Deepo9, DR96 and DR98 share one icon pair; every other device type uses the default
        // pair.
        if (MyDeebotManager.getInstance().getDeviceType() == MyDeebotManager.DeviceType.Deepo9) {
            mNormal = BitmapFactory.decodeResource(getResources(), R.drawable.zhujichangtai_dr95);
            mWork = BitmapFactory.decodeResource(getResources(), R.drawable.dr95_yunxing);
        } else if (MyDeebotManager.getInstance().getDeviceType() == MyDeebotManager.DeviceType.DR96) {
            mNormal = BitmapFactory.decodeResource(getResources(), R.drawable.zhujichangtai_dr95);
            mWork = BitmapFactory.decodeResource(getResources(), R.drawable.dr95_yunxing);
        } else if (MyDeebotManager.getInstance().getDeviceType() == MyDeebotManager.DeviceType.DR98) {
            mNormal = BitmapFactory.decodeResource(getResources(), R.drawable.zhujichangtai_dr95);
            mWork = BitmapFactory.decodeResource(getResources(), R.drawable.dr95_yunxing);
        } else {
            mNormal = BitmapFactory.decodeResource(getResources(), R.drawable.zhujichangtai);
            mWork = BitmapFactory.decodeResource(getResources(), R.drawable.zhujigongzuoshi);
        }
        mAreaNomal = BitmapFactory.decodeResource(getResources(), R.drawable.quyu_weixuan);
        mAreaSelect = BitmapFactory.decodeResource(getResources(), R.drawable.quyu_xuanze);
        chargeSolt = BitmapFactory.decodeResource(getResources(), R.drawable.charge_location);
        workCenter = BitmapFactory.decodeResource(getResources(), R.drawable.select_work_node);
        workNodeDelete = BitmapFactory
                .decodeResource(getResources(), R.drawable.delete_work_node);
        workNodeConfim = BitmapFactory
                .decodeResource(getResources(), R.drawable.confim_work_node);
        continualSweepSolt = BitmapFactory.decodeResource(getResources(),
                R.drawable.sweep_wait_point);

        // The spot marker icon is shared by drawing and the hit test in onTouchDown.
        bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.dingdian_qingsao);
    }

    // Spot positions stored as text "y,x" in map units, with y first. spotPointString is the
    // confirmed spot and spotPointTempString a tentative one picked by tap; a tap mapping to map
    // point (120, -40) is stored as "-40,120".
    private String spotPointString;
    private String spotPointTempString;

    // True while either a confirmed or a tentative spot is held.
    public boolean existSpotPoint() {
        return !TextUtils.isEmpty(spotPointTempString)
                || !TextUtils.isEmpty(spotPointString);
    }

    // Drops both spots without sending anything to the device.
    public void cleanSpotPoints() {
        spotPointTempString = null;
        spotPointString = null;
    }

    public String getSpotTempPoint() {
        return spotPointTempString;
    }

    public void setSpotPoint(String s) {
        spotPointString = s;
    }

    public void setSpotTempPoint(String s) {
        spotPointTempString = s;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // Masks the action so the pointer index bits do not hide POINTER_DOWN and POINTER_UP.
    // Returning true keeps MOVE and UP events coming for the whole gesture; other actions such as
    // CANCEL leave the mode unchanged.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canTouch) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                onPointerDown(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(event);
                break;
        }
        return true;
    }

    // Decides what a new touch targets, in order: route point editing or wall drawing, spot purify
    // points, spot-clean placement, then air-clean route editing. A branch that finds its target
    // sets mode and usually returns; otherwise mode stays DOWN so onTouchUp can treat the touch as
    // a tap.
    void onTouchDown(MotionEvent event) {
        LogUtil.e(tag, "onTouchDown");
        mode = MODE.DOWN;
        current_x = (int) event.getRawX();
        current_y = (int) event.getRawY();

        // Without rectangle or line wall drawing switched on, a touch can grab a route point, but
        // only while changeWorkNode is on.
        if (!setObstacle && !setObstacleLine) {
            if (changeWorkNode) {
                // Hit radius in screen pixels is half the natural width of the route handle icon,
                // not its zoom-scaled size.
                int circleRadius = workCenter.getWidth() / 2;
                touchPoint = null;
                // Starts at index 1 so the route's first point cannot be grabbed. updatePoint
                // keeps a copy of the original coordinates so resetUpdatePoint can find the same
                // point in linePoints later.
                for (int i = 1; i < drawLine.size(); i++) {
                    Point point = drawLine.get(i);
                    float x = point.getX(offsetX, scale / startScale);
                    float y = point.getY(offsetY, scale / startScale);
                    RectF rect = new RectF(x - circleRadius, y - circleRadius, x + circleRadius, y + circleRadius);
                    if (rect.contains(event.getX(), event.getY())) {
                        touchPoint = point;
                        updatePoint = Point.createNewPoint(point);
                        break;
                    }
                }
                if (touchPoint == null) {
                    // 判断是否在线上
                    for (int i = 1; i < drawLine.size(); i++) {
                        Point point = drawLine.get(i);
                        float x = point.getX(offsetX, scale / startScale);
                        float y = point.getY(offsetY, scale / startScale);
                        Point point1 = drawLine.get(i - 1);
                        float x_jin = point1.getX(offsetX, scale / startScale);
                        float y_jin = point1.getY(offsetY, scale / startScale);
                        // Slope of the segment in screen space. For a vertical segment the
                        // division gives infinity, which is why the distance below falls back to
                        // the horizontal offset when x equals x_jin.
                        float k = (y_jin - y) / (x_jin - x);
                        float x_dedian = event.getX();
                        float y_dedngian = event.getY();
                        // Cheap box test first: the touch must lie within the segment's bounding
                        // box widened by the radius on every side.
                        if (betweenPoint(x_dedian, x, x_jin, circleRadius) && betweenPoint(y_dedngian, y, y_jin, circleRadius)) {
                            // Perpendicular distance from the touch to the line through the
                            // segment, |k(px - x) + y - py| / sqrt(1 + k²). For a segment from
                            // (0,0) to (10,10), k is 1, and a touch at (5,7) gives sqrt(4 / 2),
                            // about 1.41.
                            float juli = x == x_jin ? Math.abs(x_dedian - x) : (float) Math.sqrt((k * (x_dedian - x) + y - y_dedngian)
                                    * (k * (x_dedian - x) + y - y_dedngian) / (1 + k * k));
                            if (juli < circleRadius) {
                                addIndex = i;
                                // New point in map coordinates; it is inserted into drawLine only
                                // if the distance check below lets it be edited.
                                touchPoint = new Point(
                                        (int) ((event.getX() - offsetX) * (scale / startScale)),
                                        (int) ((event.getY() - offsetY) * (scale / startScale)));
                                break;
                            }
                        }
                    }
                }
                if (touchPoint != null) {
                    // The route's last point is treated as the destination for the check below.
                    Point endPoint = drawLine.get(drawLine.size() - 1);
                    // 只能修改机器人尚未走过的点位
                    if (getPointDistance(touchPoint, endPoint) < getPointDistance(deebotPoint, endPoint)) {
                        mode = MODE.DRAGPOINT;
                        // addIndex is at least 1 here because the segment search starts at 1, so
                        // the new point goes between drawLine[addIndex - 1] and the old
                        // drawLine[addIndex].
                        if (addIndex > 0) {
                            drawLine.add(addIndex, touchPoint);
                        }
                        return;
                    }
                }
                // No editable target: clears the edit state so the coming ACTION_UP does not
                // commit a stale point.
                touchPoint = null;
                addIndex = -1;
                updatePoint = null;
            }
        } else {
            LogUtil.e(tag, "onTouchDown setObstacle setObstacleLine=" + setObstacle + "-" + setObstacleLine);
            // Stays NONE until the checks below pass, so a rejected touch neither drags nor draws
            // a wall.
            mode = MODE.NONE;
            int circleRadius = workCenter.getWidth() / 2;
            touchPoint = null;
            // Screen position of the first corner of a wall drawn from this touch; also the source
            // of the temporary negative vid.
            startX = event.getX();
            startY = event.getY();

            // While the last added wall is still pending (addTime 0), a touch can only grab one of
            // its corner handles or press its confirm or delete button; any other touch is
            // ignored.
            if (vWallAdd != null && vWallAdd.size() > 0) {
                VirtualWall vWall = vWallAdd.get(vWallAdd.size() - 1);
                if (vWall.getAddTime() == 0) {
                    List<Point> points = vWall.getPoints();
                    for (Point point : points) {
                        float x = point.getX(offsetX, scale / startScale);
                        float y = point.getY(offsetY, scale / startScale);
                        RectF rect = new RectF(x - circleRadius, y - circleRadius, x + circleRadius, y + circleRadius);
                        if (rect.contains(event.getX(), event.getY())) {
                            touchPoint = point;
                            mode = MODE.DRAGOBSTACLE;
                            return;
                        }
                    }
                    // Confirm button, left of the wall's centre. The wall is sent with its
                    // temporary vid and stamped so it stops being editable; the stamp is set only
                    // when a listener is present.
                    RectF rect = getVWallConfim(vWall);
                    if (rect.contains(startX, startY)) {
                        if (onMapChangeListener != null) {
                            onMapChangeListener.changePoint(getObstacleStrings(points), vWall.getVid() + "", OPT.ADD, CHANGETYPE.VWALL);
                            vWall.setAddTime(System.currentTimeMillis());
                        }
                        return;
                    }
                    // Delete button, right of the wall's centre; removes the pending wall locally
                    // without telling the device.
                    if (getVWallDelete(vWall).contains(startX, startY)) {
                        vWallAdd.remove(vWall);
                        postInvalidate();
                        return;
                    }
                    return;
                }
            }

            if (pointlists == null || pointlists.size() == 0)
                return;

            // A new wall must start inside the boundary outline; the check uses screen coordinates
            // because getPath builds screen-space paths.
            if (!isContentPoint(getPath(pointlists.get(0)), (int) event.getX(), (int) event.getY())) {
                showToast(getContext().getString(R.string.map_fanWei_xuNiQiang));
                return;
            }

            // A new wall may not start inside a confirmed rectangular wall.
            if (isPointInVWall((int) startX, (int) startY)) {
                showToast(getContext().getString(R.string.map_wai));
                return;
            }

            // With touchPoint null, DRAGOBSTACLE makes resetObstaclePoint create and stretch a new
            // wall as the finger moves.
            mode = MODE.DRAGOBSTACLE;
        }

        // Spot purify placement: a touch near an air-clean route segment picks a candidate point,
        // unless it lands on an existing spot icon.
        if (spotPurify) {
            //判断是否在线
            if (!showDelSpotPoint || touchPoint == null) {
                touchPoint = null;
                int circleRadius = workCenter.getWidth() / 2;
                if (airCleanLine != null) {
                    for (int i = 1; i < airCleanLine.size(); i++) {
                        Point point = airCleanLine.get(i);
                        float x = point.getX(offsetX, scale / startScale);
                        float y = point.getY(offsetY, scale / startScale);
                        Point point1 = airCleanLine.get(i - 1);
                        float x_jin = point1.getX(offsetX, scale / startScale);
                        float y_jin = point1.getY(offsetY, scale / startScale);
                        float k = (y_jin - y) / (x_jin - x);
                        float x_dedian = event.getX();
                        float y_dedngian = event.getY();
                        if (betweenPoint(x_dedian, x, x_jin, circleRadius) && betweenPoint(y_dedngian, y, y_jin, circleRadius)) {
                            float juli = x == x_jin ? Math.abs(x_dedian - x) : (float) Math.sqrt((k * (x_dedian - x) + y - y_dedngian)
                                    * (k * (x_dedian - x) + y - y_dedngian) / (1 + k * k));
                            if (juli < circleRadius) {
                                touchPoint = new Point(
                                        (int) ((event.getX() - offsetX) * (scale / startScale)),
                                        (int) ((event.getY() - offsetY) * (scale / startScale)));
                                break;
                            }
                        }
                    }
                }

                if (touchPoint != null && spotPoints != null) {
                    // A touch on a spot that is already placed cancels the candidate instead of
                    // stacking a second one on it.
                    for (Point point : spotPoints) {
                        //判断spot点
                        float x = point.getX(offsetX, scale / startScale);
                        float y = point.getY(offsetY, scale / startScale);
                        // Hit box uses the spot icon's natural size centred on the point.
                        RectF rect = new RectF(x - spotPoint.getWidth() / 2, y - spotPoint.getHeight() / 2, x + spotPoint.getWidth() / 2, y + spotPoint.getHeight() / 2);
                        if (rect.contains(event.getX(), event.getY())) {
                            touchPoint = null;
                            return;
                        }
                    }
                }
                if (touchPoint != null) {
                    mode = MODE.SPOTPOINT;
                    showDelSpotPoint = true;
                }
            } else {
                mode = MODE.SPOTPOINT;
                return;
            }
        }

        // Spot-clean placement is refused with a toast when there is no outline or the tap falls
        // outside the boundary.
        if (canSpotClean) {
            if (pointlists == null || pointlists.size() == 0) {
                Toast.makeText(getContext(), getContext().getString(R.string.map_nei_dingDian), Toast.LENGTH_LONG).show();
                return;
            }
            if (!isContentPoint(getPath(pointlists.get(0)),
                    (int) event.getX(), (int) event.getY())) {
                Toast.makeText(getContext(), getContext().getString(R.string.map_nei_dingDian), Toast.LENGTH_LONG).show();
                return;
            }
            // Tap position converted to map coordinates, the form stored in the spot strings.
            Point point = new Point((int) ((event.getX() - offsetX) * (scale / startScale)),
                    (int) ((event.getY() - offsetY) * (scale / startScale)));

            LogUtil.d(tag, "spotPointTempString =" + spotPointTempString + ", spotPointString=" + spotPointString);
            // With no tentative spot, a tap on the confirmed spot's marker asks to delete it and a
            // tap elsewhere starts a tentative spot while the confirmed one stays. With a
            // tentative spot, a tap on its marker asks to delete it and a tap elsewhere moves it.
            if (TextUtils.isEmpty(spotPointTempString)) {
                if (!TextUtils.isEmpty(spotPointString)) {
                    //判断点
                    String[] spots = spotPointString.split(",");
                    // The string is "y,x", so index 1 is x and index 0 is y.
                    int xx = Integer.parseInt(spots[1].trim());
                    int yy = Integer.parseInt(spots[0].trim());
                    Point p = new Point(xx, yy);
                    float x = p.getX(offsetX, scale / startScale);
                    float y = p.getY(offsetY, scale / startScale);

                    float x_diff = bitmap.getWidth() / 2;
                    float y_diff = bitmap.getHeight() / 2;
                    // Hit box has the marker icon's natural size, centred on x and resting with
                    // its bottom edge on the spot, the way dingDianHuiZhi anchors the icon.
                    RectF rectF = new RectF(x - x_diff, y - 2 * y_diff, x + x_diff,
                            y);
                    if (rectF.contains(event.getX(), event.getY())) {
                        showExistSpotPoint();
                    } else {
                        spotPointTempString = "" + point.getY() + "," + point.getX();
                    }
                } else {
                    spotPointTempString = "" + point.getY() + ","
                            + point.getX();
                }
            } else {
                String[] spots = spotPointTempString.split(",");
                int xx = Integer.parseInt(spots[1].trim());
                int yy = Integer.parseInt(spots[0].trim());
                Point p = new Point(xx, yy);
                float x = p.getX(offsetX, scale / startScale);
                float y = p.getY(offsetY, scale / startScale);

                float x_diff = bitmap.getWidth() / 2;
                float y_diff = bitmap.getHeight() / 2;
                RectF rectF = new RectF(x - x_diff, y - 2 * y_diff, x + x_diff,
                        y);
                if (rectF.contains(event.getX(), event.getY())) {
                    showExistSpotPoint();
                } else {
                    spotPointTempString = "" + point.getY() + ","
                            + point.getX();
                }
            }
            // Tells the listener whether any spot, tentative or confirmed, now exists.
            if (select_DingDian != null) {
                select_DingDian.is_XianShi(!TextUtils.isEmpty(spotPointTempString) || !TextUtils.isEmpty(spotPointString) ? true : false);
            }
            postInvalidate();
        }
        // Runs on every touch down, after the branches above, and may set DRAGPOINT for air-clean
        // route editing.
        ChangeAirCleanPointTouchDown(event);
    }

    // A yes clears the tentative spot if there is one; otherwise it sends the document built with
    // code 4 and clears the confirmed spot. No dialog opens while one is already showing.
    private void showExistSpotPoint() {
        if (dialog_dingDian_qingSao != null && dialog_dingDian_qingSao.isShowing())
            return;
        dialog_dingDian_qingSao = new AlertDialog.Builder(getContext()).setTitle(getContext().getString(R.string.delete_dingDian_WeiZhi))
                .setPositiveButton(getContext().getString(R.string.str_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (TextUtils.isEmpty(spotPointTempString) && !TextUtils.isEmpty(spotPointString)) {
                            sendCommand(new DeviceInfoDocument("", 4).doc);
                            spotPointString = null;
                        } else if (!TextUtils.isEmpty(spotPointTempString)) {
                            spotPointTempString = null;
                        }
                        if (select_DingDian != null) {
                            select_DingDian.is_XianShi(!TextUtils.isEmpty(spotPointTempString) || !TextUtils.isEmpty(spotPointString) ? true : false);
                        }
                        postInvalidate();
                    }
                }).setNegativeButton(getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog_dingDian_qingSao.show();
    }

    // x and y are screen coordinates. Only walls with exactly four points, the rectangles, count,
    // so line walls never block a touch.
    public boolean isPointInVWall(int x, int y) {
        if (vWallSet == null || vWallSet.isEmpty())
            return false;
        Iterator<Integer> mIt = vWallSet.keySet().iterator();
        while (mIt.hasNext()) {
            int key = mIt.next();
            VirtualWall virtualWall = vWallSet.get(key);
            if (virtualWall.getPoints().size() == 4
                    && isContentPoint(getPath(virtualWall.getPoints()), x, y)) {
                return true;
            }
        }
        return false;
    }

    // Same segment hit test as in onTouchDown, run against the boundary outline; returns the touch
    // in map coordinates for the first segment within range, or null.
    public Point getPointOnMapLine(int range, MotionEvent event) {
        List<Point> list = pointlists.get(0);
        for (int i = 1; i < list.size(); i++) {
            Point point = list.get(i);
            float x = point.getX(offsetX, scale / startScale);
            float y = point.getY(offsetY, scale / startScale);
            Point point1 = list.get(i - 1);
            float x_jin = point1.getX(offsetX, scale / startScale);
            float y_jin = point1.getY(offsetY, scale / startScale);
            float k = (y_jin - y) / (x_jin - x);
            float x_dedian = event.getX();
            float y_dedngian = event.getY();
            if (betweenPoint(x_dedian, x, x_jin, range)
                    && betweenPoint(y_dedngian, y, y_jin, range)) {
                float juli = x == x_jin ? Math.abs(x_dedian - x) : (float) Math
                        .sqrt((k * (x_dedian - x) + y - y_dedngian)
                                * (k * (x_dedian - x) + y - y_dedngian)
                                / (1 + k * k));
                if (juli < range) {
                    return new Point(
                            (int) ((event.getX() - offsetX) * (scale / startScale)),
                            (int) ((event.getY() - offsetY) * (scale / startScale)));
                }
            }
        }
        return null;
    }

    // Segment hit test for a single segment from p1 to p2 with the given screen-pixel range.
    public boolean isOnLine(int range, // 范围
                            MotionEvent event, Point p1, Point p2) {
        float x = p1.getX(offsetX, scale / startScale);
        float y = p1.getY(offsetY, scale / startScale);
        float x_jin = p2.getX(offsetX, scale / startScale);
        float y_jin = p2.getY(offsetY, scale / startScale);
        float k = (y_jin - y) / (x_jin - x);
        float x_dedian = event.getX();
        float y_dedngian = event.getY();
        if (betweenPoint(x_dedian, x, x_jin, range)
                && betweenPoint(y_dedngian, y, y_jin, range)) {
            float juli = x == x_jin ? Math.abs(x_dedian - x) : (float) Math
                    .sqrt((k * (x_dedian - x) + y - y_dedngian)
                            * (k * (x_dedian - x) + y - y_dedngian)
                            / (1 + k * k));
            if (juli < range) {
                return true;
            }
        }
        return false;
    }

    // Euclidean distance in map units; the squares are computed in int before the square root.
    float getPointDistance(Point point1, Point point2) {
        int x = (point1.getX() - point2.getX());
        int y = (point1.getY() - point2.getY());
        return (float) Math.sqrt(x * x + y * y);
    }

    // A second finger switches to pinch zoom; the finger distance at this moment becomes the
    // reference for startScale.
    void onPointerDown(MotionEvent event) {
        mode = MODE.ZOOM;
        startLength = getDistance(event);
    }

    // Commits the pinch into scale and resets startScale to 1, leaving the effective scale
    // unchanged. With scale 10 and startScale 2, scale becomes 5 and the view stays as it was.
    void onPointerUp(MotionEvent event) {
        scale /= startScale;
        startScale = 1f;
        mode = MODE.NONE;
    }

    // Distance in pixels between pointers 0 and 1; the event must carry at least two pointers.
    float getDistance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    // Acts on the touch that ends. Only mode DOWN, a tap that never moved more than 30 px, runs
    // the tap handlers for area selection, work nodes, air-clean points and wall deletion; the
    // drag modes commit their edits. Mode returns to NONE at the end in every case.
    void onTouchUp(final MotionEvent event) {
        if (mode == MODE.DOWN) {
            if (canSelectArea) {
                // The first area whose outline contains the tap handles it, and the loop then
                // stops.
                for (final Integer key : saPoint.keySet()) {
                    Path path = getPath(saPoint.get(key).getPoints());
                    if (isContentPoint(path, (int) event.getX(),
                            (int) event.getY())) {
                        // In rename mode the tap opens a name dialog instead of toggling the
                        // selection.
                        if (GlobalVariables.is_quyu_updata_name) {
                            view = LayoutInflater.from(getContext()).inflate(R.layout.buju_list, null);
                            final EditText edt = (EditText) view.findViewById(R.id.edt);
                            dialog = new AlertDialog.Builder(getContext()).setTitle(getContext().getString(R.string.quYu_update_name))
                                    .setView(view)
                                    .setPositiveButton(getContext().getString(R.string.str_yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Rejects an empty name, a name equal to any area's
                                            // current name (this area's included) and names over
                                            // 10 characters; the rename is sent only when all
                                            // three checks pass.
                                            String name4Area = edt.getText().toString().trim();
                                            if (name4Area == null
                                                    || "".equals(name4Area)) {
                                                Toast.makeText(getContext(), getContext().getString(R.string.chongMingMingName), Toast.LENGTH_LONG).show();
                                                return;
                                            }
                                            for (Integer keyInt : saPoint.keySet()) {
                                                String val = saPoint.get(keyInt).getName();
                                                if (!TextUtils.isEmpty(val)) {
                                                    if (name4Area.equals(val)) {
                                                        Toast.makeText(getContext(), getContext().getString(R.string.quYu_name_chongFu),
                                                                Toast.LENGTH_LONG).show();
                                                        return;
                                                    }
                                                }
                                            }
                                            String msid = saPoint.get(key)
                                                    .getMsid();
                                            String if_chongfu = saPoint.get(key)
                                                    .getMapId() + "";
                                            if (name4Area.length() > 10) {
                                                Toast.makeText(getContext(), getContext().getString(R.string.quyuMingCheng_length), Toast.LENGTH_LONG).show();
                                            } else {
                                                // The reply with the same id is handled at the end
                                                // of onReceiveData, which clears rename mode and
                                                // reloads the area list.
                                                Document updata_name = DeviceInfoDocument
                                                        .RenameMap3(
                                                                GlobalVariables.quyu_updata_name, msid,
                                                                if_chongfu,
                                                                name4Area);
                                                sendCommand(updata_name);
                                            }
                                        }
                                    }).setNegativeButton(getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create();
                            dialog.show();
                        } else {
                            final AreaPoint areaPoint = saPoint.get(key);
                            // Deselecting the area the robot is cleaning now (type 2, robot inside
                            // it, not in appoint mode) needs a confirmation; every other tap
                            // toggles at once.
                            if (!isAppointMode && areaPoint.isSelect() && cleanType == 2 &&
                                    isContentPoint(path, deebotPoint)) {
                                showAreaChangeDialog(areaPoint);
                            } else {
                                saPoint.get(key).changeSelect();
                                postInvalidate();
                            }

                            // Reports the ids of every selected area after each tap.
                            if (selectAreaLister != null) {
                                selectAreaLister.getCount(getlastAreaSelect());
                            }
                        }
                        break;
                    }
                }
            }

            // First tap sets a work node, second tap presses its delete or confirm button.
            if (setWorkNode) {
                if (workNode == null) {
                    // Goes through every outline containing the tap: the boundary (index 0) sets
                    // the node and any other outline clears it, so a tap that lies inside both the
                    // boundary and another outline ends with no node.
                    for (int i = 0; i < pointlists.size(); i++) {
                        Path path = getPath(pointlists.get(i));
                        if (isContentPoint(path, (int) event.getX(),
                                (int) event.getY())) {
                            if (i == 0) {
                                workNode = new Point((int) ((event.getX() - offsetX) * (scale / startScale)),
                                        (int) ((event.getY() - offsetY) * (scale / startScale)));
                            } else {
                                workNode = null;
                            }
                        }
                        postInvalidate();
                    }
                } else {
                    float x = workNode.getX(offsetX, scale / startScale);
                    float y = workNode.getY(offsetY, scale / startScale);

                    // Buttons sit half the background icon's height above and below the node, the
                    // positions drawSelectWorkNode draws them at.
                    RectF rectFdelete = getBitmapDst(workNodeDelete, x, y - workNodeBg.getHeight() / 2);
                    RectF rectFconfim = getBitmapDst(workNodeConfim, x, y + workNodeBg.getHeight() / 2);

                    if (rectFdelete.contains(event.getX(), event.getY())) {
                        workNode = null;
                        postInvalidate();
                    } else if (rectFconfim.contains(event.getX(), event.getY())) {
                        // Confirm passes the node to the listener and then clears it, so the next
                        // tap can place a new one.
                        if (onWorkNodeSelectListener != null) {
                            onWorkNodeSelectListener.onWorkNodeSelectListener(workNode);
                        }
                        workNode = null;
                        postInvalidate();
                    }
                }
            }

            // First tap selects an existing air-clean point or adds a new one inside the boundary;
            // the next tap on the selected point's delete or confirm button acts on it. touchPoint
            // carries the selection between taps.
            if (airCleanPointEnable) {
                if (airCleanPoint == null)
                    airCleanPoint = BitmapFactory.decodeResource(getResources(), R.drawable.aircleanpoint);

                int circleRadius = airCleanPoint.getWidth() / 2;

                if (airCleanMap != null) {
                    Iterator<String> mIt = airCleanMap.keySet().iterator();
                    while (mIt.hasNext()) {
                        String key = mIt.next();
                        Point point = airCleanMap.get(key);
                        float x = point.getX(offsetX, scale / startScale);
                        float y = point.getY(offsetY, scale / startScale);

                        // Hit box uses half the air-clean icon's natural width as radius.
                        RectF rect = new RectF(x - circleRadius, y - circleRadius, x + circleRadius, y + circleRadius);
                        if (rect.contains(event.getX(), event.getY())) {
                            touchPoint = point;
                            updatePoint = point;
                            break;
                        }
                    }
                }
                // Nothing hit and nothing selected: a tap inside the boundary adds a new point
                // keyed by its point string and selects it.
                if (touchPoint == null) {
                    for (int i = 0; i < pointlists.size(); i++) {
                        Path path = getPath(pointlists.get(i));
                        if (isContentPoint(path, (int) event.getX(),
                                (int) event.getY())
                                && i == 0) {
                            Point point = new Point((int) ((event.getX() - offsetX) * (scale / startScale)),
                                    (int) ((event.getY() - offsetY) * (scale / startScale)));
                            touchPoint = point;
                            if (airCleanMap == null)
                                airCleanMap = new LinkedHashMap<String, Point>();
                            airCleanMap.put(point.getPointString(), point);
                            // confimPoint false makes drawAirCleanPoint draw the newest point with
                            // the handle icon instead of the air-clean icon.
                            confimPoint = false;
                        }
                    }
                } else {
                    // With a point already selected, this tap is tested against its delete button
                    // above and confirm button below.
                    float x = touchPoint.getX(offsetX, scale / startScale);
                    float y = touchPoint.getY(offsetY, scale / startScale);

                    RectF rectFdelete = getBitmapDst(workNodeDelete, x, y - workNodeBg.getHeight() / 2);
                    RectF rectFconfim = getBitmapDst(workNodeConfim, x, y + workNodeBg.getHeight() / 2);

                    if (rectFdelete.contains(event.getX(), event.getY())) {
                        // A point with a device pid is only reported for deletion;
                        // deleteAirCleanPoint removes it once the device answers. A point without
                        // a pid is dropped locally.
                        if (pid4ACP != null && pid4ACP.containsKey(touchPoint.getPointString())) {
                            if (onMapChangeListener != null) {
                                String pid = pid4ACP.get(touchPoint.getPointString());
                                onMapChangeListener.changePoint(touchPoint.getPointString(), pid, OPT.DEL, CHANGETYPE.POINT);
                            }
                        } else {
                            airCleanMap.remove(touchPoint.getPointString());
                        }
                        touchPoint = null;
                    } else if (rectFconfim.contains(event.getX(), event.getY())) {
                        // Only points without a pid are reported as new; updateAirCleanPoint
                        // records the pid the device returns.
                        if (pid4ACP == null || !pid4ACP.containsKey(touchPoint.getPointString())) {
                            if (onMapChangeListener != null) {
                                onMapChangeListener.changePoint(touchPoint.getPointString(), "", OPT.ADD, CHANGETYPE.POINT);
                            }
                        }
                        touchPoint = null;
                    }
                }
                postInvalidate();
            } else if (deleteVWall) {
                //判断是否正在添加
                if (vWallAdd != null && vWallAdd.size() > 0) {
                    VirtualWall addW = vWallAdd.get(vWallAdd.size() - 1);
                    if (addW.getAddTime() == 0) {
                        if (vWallDelete(addW.getVid(), addW, event)) {
                            vWallAdd.remove(addW);
                            postInvalidate();
                        }
                    }
                }

                //根据点击是否在删除按钮范围内，删除对应虚拟墙
                Iterator<Integer> mIt = vWallSet.keySet().iterator();
                while (mIt.hasNext()) {
                    int key = mIt.next();
                    VirtualWall virtualWall = vWallSet.get(key);

                    if (vWallDelete(key, virtualWall, event)) {
                        postInvalidate();
                        break;
                    }
                }
            }
        } else if (mode == MODE.DRAGPOINT) {
            // Commits the dragged or inserted route point.
            resetUpdatePoint(event);
        } else if (mode == MODE.DRAGOBSTACLE) {
            // Finishes the wall or handle drag with the final finger position.
            resetObstaclePoint(event);
        } else if (mode == MODE.SPOTPOINT) {
            // With a candidate spot showing its buttons, delete drops the candidate; confirm
            // reports it and, when a listener exists, keeps a copy in spotPoints so drawSpotPoint
            // shows it.
            if (showDelSpotPoint && touchPoint != null) {
                float x = touchPoint.getX(offsetX, scale / startScale);
                float y = touchPoint.getY(offsetY, scale / startScale);

                RectF rectFdelete = getBitmapDst(workNodeDelete, x, y - workNodeBg.getHeight() / 2);
                RectF rectFconfim = getBitmapDst(workNodeConfim, x, y + workNodeBg.getHeight() / 2);

                if (rectFdelete.contains(event.getX(), event.getY())) {
                    touchPoint = null;
                    showDelSpotPoint = false;
                } else if (rectFconfim.contains(event.getX(), event.getY())) {
                    if (onMapChangeListener != null) {
                        onMapChangeListener.changePoint(touchPoint.getPointString(),
                                "", OPT.ADD, CHANGETYPE.SPOTPOINT);
                        if (spotPoints == null)
                            spotPoints = new ArrayList<>();
                        spotPoints.add(Point.createNewPoint(touchPoint));
                    }
                    touchPoint = null;
                    showDelSpotPoint = false;
                }
            }
            postInvalidate();
        }
        mode = MODE.NONE;
    }

    // Rectangle of the bitmap's natural size centred on (x, y), for hit tests. Half sizes use
    // integer division first, so a 25 px wide icon gives a half width of 12.
    private RectF getBitmapDst(Bitmap bitmap, float x, float y) {
        float scaleX = bitmap.getWidth() / 2;
        float scaleY = bitmap.getHeight() / 2;
        return new RectF(
                x - scaleX,
                y - scaleY,
                x + scaleX,
                y + scaleY);
    }

    // The delete button is centred on the wall's bounding-box centre. Walls still pending carry a
    // negative temporary vid, so the key >= 0 check removes them without notifying. The addTime
    // stamp hides the button until delVirtualWall removes the wall.
    private boolean vWallDelete(int key, VirtualWall virtualWall, MotionEvent event) {
        // 删除按钮中心点
        Point point = getMidPoint(virtualWall.getPoints());
        float d_x = point.getX(offsetX, scale / startScale);
        float d_y = point.getY(offsetY, scale / startScale);

        RectF delete = getBitmapDst(workNodeDelete, d_x, d_y);
        if (delete.contains(event.getX(), event.getY())) {
            if (key >= 0 && onMapChangeListener != null) {
                onMapChangeListener.changePoint(null, key + "", OPT.DEL, CHANGETYPE.VWALL);
            }
            virtualWall.setAddTime(System.currentTimeMillis());
            return true;
        }
        return false;
    }

    /**
     * 更新选择区域确认
     *
     * @param areaPoint
     */
    private void showAreaChangeDialog(final AreaPoint areaPoint) {
        // Shown only when hosted by a BaseActivity; confirming toggles the area, which deselects
        // it here because the caller only opens this for a selected area.
        if (getContext() instanceof BaseActivity) {
            ((BaseActivity) getContext()).showDialogTip(
                    getContext().getString(R.string.dangQian_quYu_qingSao),
                    getContext().getString(R.string.confirm),
                    getContext().getString(R.string.cancel),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            areaPoint.changeSelect();
                            postInvalidate();
                        }
                    }, null);
        }
    }

    /**
     * 触摸事件结束，更新对应点位的坐标。
     *
     * @param event
     */
    private void resetUpdatePoint(MotionEvent event) {
        // Commits a route point edit on ACTION_UP, or when a drag leaves the boundary. Editing
        // works on drawLine or airCleanLine, while this method writes the result back into the
        // stored routes (linePoints or airCleanLinePoints), matched by Point.equals.
        List<List<Point>> routeLines;
        if (mapType == MAPTYPE.AIRCLEAN) {
            routeLines = airCleanLinePoints;
        } else {
            routeLines = linePoints;
        }

        // Air-clean mode on finger up: with the buttons showing, delete or confirm ends the edit;
        // without them, a tap on the edited point's handle opens them and returns early, keeping
        // the edit state for the next touch.
        if (mapType == MAPTYPE.AIRCLEAN && event.getAction() == MotionEvent.ACTION_UP) {
            if (showDelRoutePoint) {
                float x = editPoint.getX(offsetX, scale / startScale);
                float y = editPoint.getY(offsetY, scale / startScale);

                RectF rectFdelete = getBitmapDst(workNodeDelete, x, y - workNodeBg.getHeight() / 2);
                RectF rectFconfim = getBitmapDst(workNodeConfim, x, y + workNodeBg.getHeight() / 2);
                if (rectFdelete.contains(event.getX(), event.getY())) {
                    // Deleting marks the point invalid in the stored routes, so getAirCleanLine
                    // leaves it out, and removes it from the drawn line.
                    for (List<Point> lineF : routeLines) {
                        for (int i = 0; i < lineF.size(); i++) {
                            Point point = lineF.get(i);
                            if (point.equals(editPoint)) {
                                point.setValid(false);
                                break;
                            }
                        }
                    }

                    for (Point point : airCleanLine) {
                        if (point.equals(editPoint)) {
                            airCleanLine.remove(point);
                            break;
                        }
                    }

                    editPoint = null;
                    touchPoint = null;
                    addIndex = -1;
                    updatePoint = null;
                    mode = MODE.NONE;
                    showDelRoutePoint = false;

                    postInvalidate();
                    return;
                } else if (rectFconfim.contains(event.getX(), event.getY())) {
                    editPoint = null;
                    touchPoint = null;
                    addIndex = -1;
                    updatePoint = null;
                    mode = MODE.NONE;
                    showDelRoutePoint = false;

                    postInvalidate();
                    return;
                }
            } else {
                int circleRadius = workCenter.getWidth() / 2;
                float x = editPoint.getX(offsetX, scale / startScale);
                float y = editPoint.getY(offsetY, scale / startScale);

                RectF rect = new RectF(x - circleRadius, y - circleRadius, x + circleRadius, y + circleRadius);
                if (rect.contains(event.getX(), event.getY())) {
                    showDelRoutePoint = true;

                    postInvalidate();
                    return;
                }
            }
        }
        // A moved point: every stored point equal to the original copy takes the dragged
        // coordinates. In air-clean mode it is also recorded in acRoutePoint and airCleanMap under
        // its new point string, so drawAirCleanPoint can tell route points from placed ones.
        if (updatePoint != null) {
            for (List<Point> lineF : routeLines) {
                for (Point point : lineF) {
                    if (point.equals(updatePoint)) {
                        point.update(touchPoint.getX(), touchPoint.getY());
                        if (mapType == MAPTYPE.AIRCLEAN) {
                            if (airCleanMap != null) {
                                if (!airCleanMap.containsKey(updatePoint.getPointString())) {
                                    if (acRoutePoint == null) acRoutePoint = new ArrayList<>();
                                    acRoutePoint.add(updatePoint);
                                }
                            } else {
                                airCleanMap = new LinkedHashMap<>();
                            }

                            if (acRoutePoint != null) {
                                if (acRoutePoint.contains(updatePoint)) {// 如果更新过了
                                    acRoutePoint.add(point);
                                } else {
                                    acRoutePoint.remove(point);
                                }
                            }
                            airCleanMap.put(point.getPointString(), point);
                        }
                    }
                }
            }
        } else if (addIndex > 0) {
            Point point1, point2;// 新增的前、后的线路点
            if (mapType == MAPTYPE.AIRCLEAN) {
                point1 = airCleanLine.get(addIndex - 1);
                point2 = airCleanLine.get(addIndex + 1);
            } else {
                point1 = drawLine.get(addIndex - 1);
                point2 = drawLine.get(addIndex + 1);
            }

            for (List<Point> lineF : routeLines) {
                for (int i = 0; i < lineF.size() - 1; i++) {
                    if (point1.equals(lineF.get(i))) {
                        if (point2.equals(lineF.get(i + 1))) {
                            Point addPoint = Point.createNewPoint(touchPoint);
                            if (acRoutePoint == null)
                                acRoutePoint = new ArrayList<Point>();
                            acRoutePoint.add(addPoint);
                            lineF.add(i + 1, addPoint);
                        }
                        break;
                    }
                }
            }
        }
        // Clears the edit state so the next touch starts fresh.
        touchPoint = null;
        addIndex = -1;
        updatePoint = null;
        mode = MODE.NONE;
    }

    // Converts a map point to screen coordinates and tests it against a screen-space path.
    private boolean isContentPoint(Path path, Point point) {
        return isContentPoint(path, (int) point.getX(offsetX, scale / startScale),
                (int) point.getY(offsetY, scale / startScale));
    }

    // Builds a Region from the path, clipped to the path's bounding box, and tests the integer
    // screen point against it.
    private boolean isContentPoint(Path path, int x, int y) {
        Region rgn = new Region();
        RectF rect = new RectF();
        path.computeBounds(rect, true);
        Region mm = new Region((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
        rgn.setPath(path, mm);
        return rgn.contains(x, y);
    }

    // Event type from setSelectWorkNode; with 1, drawLines marks the end of every route except the
    // last while all routes are shown.
    int eventType = -1;
    // When true, the final route point and the last air-clean point are drawn with their confirmed
    // icons instead of the handle icon.
    boolean confimPoint = false;
    private float startX, startY;

    // Screen position of the finger's current corner while drawing a wall; getObstacleArea pairs
    // it with startX/startY.
    private float endX, endY;// 画成矩形

    // Enables grabbing and inserting route points; setCanChangeWorkNode sets it only when a route
    // exists.
    boolean changeWorkNode = false;

    // Point currently grabbed or selected, shared by the route, air-clean, spot and wall editing
    // code; each flow clears it when it finishes.
    Point touchPoint = null;// 选中的点位

    // updatePoint is a copy of a grabbed route point's original coordinates; editPoint is the
    // air-clean route point whose delete and confirm buttons show.
    private Point updatePoint = null, editPoint = null;// 更新后的点位/最后编辑的点位

    // Moves more than 30 raw pixels on either axis turn a tap into a pan; smaller jitter keeps the
    // touch a tap. Each pan step adds the raw delta to the offsets, moving the map under the
    // finger.
    void onTouchMove(MotionEvent event) {
        if (mode == MODE.DOWN) {
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            if (Math.abs(x - current_x) > 30 || Math.abs(y - current_y) > 30) {
                mode = MODE.DRAG;
                current_x = (int) event.getRawX();
                current_y = (int) event.getRawY();
            }
        } else if (mode == MODE.DRAG) {
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            int offset_x = x - current_x;
            int offset_y = y - current_y;
            offsetX += offset_x;
            offsetY += offset_y;
            current_x = x;
            current_y = y;
            postInvalidate();
        } else if (mode == MODE.ZOOM) {
            // The pinch ratio is clamped so the effective scale stays between minScale / 3 and
            // minScale * 2. With minScale and scale 10, fingers spread to 4 times their start
            // distance give 2.5, below 3.33, so startScale becomes 3: at most 3x zoom in and 2x
            // zoom out from the fitted view.
            startScale = getDistance(event) / startLength;
            System.out.println("scale=" + scale + " " + "startScale="
                    + startScale + " minScale=" + minScale);
            if (scale / startScale > minScale * 2) {
                startScale = scale / (minScale * 2);
            } else if (scale / startScale < minScale / 3) {
                startScale = scale / (minScale / 3);
            }
            postInvalidate();
        } else if (mode == MODE.DRAGPOINT) {
            // A grabbed route point follows the finger while it stays inside the boundary; leaving
            // the boundary commits the edit at once. While the air-clean buttons show, the point
            // does not move.
            if (touchPoint != null) {
                if (isContentPoint(getPath(pointlists.get(0)), (int) event.getX(),
                        (int) event.getY())) {
                    if (!showDelRoutePoint) {
                        int x = (int) ((event.getX() - offsetX) * (scale / startScale));
                        int y = (int) ((event.getY() - offsetY) * (scale / startScale));
                        touchPoint.update(x, y);
                        postInvalidate();
                    }
                } else {
                    resetUpdatePoint(event);
                }
            }
        } else if (mode == MODE.DRAGOBSTACLE) {
            resetObstaclePoint(event);
        }
    }

    // Registers or replaces a Wi-Fi area; its outline arrives later through addWifiPoints.
    public void addWifiArea(Integer id, WifiArea points) {
        wfPoints.put(id, points);
    }

    // Outlines are stored only for areas registered before; empty lists and unknown ids are
    // ignored.
    public void addWifiPoints(Integer key, List<Point> points) {
        if (points == null || points.size() == 0)
            return;
        WifiArea wfPoint = wfPoints.get(key);
        if (wfPoint != null)
            wfPoint.setPoints(points);
    }

    // Creates a placeholder area when the id is new, so status and msid can arrive before the
    // outline.
    public void addCleanArea(Integer key, int cleaned, String msid) {
        AreaPoint areaPoint = saPoint.get(key);
        if (areaPoint == null) {
            areaPoint = new AreaPoint();
            saPoint.put(key, areaPoint);
        }
        areaPoint.setCleaned(cleaned).setMsid(msid);
        postInvalidate();
    }

    // Same as the shorter overload, but also sets the name and sets mapId to the key.
    public void addCleanArea(Integer key, String name, int cleaned, String msid) {
        AreaPoint areaPoint = saPoint.get(key);
        if (areaPoint == null) {
            areaPoint = new AreaPoint();
            areaPoint.setName(name);
            areaPoint.setMapId(key);
        } else {
            areaPoint.setName(name);
            areaPoint.setMapId(key);
        }
        saPoint.put(key, areaPoint);

        areaPoint.setCleaned(cleaned).setMsid(msid);
        postInvalidate();
    }

    // The middle point used for the area's marker and label is the centre of its bounding box.
    public void addSaPoints(Integer key, List<Point> points) {
        //Point取四个角的中点
        if (points == null || points.size() == 0)
            return;
        AreaPoint areaPoint = saPoint.get(key);
        if (areaPoint == null) {
            areaPoint = new AreaPoint();
            saPoint.put(key, areaPoint);
        }
        areaPoint.setMiddlePoint(getMidPoint(points)).setPoints(points);
        postInvalidate();
    }

    public void clearAreaData() {
        if (saPoint != null) {
            saPoint.clear();
        }
    }

    /**
     * @param mapId 是否包含对应id的区域
     * @return
     */
    public boolean saPointContains(int mapId) {
        if (saPoint == null || saPoint.size() == 0)
            return false;
        AreaPoint a = saPoint.get(mapId);
        return a != null;
    }

    // Centre of the bounding box, truncated by integer division. Points (0,0), (10,4) and (6,8)
    // give (5,4). An empty list gives (MAX + MIN) / 2, which is -1 / 2, which is 0 on both axes.
    private Point getMidPoint(List<Point> points) {
        int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, minY = Integer.MAX_VALUE,
                maxY = Integer.MIN_VALUE;
        for (Point point : points) {
            minX = Math.min(minX, point.getX());
            minY = Math.min(minY, point.getY());

            maxX = Math.max(maxX, point.getX());
            maxY = Math.max(maxY, point.getY());
        }
        return new Point((minX + maxX) / 2, (minY + maxY) / 2);
    }

    // True once addLines has built a drawn route.
    public boolean hasDrawLines() {
        return drawLine != null && drawLine.size() > 0;
    }

    // Serialises every stored route as "{p,p,...},{p,...}" using each point's string without
    // angle; null when there are no routes.
    public String getNewLines() {
        if (linePoints == null || linePoints.size() == 0)
            return null;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < linePoints.size(); i++) {
            if (i != 0) {
                sb.append(",");
            }
            List<Point> lines = linePoints.get(i);
            sb.append("{");
            for (int j = 0; j < lines.size(); j++) {
                Point point = lines.get(j);
                if (j != 0) {
                    sb.append(",");
                }
                sb.append(point.getPointStringNotAngle());
            }
            sb.append("}");
        }
        return sb.toString();
    }

    // Set from the last addLines or addAirCleanLines call. When true, the batch is complete: the
    // next call replaces the stored routes, and routes are drawn. When false, chunks are appended
    // and nothing is drawn.
    private boolean lineFlags = true;
    private boolean showAllLine = false;
    // linePoints holds every route received; drawLine is the editable route drawn on screen, made
    // of copies so drags do not change linePoints until resetUpdatePoint commits them.
    private List<List<Point>> linePoints;
    private List<Point> drawLine;

    /**
     * 添加线路
     *
     * @param points
     * @param isUnBroken       false：不需要清空
     * @param isHomeToAddress  新增的线路是否包含 CruiseRoute，true 显示全部线路
     */
    public void addLines(List<List<Point>> points, boolean isUnBroken,
                         boolean isHomeToAddress) {
        // The first call adopts the caller's list object as linePoints; later calls clear it only
        // when the previous batch was complete.
        if (linePoints == null) {
            linePoints = points;
        } else {
            if (lineFlags) {
                linePoints.clear();
            }
            linePoints.addAll(points);
        }
        lineFlags = isUnBroken;
        if (lineFlags) {
            // The drawn route starts as copies of the last route received.
            List<Point> list = linePoints.get(linePoints.size() - 1);
            drawLine = new ArrayList<>();
            for (Point point : list) {
                drawLine.add(Point.createNewPoint(point));
            }
            showAllLine = isHomeToAddress;
            // Unless all routes are shown, earlier routes are prepended until drawLine starts at
            // the first route's first point. With routes [a,b,c] and [c,d], drawLine starts as
            // [c,d]; c is found in the first route after [a,b], so drawLine becomes [a,b,c,d] and
            // the loop ends because a is the first point.
            if (!isHomeToAddress && linePoints.size() > 1) {
                Point p1 = linePoints.get(0).get(0);
                Point p2 = drawLine.get(0);
                int count = 0;
                // count stops the search after linePoints.size() + 1 passes when no chain back to
                // the first point exists.
                while (!p2.equals(p1) && count <= linePoints.size()) {
                    count++;
                    for (int j = 0; j < linePoints.size() - 1; j++) {
                        List<Point> lineF = linePoints.get(j);
                        List<Point> list2 = new ArrayList<Point>();
                        int i = 0;
                        for (; i < lineF.size(); i++) {
                            Point point2 = lineF.get(i);
                            if (p2.equals(point2) && list2.size() > 0) {
                                for (int k = list2.size() - 1; k >= 0; k--) {
                                    drawLine.add(0, list2.get(k));
                                }
                                p2 = drawLine.get(0);
                                break;
                            }
                            list2.add(point2);
                        }
                        // A route in which the current start point was found ends the pass, so
                        // each pass prepends at most one piece.
                        if (list2.size() != lineF.size()) {
                            break;
                        }
                    }
                }
            }
            //重画
            postInvalidate();
        }
    }

    /**
     * @param seq 序列
     * @param ms  对应的点位
     */
    public void addPoints(String seq, List<Point> ms) {
        // Stores one outline segment by seq. Once pathNum segments (or 11) are held, the outlines
        // are rebuilt and the bounds reset, so the next onDraw fits the map again.
        if (TextUtils.isEmpty(seq) || ms.size() == 0)
            return;
        pointMap.put(seq, ms);
        if (pointMap.keySet().size() >= pathNum || pointMap.keySet().size() == 11) {
            initPointsList();
            minX = Integer.MAX_VALUE;
            minY = Integer.MAX_VALUE;
            maxX = Integer.MIN_VALUE;
            maxY = Integer.MIN_VALUE;
            postInvalidate();
        }
    }

    // Turns pointMap segments into polylines. A segment whose first and last points are equal is
    // already closed; open segments are joined end-to-start with a waiting open chain, and a chain
    // that closes moves into pointlists. Chains still open at the end are added too.
    private void initPointsList() {
        pointlists = new ArrayList<>();
        // 不封闭的点线集合
        List<List<Point>> listss = new ArrayList<>();
        if (!pointMap.isEmpty()) {
            // HashMap order is unspecified, so the join order depends on the seq keys' hash order.
            for (String value : pointMap.keySet()) {
                List<Point> pm0 = pointMap.get(value);
                if (pm0.size() <= 1)
                    continue;
                boolean xiangDeng = pm0.get(0).equals(pm0.get(pm0.size() - 1));
                if (xiangDeng) {
                    // Keeps a list with the most points at index 0: a list at least as long as the
                    // current first goes to the front, a shorter one to the end.
                    if (pointlists.size() > 0) {
                        if (pointlists.get(0).size() > pm0.size()) {
                            pointlists.add(pm0);
                        } else {
                            pointlists.add(0, pm0);
                        }
                    } else {
                        pointlists.add(pm0);
                    }
                } else if (listss.size() > 0) {
                    boolean chengong_jiejue = false;
                    // Newest open chains are tried first, and joining stops at the first match.
                    // Joining removes the shared point and changes the lists stored in pointMap in
                    // place. With open [p,q] waiting and [q,r,p] arriving, the chain becomes
                    // [p,q,r,p] and moves to pointlists.
                    for (int i = listss.size() - 1; i >= 0; i--) {
                        List<Point> pm = listss.get(i);
                        if (pm.get(pm.size() - 1).equals(pm0.get(0))) {
                            pm0.remove(0);
                            pm.addAll(pm0);
                            chengong_jiejue = true;
                        } else if (pm.get(0).equals(pm0.get(pm0.size() - 1))) {
                            pm.remove(0);
                            pm.addAll(0, pm0);
                            chengong_jiejue = true;
                        } else {
                            chengong_jiejue = false;
                        }
                        if (chengong_jiejue) {
                            if (pm.get(0).equals(pm.get(pm.size() - 1))) {
                                if (pointlists.size() > 0) {
                                    if (pointlists.get(0).size() > pm.size()) {
                                        pointlists.add(pm);
                                    } else {
                                        pointlists.add(0, pm);
                                    }
                                } else {
                                    pointlists.add(pm);
                                }
                                listss.remove(i);
                            }
                            break;
                        }
                    }
                    if (!chengong_jiejue) {
                        listss.add(pm0);
                    }
                } else {
                    listss.add(pm0);
                }
            }
        }
        for (List<Point> list : listss) {
            if (pointlists.size() > 0) {
                if (pointlists.get(0).size() > list.size()) {
                    pointlists.add(list);
                } else {
                    pointlists.add(0, list);
                }
            } else {
                pointlists.add(list);
            }
        }
    }

    // Counts repeats of the same reported position; setDeebotPoint uses it to detect that the
    // robot stopped.
    private int keepTimes = 0;
    // Boundary bounds in map units; minX equal to MAX_VALUE is the marker that makes
    // calculationScale fit the map again.
    private int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE,
            maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until a map size is set and either every segment has arrived or at
        // least 11 have.
        if (pathNum == 0
                || (pointMap.keySet().size() != pathNum && pointMap.keySet()
                .size() < 11)) {
            return;
        }
        // Layers are painted in this order, so later ones cover earlier ones: background, area
        // fills, cleaned track, outlines, area markers, work node, Wi-Fi areas, routes, air-clean
        // items, charger, robot, walls, spot points, continual sweep, then the spot marker.
        calculationScale();
        drawBg(canvas);

        drawArea(canvas);
        drawClean(canvas);
        drawFrame(canvas);
        drawAreaSelect(canvas);
        drawSelectWorkNode(canvas);
        drawWifiArea(canvas);

        drawLines(canvas);
        drawAirCleanLine(canvas);
        drawAirCleanPoint(canvas);

        drawChargeLocation(canvas);
        drawAnbot(canvas);
        drawVirtualWall(canvas);
        drawSpotPoint(canvas);

        drawContinalSweepLocation(canvas);

        dingDianHuiZhi(canvas);
        // Keeps redrawing while the move animation runs; drawAnbot points drawPoint at deebotPoint
        // after 2000 ms, which ends the loop.
        if (drawPoint != deebotPoint) {
            postInvalidate();
        }
    }

    // Confirmed walls get delete buttons in delete mode; added walls still being edited get
    // handles and buttons. The dash effect is cleared afterwards so later shapes draw solid.
    private void drawVirtualWall(Canvas canvas) {
        if (!vWallSet.isEmpty()) {
            for (Integer key : vWallSet.keySet()) {
                VirtualWall mMapVWall = vWallSet.get(key);
                drawVirtualWall(mMapVWall, canvas, false, deleteVWall);
            }

        }
        if (vWallAdd.size() != 0) {
            for (VirtualWall addWall : vWallAdd) {
                drawVirtualWall(addWall, canvas, addWall.getAddTime() == 0, deleteVWall);
            }
        }
        mPaint.setPathEffect(null);
    }

    /**
     * @param mMapVWall 虚拟墙对象
     * @param canvas
     * @param pending
     * @param showDelete
     */
    private void drawVirtualWall(VirtualWall mMapVWall, Canvas canvas, boolean pending, boolean showDelete) {
        // Red dashed stroke 3 dp wide. Rectangle walls are closed, clipped and tinted inside; line
        // walls draw only the dashed path.
        mPaint.setColor(0xffff0000);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(ElnolorUtil.dp2px(getContext(), 3));
        DashPathEffect pathEffect = new DashPathEffect(new float[]{8, 3, 8, 3}, 1);
        mPaint.setPathEffect(pathEffect);
        Path rect = getPath(mMapVWall.getPoints());
        if (mMapVWall.isRectangleVirtualWall()) {
            rect.close();
            canvas.save();
            canvas.clipPath(rect);
            canvas.drawColor(Color.argb(0x1a, 0xe4, 0x00, 0x46));
            canvas.drawPath(rect, mPaint);
            canvas.restore();
        } else if (mMapVWall.isLineVirtualWall()) {
            canvas.drawPath(rect, mPaint);
        }

        // In delete mode the button shows only on walls whose addTime is 0, so it disappears once
        // deletion has been sent.
        if (showDelete) {// 有删除按钮
            if (mMapVWall.getAddTime() != 0)
                return;
            Point point = getMidPoint(mMapVWall.getPoints());
            // 按钮中心点
            float d_x = point.getX(offsetX, scale / startScale);
            float d_y = point.getY(offsetY, scale / startScale);

            drawBitmap(canvas, workNodeDelete, d_x, d_y);
        } else if (pending) {// 只有选择框，没确定
            for (Point point : mMapVWall.getPoints()) {
                float x = point.getX(offsetX, scale / startScale);
                float y = point.getY(offsetY, scale / startScale);
                drawBitmap(canvas, workCenter, x, y);
            }
            if (mode == MODE.NONE) {
                drawBitmap(canvas, workNodeConfim, getVWallConfim(mMapVWall));
                drawBitmap(canvas, workNodeDelete, getVWallDelete(mMapVWall));
            }
        }
    }

    // Confirm button rectangle of natural size, centred one handle width left of the wall's
    // bounding-box centre; both drawing and the hit test in onTouchDown use it.
    private RectF getVWallConfim(VirtualWall mMapVWall) {
        Point point = getMidPoint(mMapVWall.getPoints());
        // 按钮中心点
        float d_x = point.getX(offsetX, scale / startScale) - workCenter.getWidth();
        float d_y = point.getY(offsetY, scale / startScale);
        float x = workNodeConfim.getWidth() / 2;
        float y = workNodeConfim.getHeight() / 2;
        return new RectF(d_x - x, d_y - y, d_x + x, d_y + y);
    }

    // Delete button rectangle of natural size, centred one handle width right of the wall's
    // bounding-box centre.
    private RectF getVWallDelete(VirtualWall mMapVWall) {
        Point point = getMidPoint(mMapVWall.getPoints());
        // 按钮中心点
        float d_x = point.getX(offsetX, scale / startScale) + workCenter.getWidth();
        float d_y = point.getY(offsetY, scale / startScale);
        float x = workNodeDelete.getWidth() / 2, y = workNodeDelete.getHeight() / 2;
        return new RectF(d_x - x, d_y - y, d_x + x, d_y + y);
    }

    // airCleanPointEnable lets taps add and select air-clean points; changeAirCleanPoint lets
    // touches edit the air-clean route.
    private boolean airCleanPointEnable = false, changeAirCleanPoint = false;

    // True while the delete and confirm buttons show for the air-clean route point held in
    // editPoint.
    private boolean showDelRoutePoint = false;

    // Fills every Wi-Fi area inside the boundary outline when showing is on; a quality value of 1
    // selects the first colour.
    private void drawWifiArea(Canvas canvas) {
        if (!showWifiArea || wfPoints.isEmpty()) {
            return;
        }
        Path path = getPath(pointlists.get(0));
        canvas.save();
        canvas.clipPath(path);
        for (Integer key : wfPoints.keySet()) {
            WifiArea wfPoint = wfPoints.get(key);
            List<Point> points = wfPoint.getPoints();

            int color = wifiColors[1];// 默认
            int qxxColor = wfPoint.getQ();
            if (qxxColor == 1) {
                color = wifiColors[0];
            }
            mPaint.setColor(color);
            mPaint.setStyle(Paint.Style.FILL);
            drawMap(canvas, points);
        }
        canvas.restore();
    }

    // The charger icon is sized like the robot icon (anbotScale and current zoom) and drawn with
    // its bottom-centre on the charger position.
    private void drawChargeLocation(Canvas canvas) {
        if (chargePoint != null) {
            Rect mSrcR = new Rect(0, 0, chargeSolt.getWidth(), chargeSolt.getHeight());// 要画的Bitmap的区域
            float x = chargePoint.getX(offsetX, scale / startScale);
            float y = chargePoint.getY(offsetY, scale / startScale);

            float x_scale = chargeSolt.getWidth() / 2 * anbotScale;
            float y_scale = chargeSolt.getHeight() / 2 * anbotScale;
            x_scale = x_scale * minScale * startScale / scale;
            y_scale = y_scale * minScale * startScale / scale;
            RectF rectF = new RectF(
                    x - x_scale,
                    y - 2 * y_scale,// 只留底部
                    x + x_scale,
                    y);
            canvas.drawBitmap(chargeSolt, mSrcR, rectF, mPaint);
        }
    }

    // Marker at the stored continual-sweep position, sized with the zoom.
    private void drawContinalSweepLocation(Canvas canvas) {
        if (contiualSweepPoint != null) {
            float x = contiualSweepPoint.getX(offsetX, scale / startScale);
            float y = contiualSweepPoint.getY(offsetY, scale / startScale);
            drawBitmap(canvas, continualSweepSolt, x, y);
        }
    }

    private void drawLines(Canvas canvas) {
        if (workCenter == null) {
            workCenter = BitmapFactory.decodeResource(getResources(), R.drawable.select_work_node);
        }
        if (lineFlags && drawLine != null && drawLine.size() > 1) {
            mPaint.setColor(Color.RED);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(ElnolorUtil.dp2px(getContext(), 3));
            DashPathEffect pathEffect = new DashPathEffect(
                    new float[]{10, 5, 10, 5}, 1);
            mPaint.setPathEffect(pathEffect);
            // All routes mode draws every stored route. With event type 1, an icon of natural size
            // stands with its bottom-centre on each route's end, except on the last route.
            if (showAllLine) {
                LogUtil.d(tag, "drawLines showAllLine");
                for (int i = 0; i < linePoints.size(); i++) {
                    List<Point> drawLines = linePoints.get(i);
                    canvas.drawPath(getPath(drawLines), mPaint);
                    if (eventType == 1 && WorkNodePoint != null && i != linePoints.size() - 1) {
                        Point p = drawLines.get(drawLines.size() - 1);
                        float x = p.getX(offsetX, scale / startScale);
                        float y = p.getY(offsetY, scale / startScale);
                        float scaleX = WorkNodePoint.getWidth() / 2;
                        float scaleY = (float) WorkNodePoint.getHeight();
                        Rect mSrcR = new Rect(0, 0, WorkNodePoint.getWidth(), WorkNodePoint.getHeight());// 要画的Bitmap的区域
                        RectF mDestF = new RectF(x - scaleX, y - scaleY, x + scaleX, y);
                        canvas.drawBitmap(WorkNodePoint, mSrcR, mDestF, mPaint);
                    }
                }

            } else {

                LogUtil.d(tag, "drawLines 2222");
                Path path = new Path();
                for (int i = 0, size = drawLine.size(); i < size; i++) {
                    Point p = drawLine.get(i);
                    float x = p.getX(offsetX, scale / startScale);
                    float y = p.getY(offsetY, scale / startScale);
                    if (i == 0) {
                        path.moveTo(x, y);
                    } else {
                        path.lineTo(x, y);
                    }
                }

                canvas.drawPath(path, mPaint);
            }

            mPaint.setPathEffect(null);

            // In edit mode, handles are drawn on the intermediate points only; the first and last
            // points cannot be dragged.
            if (changeWorkNode) {
                for (int i = 1; i < drawLine.size() - 1; i++) {
                    Point point = drawLine.get(i);
                    float x = point.getX(offsetX, scale / startScale);
                    float y = point.getY(offsetY, scale / startScale);
                    drawBitmap(canvas, workCenter, x, y);
                }
            }

            // Outside air-clean mode, the route's end gets the work-node icon once confirmed,
            // otherwise the handle icon.
            if (mapType != MAPTYPE.AIRCLEAN) {
                Point p = drawLine.get(drawLine.size() - 1);
                float x = p.getX(offsetX, scale / startScale);
                float y = p.getY(offsetY, scale / startScale);

                if (confimPoint && WorkNodePoint != null) {
                    float scaleX = WorkNodePoint.getWidth() / 2;
                    float scaleY = (float) WorkNodePoint.getHeight();
                    Rect mSrcR = new Rect(0, 0, WorkNodePoint.getWidth(), WorkNodePoint.getHeight());// 要画的Bitmap的区域
                    RectF mDestF = new RectF(x - scaleX, y - scaleY, x + scaleX, y);
                    canvas.drawBitmap(WorkNodePoint, mSrcR, mDestF, mPaint);
                } else {
                    drawBitmap(canvas, workCenter, x, y);
                }
            }
        }
    }

    // Delete and confirm buttons sit half the background icon's height above and below the node;
    // onTouchUp tests the same positions.
    private void drawSelectWorkNode(Canvas canvas) {
        if (workNode != null) {
            float x = workNode.getX(offsetX, scale / startScale);
            float y = workNode.getY(offsetY, scale / startScale);
            drawBitmap(canvas, workNodeBg, x, y);
            drawBitmap(canvas, workCenter, x, y);
            drawBitmap(canvas, workNodeDelete, x, y - workNodeBg.getHeight() / 2);
            drawBitmap(canvas, workNodeConfim, x, y + workNodeBg.getHeight() / 2);

        }
    }

    // Draws the bitmap centred on (x, y), resized by minScale / (scale / startScale) so it shrinks
    // as the map zooms out. A 40 px icon at minScale 10, scale 20 and startScale 1 is drawn 20 px
    // wide. Hit tests use the natural size.
    private void drawBitmap(Canvas canvas, Bitmap bitmap, float x, float y) {
        float x_dst = bitmap.getWidth() / 2;
        float y_dst = bitmap.getHeight() / 2;

        x_dst = x_dst * minScale * startScale / scale;
        y_dst = y_dst * minScale * startScale / scale;
        //使 缩放后的图标不变
        Rect mSrcR = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());// 要画的Bitmap的区域
        RectF mDestF = new RectF(
                x - x_dst,
                y - y_dst,
                x + x_dst,
                y + y_dst);
        canvas.drawBitmap(bitmap, mSrcR, mDestF, mPaint);
    }

    // Draws the whole bitmap stretched into the given rectangle, with no zoom resizing.
    private void drawBitmap(Canvas canvas, Bitmap bitmap, RectF rect) {
        Rect mSrcR = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());// 要画的Bitmap的区域
        canvas.drawBitmap(bitmap, mSrcR, rect, mPaint);
    }

    // Fills the boundary outline with the default map colour.
    private void drawBg(Canvas canvas) {
        Path path = getPath(pointlists.get(0));

        canvas.save();
        mPaint.setColor(defauleColor);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, mPaint);
        canvas.restore();
    }

    // Outline stroke is 3 dp, thinned when zoomed out past the fitted view: at scale 20 and
    // minScale 10 it becomes 1.5 dp.
    private void drawFrame(Canvas canvas) {
        mPaint.setStyle(Paint.Style.STROKE);
        for (int j = 0; j < pointlists.size(); j++) {
            List<Point> pm0 = pointlists.get(j);
            float bili = 1f;
            if (scale > minScale) {
                bili = scale / minScale;
            }
            mPaint.setColor(0xff656972);// 墙边线
            mPaint.setStrokeWidth(ElnolorUtil.dp2px(getContext(), 3) / bili);
            drawMap(canvas, pm0);
        }
    }

    // Paints the cleaned track as thick white strokes, clipped to the area outlines in type 2 or
    // to the boundary otherwise. It is skipped while choosing areas and while there are 3 or fewer
    // track points.
    private void drawClean(Canvas canvas) {
        if (mapType == MAPTYPE.AREACHOOSE || canSelectArea)
            return;
        if (mCleanTrack == null || mCleanTrack.getList().size() <= 3) {
            return;
        }
        Path ss = null;
        if (cleanType == 2) {
            ss = new Path();
            for (Integer key : saPoint.keySet()) {
                Path path = getPath(saPoint.get(key).getPoints());
                ss.addPath(path);
            }
        } else {
            ss = getPath(pointlists.get(0));
        }
        canvas.save();
        // 按清扫区域裁减
        if (ss != null) {
            canvas.clipPath(ss);
        }
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
        // 扫地区域设置宽度为：扫地模块像素值-5
        mPaint.setStrokeWidth((mNormal.getWidth() - 5) * minScale * startScale / scale * anbotScale);
        // Only the first size - 2 track points are used. The array holds count - 1 segments as
        // start and end pairs: with count 3 it has 8 floats, for p0 to p1 and p1 to p2.
        int count = mCleanTrack.getList().size() - 2;
        float[] floats = new float[4 * count - 4];
        for (int i = 0; i < count; i++) {
            Point point = mCleanTrack.getList().get(i);
            if (i != 0) {
                floats[4 * i - 2] = point.getX(offsetX, scale / startScale);
                floats[4 * i - 1] = point.getY(offsetY, scale / startScale);
            }
            if (i != count - 1) {
                floats[4 * i] = point.getX(offsetX, scale / startScale);
                floats[4 * i + 1] = point.getY(offsetY, scale / startScale);
            }
        }
        canvas.drawLines(floats, mPaint);
        canvas.restore();
    }

    // Animates the robot from startPoint towards deebotPoint over 2000 ms by moving drawPoint in
    // place. With start x 100 and mAnimX 50, at 1000 ms x is 125. After 2000 ms drawPoint becomes
    // deebotPoint.
    private void drawAnbot(Canvas canvas) {
        if (drawPoint == null) {
            return;
        }
        if (startPoint != null && drawPoint != deebotPoint) {// 设置了起始点，播放移动动画
            int old_x = startPoint.getX();
            int old_y = startPoint.getY();
            int old_angle = startPoint.getAngle();
            long current = System.currentTimeMillis() - mSetPointTime;
            if (current >= 2000) {
                drawPoint = deebotPoint;
            } else {
                drawPoint.setX(old_x + (int) (mAnimX * current / 2000));
                drawPoint.setY(old_y + (int) (mAnimY * current / 2000));
                drawPoint.setAngle(old_angle + (int) (mAnimAngle * current / 2000));
            }
        }
        Rect mSrcR = new Rect(0, 0, currentStatus.getWidth(), currentStatus.getHeight());// 要画的Bitmap的区域
        float x = drawPoint.getX(offsetX, scale / startScale);
        float y = drawPoint.getY(offsetY, scale / startScale);
        // Icon half sizes scaled by anbotScale and zoom, so the icon keeps a fixed size in map
        // units.
        float x_scale = currentStatus.getWidth() / 2 * anbotScale;
        float y_scale = currentStatus.getHeight() / 2 * anbotScale;
        x_scale = x_scale * minScale * startScale / scale;
        y_scale = y_scale * minScale * startScale / scale;

        RectF mDestF = null;
        // The normal icon is centred on the position; the working icon is shifted so the position
        // sits half an icon width above its bottom edge.
        if (currentStatus == mNormal) {
            mDestF = new RectF(
                    x - x_scale,
                    y - y_scale,
                    x + x_scale,
                    y + y_scale);
        } else {
            mDestF = new RectF(
                    x - x_scale,
                    y - 2 * y_scale + x_scale,
                    x + x_scale,
                    y + x_scale);
        }
        // 空气质量图标随机器人移动
        if (airQuality != null) {
            float y_dst = airQuality.getHeight() / 2 + currentStatus.getHeight() / 2;
            float x_dst = drawPoint.getX(offsetX, scale / startScale);
            float y_dstt = drawPoint.getY(offsetY - y_dst, scale / startScale);
            drawBitmap(canvas, airQuality, x_dst, y_dstt);
        }
        //绘制机器人
        canvas.save();
        // Rotates around the position by -(180 + angle) degrees, so the reported angle turns the
        // icon on screen.
        canvas.rotate(-(180 + drawPoint.getAngle()), x, y);
        canvas.drawBitmap(currentStatus, mSrcR, mDestF, mPaint);
        canvas.restore();
    }

    // Draws the list as one path with whatever style the caller set on mPaint.
    private void drawMap(Canvas canvas, List<Point> list) {
        Path path = getPath(list);
        canvas.drawPath(path, mPaint);
    }

    // Builds an open screen-space path through the list's points; callers that need a closed shape
    // close it themselves. An empty list gives an empty path.
    private Path getPath(List<Point> list) {
        Path path = new Path();
        for (int i = 0, size = list.size(); i < size; i++) {
            Point p = list.get(i);
            if (i == 0) {
                path.moveTo(p.getX(offsetX, scale / startScale),
                        p.getY(offsetY, scale / startScale));
            } else {
                path.lineTo(p.getX(offsetX, scale / startScale),
                        p.getY(offsetY, scale / startScale));
            }
        }
        return path;
    }

    // Fills area outlines inside the boundary. Areas need more than 3 points and must be selected,
    // cleaned or in selection mode. A cleaned area outside selection mode is white when there are
    // no confirmed walls and no spot placing; otherwise it takes its area colour when either clean
    // type is 2.
    private void drawArea(Canvas canvas) {
        if (saPoint.isEmpty()) {
            return;
        }
        Path path = getPath(pointlists.get(0));
        canvas.save();
        canvas.clipPath(path);
        for (Integer key : saPoint.keySet()) {
            List<Point> points = saPoint.get(key).getPoints();
            if (points.size() > 3) {
                AreaPoint areaPoint = saPoint.get(key);
                if (areaPoint.isSelect() || canSelectArea || areaPoint.isCleaned()) {
                    if (areaPoint.isCleaned() && !canSelectArea) {
                        LogUtil.i(tag, "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA1 " + areaPoint.getName() + "=" + areaPoint.isSelect() + "-" + areaPoint.isCleaned() + "-" + canSelectArea);
                        if ((vWallSet == null || vWallSet.size() == 0)
                                //不正在点位清扫
                                && !canSpotClean) {
                            LogUtil.i(tag, "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA3 " + areaPoint.getName() + "=" + areaPoint.isSelect() + "-" + areaPoint.isCleaned() + "-" + canSelectArea);
                            mPaint.setColor(Color.WHITE);
                        } else {
                            if (cleanType == 2 || lastCleanType == 2) {
                                mPaint.setColor(getAreaColor(areaPoint.getMapId()));
                            }
                            LogUtil.i(tag, "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA2 " + areaPoint.getName() + "=" + areaPoint.isSelect() + "-" + areaPoint.isCleaned() + "-" + canSelectArea);
                        }
                    } else {
                        LogUtil.i(tag, "BBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBB " + areaPoint.getName() + "=" + areaPoint.isSelect() + "-" + areaPoint.isCleaned() + "-" + canSelectArea + " color=" + getAreaColor(areaPoint.getMapId()));
                        mPaint.setColor(getAreaColor(areaPoint.getMapId()));
                    }

                    mPaint.setStyle(Paint.Style.FILL);
                    drawMap(canvas, points);
                }
            }
        }
        canvas.restore();
    }

    // In selection mode, draws a marker and a label at each area's middle point; selected areas
    // use the selected icon and a blue label.
    public void drawAreaSelect(Canvas canvas) {
        if (canSelectArea) {
            if (!saPoint.isEmpty()) {
                for (Integer key : saPoint.keySet()) {
                    mPaint.setColor(Color.parseColor("#909090"));
                    mPaint.setTextAlign(Paint.Align.LEFT);
                    mPaint.setTextSize(12);
                    mPaint.setStrokeWidth(3);
                    mPaint.setStyle(Paint.Style.FILL);
                    AreaPoint areaPoint = saPoint.get(key);
                    if (areaPoint == null || areaPoint.getPoints().size() <= 3) {
                        continue;
                    }
                    Point point = areaPoint.getMiddlePoint();
                    int font = mAreaNomal.getWidth() - 10;
                    mPaint.setTextSize(font);

                    //区域标记图标
                    Bitmap target = mAreaNomal;
                    if (areaPoint.isSelect()) {
                        target = mAreaSelect;
                        mPaint.setColor(Color.parseColor("#005eb8"));

                    } else {
                        target = mAreaNomal;
                        mPaint.setColor(Color.parseColor("#909090"));
                    }
                    Rect rect = new Rect(0, 0, target.getWidth(), target.getHeight());// 要画的Bitmap的区域
                    // The marker is moved vertically by y_offset, derived from the font ascent and
                    // the text size, relative to the label, which sits 50 px right of the middle
                    // point.
                    float v = Math.abs(mPaint.getFontMetrics().ascent);
                    float y_offset = 3 * v / 2 - font;
                    float x = point.getX(offsetX, scale / startScale);
                    float y = point.getY(offsetY, scale / startScale) - y_offset;
                    RectF rectF = new RectF(
                            x - target.getWidth() / 2,
                            y - target.getHeight() / 2,
                            x + target.getWidth() / 2,
                            y + target.getHeight() / 2);
                    canvas.drawBitmap(target, rect, rectF, mPaint);

                    //显示区域名称，无名称时显示编号
                    String name = areaPoint.getName();
                    // Areas without a name are labelled by letter from their key: key 0 gives "A",
                    // key 2 gives "C".
                    if (TextUtils.isEmpty(name)) {
                        canvas.drawText("" + (char) ('A' + key), point.getX(offsetX, scale / startScale) + 50,
                                point.getY(offsetY, scale / startScale), mPaint);
                    } else {
                        canvas.drawText(name, point.getX(offsetX, scale / startScale) + 50,
                                point.getY(offsetY, scale / startScale), mPaint);

                    }
                }
            }
        }
    }

    // Cycles the six colours by id: id 7 gives index 1.
    private int getAreaColor(int i) {
        return areaColors[i % areaColors.length];
    }

    /**
     * 开始绘画轨迹
     */
    public void setDeebotPoint(DeebotPoint deebotPoint) {
        // A repeat of the current position raises keepTimes; the second repeat in a row switches
        // to the normal icon and signals a stop once. After the first position ever, a new
        // position switches to the working icon.
        if (this.deebotPoint != null && this.deebotPoint.equals(deebotPoint)) {
            keepTimes++;
            if (keepTimes > 1) {
                if (currentStatus != mNormal) {
                    currentStatus = mNormal;
                    stopDeebot();
                    postInvalidate();
                }
            }
            return;
        }

        if (this.deebotPoint == null) {
            currentStatus = mNormal;
        } else {
            currentStatus = mWork;
        }
        keepTimes = 0;
        this.deebotPoint = deebotPoint;
        // Types 1 and 3 record every new position in the track; type 2 records it only when it
        // falls inside an area outline, tested in screen coordinates at the current pan and zoom.
        if (cleanType == 1 || cleanType == 3) {
            mCleanTrack.addDeebotPoint(deebotPoint);
        } else if (cleanType == 2 && !saPoint.isEmpty()) {
            for (Integer key : saPoint.keySet()) {
                AreaPoint areaPoint = saPoint.get(key);
                if (areaPoint.getPoints().size() > 3) {
                    Path path = getPath(areaPoint.getPoints());
                    int x = (int) (deebotPoint.getX(offsetX, scale / startScale));
                    int y = (int) (deebotPoint.getY(offsetY, scale / startScale));
                    if (isContentPoint(path, x, y)) {
                        mCleanTrack.addDeebotPoint(deebotPoint);
                        break;
                    }
                }
            }
        }

        // The first position is drawn directly. Later ones start an animation from the drawn
        // position; with an old angle of 170 and a new one of -170, the raw delta -340 becomes
        // +20.
        if (drawPoint == null) {
            drawPoint = this.deebotPoint;
            postInvalidate();
        } else {
            startPoint = new DeebotPoint(drawPoint);
            mAnimX = this.deebotPoint.getX() - this.drawPoint.getX();
            mAnimY = this.deebotPoint.getY() - this.drawPoint.getY();
            mAnimAngle = this.deebotPoint.getAngle() - this.drawPoint.getAngle();
            if (mAnimAngle < -180) {
                mAnimAngle = 360 + mAnimAngle;
            } else if (mAnimAngle > 180) {
                mAnimAngle = mAnimAngle - 360;
            }
            mSetPointTime = System.currentTimeMillis();
            postInvalidate();
        }
    }

    // Runs only after the bounds were reset. It fits the boundary's bounding box into the view
    // with a 30 px margin on the limiting side and centres it. A 1000 x 500 view and a 4000 x 1000
    // map give scale 4000 / 970, about 4.12.
    private void calculationScale() {
        if (minX == Integer.MAX_VALUE && pointlists.size() > 0) {
            List<Point> list = pointlists.get(0);
            for (Point point : list) {
                minX = Math.min(minX, point.getX());
                minY = Math.min(minY, point.getY());
                maxX = Math.max(maxX, point.getX());
                maxY = Math.max(maxY, point.getY());
            }
            dWidth = maxX - minX;
            dHeight = maxY - minY;
            float width = getWidth();
            float height = getHeight();
            // Comparing aspect ratios picks the side that limits the fit: a view relatively wider
            // than the map is limited by height.
            if (width / height > dWidth / dHeight) {// 宽偏小
                scale = dHeight / (height - 30);
            } else {
                scale = dWidth / (width - 30);
            }
            minScale = scale;
            // Sets the fitted scale as the zoom reference and derives the icon factor from it; the
            // offsets centre the box's midpoint in the view.
            anbotScale = 350f / minScale / (float) mNormal.getWidth();
            offsetX = width / 2f - (minX + dWidth / 2f) / scale;
            offsetY = height / 2f - (minY + dHeight / 2f) / scale;
        }

    }

    public void setShowWifiArea(boolean b) {
        this.showWifiArea = b;
        postInvalidate();
    }

    public boolean isWifiAreaEmpty() {
        return wfPoints == null || wfPoints.isEmpty();
    }

    // Repaints only when the value actually changes.
    public void setCanselectArea(boolean b) {
        if (this.canSelectArea != b) {
            this.canSelectArea = b;
            postInvalidate();
        }
    }

    private boolean isAppointMode;

    public boolean isAppointMode() {
        return isAppointMode;
    }

    public void setAppointMode(boolean isAppointGo) {
        this.isAppointMode = isAppointGo;
    }

    // Starts a new map: stores the segment count and map id, drops the charger, the outline
    // segments, the areas, the Wi-Fi areas and the obstacle lists, and cancels any pending check.
    // A positive count schedules the completeness check after 8 s; zero only repaints, and onDraw
    // then draws nothing.
    public void setPathNum(String mid, int num) {
        pathNum = num;
        this.mid = mid;
        chargePoint = null;
        if (pointMap != null && !pointMap.isEmpty()) {
            pointMap.clear();
        }
        if (saPoint != null && !saPoint.isEmpty()) {
            saPoint.clear();
        }
        if (wfPoints != null && !wfPoints.isEmpty()) {
            wfPoints.clear();
        }
        if (obstacleList != null) {
            obstacleList.clear();
        }
        if (obstaclePoints != null) {
            obstaclePoints.clear();
        }
        removeCallbacks(run);
        if (num > 0) {
            postDelayed(run, 8000);
        } else {
            postInvalidate();
        }
    }

    private String mid;

    // 定时检查地图数据是否完整，缺失的重新请求
    private Runnable run = new Runnable() {

        // Asks the device again for missing data: outline segments "0" to pathNum-1 that never
        // arrived (only once at least one has arrived), area outlines still empty, the area list
        // when there are no areas, and the wall list until it arrives. Reschedules itself every 10
        // s while anything was missing.
        @Override
        public void run() {
            LogUtil.e(tag, "postDelayed run");
            if (pathNum <= 0)
                return;
            boolean flags = false;
            if (pointMap != null && !pointMap.isEmpty()) {
                for (int i = 0; i < pathNum; i++) {
                    if (pointMap.get("" + i) == null) {
                        LogUtil.e(tag, "run pointMap.isEmpty");
                        sendCommand(new DeviceInfoDocument("",
                                51, mid, i + "").doc);
                        flags = true;
                    }
                }
            }
            if (saPoint != null && !saPoint.isEmpty()) {
                for (Integer key : saPoint.keySet()) {
                    AreaPoint areaPoint = saPoint.get(key);
                    if (areaPoint != null) {
                        if (areaPoint.getPoints() == null
                                || areaPoint.getPoints().size() == 0) {
                            LogUtil.e(tag,
                                    "run postDelayed run areaPoint.getPoints().size()==0");
                            sendCommand(new DeviceInfoDocument("",
                                    55, "sa",
                                    areaPoint.getMsid(), key + "", null).doc);
                            flags = true;
                        }
                    }
                }
            } else {
                sendCommand(new DeviceInfoDocument("",
                        53, "sa").doc);
                flags = true;
            }
            if (!vWallDataHasBack) {
                LogUtil.e(tag, "run vWallDataHasBack false");
                sendCommand(new DeviceInfoDocument().getMap("VWall"));
                flags = true;
            }
            if (flags) {
                postDelayed(run, 10000);
            }
        }
    };

    // Documents are dropped silently when the view is not hosted by a BaseActivity.
    public void sendCommand(final Document document) {
        if (!(getContext() instanceof BaseActivity))
            return;
        ((BaseActivity) getContext()).sendCommand(document);
    }

    public int getPathNum() {
        return pathNum;
    }

    // Forces a fit on the next draw, snaps the robot to its latest position and leaves every
    // interaction mode; map data stays.
    public void reset() {
        minX = Integer.MAX_VALUE;
        minY = Integer.MAX_VALUE;
        maxX = Integer.MIN_VALUE;
        maxY = Integer.MIN_VALUE;
        drawPoint = deebotPoint;
        canTouch = true;
        setWorkNode = false;
        workNode = null;
        drawLine = null;
        canSelectArea = false;
        showWifiArea = false;
        eventType = -1;
        confimPoint = false;
        setObstacle = false;
        setObstacleLine = false;
        deleteVWall = false;
    }

    // Clears the walls, track and spot points, which all belong to one map's session.
    public void resetMap() {
        if (vWallAdd != null) {
            vWallAdd.clear();
        }
        if (vWallSet != null) {
            vWallSet.clear();
        }
        if (mCleanTrack != null)
            mCleanTrack.clear();
        cleanSpotPoints();
        contiualSweepPoint = null;
    }

    public void setMapType(MAPTYPE mapType) {
        this.mapType = mapType;
    }

    public MAPTYPE getMapType() {
        return mapType;
    }

    // Lighter reset for air-clean use: fits again and leaves work node mode, keeping routes, areas
    // and wall modes.
    public void reset4AC() {
        minX = Integer.MAX_VALUE;
        minY = Integer.MAX_VALUE;
        maxX = Integer.MIN_VALUE;
        maxY = Integer.MIN_VALUE;
        drawPoint = deebotPoint;
        canTouch = true;
        setWorkNode = false;
        workNode = null;
    }

    // Loads the work-node icon for event types 1 to 4; any other type keeps the previous icon.
    public void setSelectWorkNode(boolean isSetWorkNode, int eventType) {
        setSelectWorkNode(isSetWorkNode);
        this.eventType = eventType;
        switch (eventType) {
            case 1:
                WorkNodePoint = BitmapFactory.decodeResource(getResources(), R.drawable.patrol_point);
                break;
            case 2:
                WorkNodePoint = BitmapFactory.decodeResource(getResources(), R.drawable.notify_point);
                break;
            case 3:
                WorkNodePoint = BitmapFactory.decodeResource(getResources(), R.drawable.dian_jiadian);
                break;
            case 4:
                WorkNodePoint = BitmapFactory.decodeResource(getResources(), R.drawable.dev_point);
                break;
        }
    }

    public void setConfimPoint(boolean confimPoint) {
        this.confimPoint = confimPoint;
        postInvalidate();
    }

    private boolean setWorkNode = false;

    // Decodes the work-node icons on first use so the tap handlers and drawSelectWorkNode can use
    // their sizes.
    public void setSelectWorkNode(boolean isSetWorkNode) {
        this.setWorkNode = isSetWorkNode;
        if (setWorkNode) {
            if (workCenter == null) {

                workCenter = BitmapFactory.decodeResource(getResources(), R.drawable.select_work_node);
            }
            if (workNodeBg == null) {
                workNodeBg = BitmapFactory.decodeResource(getResources(), R.drawable.select_work_bg);
            }
            if (workNodeDelete == null) {
                workNodeDelete = BitmapFactory.decodeResource(getResources(), R.drawable.delete_work_node);
            }
            if (workNodeConfim == null) {
                workNodeConfim = BitmapFactory.decodeResource(getResources(), R.drawable.confim_work_node);
            }
        }
    }

    // Turns off all touch handling, not only zoom, until reset or reset4AC.
    public void closeZoom() {
        canTouch = false;
    }

    public void clearTrack() {
        if (mCleanTrack != null)
            mCleanTrack.clear();
    }

    // Ids of the selected areas in HashMap iteration order.
    public List<Integer> getAreaSelect() {
        List<Integer> areas = new ArrayList<Integer>();
        if (!saPoint.isEmpty()) {
            for (Integer key : saPoint.keySet()) {
                if (saPoint.get(key).isSelect()) {
                    areas.add(key);
                }
            }
        }
        return areas;
    }

    public ArrayList<AreaPoint> getAreaSelected() {
        ArrayList<AreaPoint> areas = new ArrayList<AreaPoint>();
        if (!saPoint.isEmpty()) {
            for (Integer key : saPoint.keySet()) {
                AreaPoint areaPoint = saPoint.get(key);
                if (areaPoint.isSelect()) {
                    areas.add(areaPoint);
                }
            }
        }
        return areas;
    }

    // Map uses: AIRCLEAN changes route editing and drawing, AREACHOOSE hides the cleaned track;
    // the other values take the default paths.
    public enum MAPTYPE {
        AIRCLEAN, OTHER, CLENA, AREACHOOSE
    }

    // DOWN on first touch, DRAG after 30 px of movement, ZOOM on a second finger; the down
    // handlers set DRAGPOINT, DRAGOBSTACLE or SPOTPOINT, and every ACTION_UP returns to NONE.
    private enum MODE {
        NONE, DRAG, ZOOM, DOWN, DRAGPOINT, DRAGOBSTACLE, SPOTPOINT
    }

    private OnDeebotStopListener mOnDeebotStopListener;

    // A listener set explicitly wins; otherwise a hosting context that implements the interface is
    // notified.
    private void stopDeebot() {
        if (mOnDeebotStopListener != null) {
            mOnDeebotStopListener.onDeebotStopListener();
        } else if (getContext() instanceof OnDeebotStopListener) {
            ((OnDeebotStopListener) getContext()).onDeebotStopListener();
        }
    }

    public void setOnDeebotStopListener(OnDeebotStopListener onDeebotStopListener) {
        this.mOnDeebotStopListener = onDeebotStopListener;
    }

    public interface OnDeebotStopListener {
        void onDeebotStopListener();
    }

    OnMapChangeListener onMapChangeListener;

    public void setOnMapChangeListener(OnMapChangeListener onMapChangeListener) {
        this.onMapChangeListener = onMapChangeListener;
        postInvalidate();
    }

    // Receives edits made on the map: the point or wall string, the device id (pid, vid or empty),
    // the operation and what kind of item changed.
    public interface OnMapChangeListener {
        void changePoint(String lineString, String id, OPT opt, CHANGETYPE changeType);
    }

    public enum OPT {
        DEL, UPDATE, ADD;
    }

    public enum CHANGETYPE {
        VWALL, POINT, SPOTPOINT;
    }

    public void setOnWorkNodeSelectListener(OnWorkNodeSelectListener onWorkNodeSelectListener) {
        this.onWorkNodeSelectListener = onWorkNodeSelectListener;
    }

    public interface OnWorkNodeSelectListener {
        void onWorkNodeSelectListener(Point point);
    }

    // Charger and continual-sweep positions in map units, drawn only while not null.
    private Point chargePoint, contiualSweepPoint;

    public void addChargePoint(Point chargePoint) {
        this.chargePoint = chargePoint;
    }

    public void addContinualSweepPoint(Point contiualSweepPoint) {
        this.contiualSweepPoint = contiualSweepPoint;
    }

    private OnWorkNodeSelectListener onWorkNodeSelectListener;

    // Route editing can only be switched on when a drawn route exists.
    public void setCanChangeWorkNode(boolean can) {
        if (can && drawLine != null && drawLine.size() > 0) {
            changeWorkNode = true;
        } else {
            changeWorkNode = false;
        }
        postInvalidate();
    }

    // Air-clean points keyed by point string, in insertion order; the last one is drawn with the
    // handle icon until confirmed. The getter returns the live map.
    private LinkedHashMap<String, Point> airCleanMap;

    public LinkedHashMap<String, Point> getAirCleanMap() {
        return airCleanMap;
    }

    // Switches air-clean point placement and decodes every icon its taps and buttons measure.
    public void setAirCleanPointEnable(boolean enable) {
        airCleanPointEnable = enable;
        if (airCleanPoint == null) {
            airCleanPoint = BitmapFactory.decodeResource(getResources(), R.drawable.aircleanpoint);
        }
        if (workCenter == null) {
            workCenter = BitmapFactory.decodeResource(getResources(), R.drawable.select_work_node);
        }
        if (workNodeBg == null) {
            workNodeBg = BitmapFactory.decodeResource(getResources(), R.drawable.select_work_bg);
        }
        if (workNodeDelete == null) {
            workNodeDelete = BitmapFactory.decodeResource(getResources(), R.drawable.delete_work_node);
        }
        if (workNodeConfim == null) {
            workNodeConfim = BitmapFactory.decodeResource(getResources(), R.drawable.confim_work_node);
        }
        postInvalidate();
    }

    // Draws placed air-clean points, skipping those that came from route edits. The selected point
    // gets its background and buttons; the last point is drawn with the handle icon unless
    // confimPoint is set.
    private void drawAirCleanPoint(Canvas canvas) {
        if (airCleanPoint == null) {
            airCleanPoint = BitmapFactory.decodeResource(getResources(), R.drawable.aircleanpoint);
        }
        if (workCenter == null) {
            workCenter = BitmapFactory.decodeResource(getResources(), R.drawable.select_work_node);
        }
        if (airCleanMap != null) {
            Iterator<String> mIt = airCleanMap.keySet().iterator();
            while (mIt.hasNext()) {
                String key = mIt.next();
                Point point = airCleanMap.get(key);
                if (acRoutePoint != null && acRoutePoint.contains(point)) {
                    continue;
                }
                float x = point.getX(offsetX, scale / startScale);
                float y = point.getY(offsetY, scale / startScale);
                if (touchPoint != null && point.equals(touchPoint)) {
                    if (workNodeBg == null) {
                        workNodeBg = BitmapFactory.decodeResource(getResources(), R.drawable.select_work_bg);
                    }
                    drawBitmap(canvas, workNodeBg, x, y);
                    if (workNodeDelete == null) {
                        workNodeDelete = BitmapFactory.decodeResource(getResources(), R.drawable.delete_work_node);
                    }
                    drawBitmap(canvas, workNodeDelete, x, y - workNodeBg.getHeight() / 2);
                    if (workNodeConfim == null) {
                        workNodeConfim = BitmapFactory.decodeResource(getResources(), R.drawable.confim_work_node);
                    }
                    drawBitmap(canvas, workNodeConfim, x, y + workNodeBg.getHeight() / 2);
                }
                if (confimPoint || mIt.hasNext()) {
                    drawBitmap(canvas, airCleanPoint, x, y);
                } else {
                    drawBitmap(canvas, workCenter, x, y);
                }
            }
        }
    }

    // Switches air-clean route editing and clears any open button state and selection.
    public void changeAirCleanPointEnable(boolean enable) {
        changeAirCleanPoint = enable;
        if (airCleanPoint == null) {
            airCleanPoint = BitmapFactory.decodeResource(getResources(), R.drawable.aircleanpoint);
        }
        if (workCenter == null) {
            workCenter = BitmapFactory.decodeResource(getResources(), R.drawable.select_work_node);
        }
        if (workNodeBg == null) {
            workNodeBg = BitmapFactory.decodeResource(getResources(), R.drawable.select_work_bg);
        }
        if (workNodeDelete == null) {
            workNodeDelete = BitmapFactory.decodeResource(getResources(), R.drawable.delete_work_node);
        }
        if (workNodeConfim == null) {
            workNodeConfim = BitmapFactory.decodeResource(getResources(), R.drawable.confim_work_node);
        }

        showDelRoutePoint = false;
        touchPoint = null;
        postInvalidate();
    }

    // 空气净化 线路
    private List<List<Point>> airCleanLinePoints;

    // Serialises the air-clean routes like getNewLines but skips invalid points; a route whose
    // points are all invalid becomes "{}".
    public String getAirCleanLine() {
        if (airCleanLinePoints == null || airCleanLinePoints.size() == 0)
            return null;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < airCleanLinePoints.size(); i++) {
            if (i != 0) {
                sb.append(",");
            }
            List<Point> lines = airCleanLinePoints.get(i);
            sb.append("{");
            boolean is = true;
            for (int j = 0; j < lines.size(); j++) {
                Point point = lines.get(j);
                if (point.isValid()) {
                    if (is) {
                        is = false;
                        sb.append(point.getPointStringNotAngle());
                        continue;
                    }
                    sb.append(",");
                    sb.append(point.getPointStringNotAngle());
                }
            }
            sb.append("}");
        }
        return sb.toString();
    }

    // Replaces the air-clean routes, flattens them into the drawn line and drops any edit in
    // progress; null clears both.
    public void resetAirCleanLines(List<List<Point>> points) {
        if (points == null) {
            airCleanLinePoints = null;
            airCleanLine = null;
            postInvalidate();
            return;
        }
        if (airCleanLinePoints == null) {
            airCleanLinePoints = points;
        } else {
            airCleanLinePoints.clear();
            airCleanLinePoints.addAll(points);
        }
        airCleanLine = new ArrayList<>();
        for (List<Point> lines : points) {
            airCleanLine.addAll(lines);
        }

        editPoint = null;
        showDelRoutePoint = false;

        touchPoint = null;
        addIndex = -1;
        updatePoint = null;
        postInvalidate();
    }

    // Appends or replaces air-clean routes by the same batch rule as addLines, sharing lineFlags
    // with it, so this also decides whether drawLines paints.
    public void addAirCleanLines(List<List<Point>> points, boolean clear) {
        lineFlags = clear;
        if (airCleanLinePoints == null) {
            airCleanLinePoints = points;
        } else {
            if (lineFlags) {
                airCleanLinePoints.clear();
            }
            airCleanLinePoints.addAll(points);
        }

        if (lineFlags) {
            airCleanLine = new ArrayList<>();
            for (List<Point> lines : points) {
                airCleanLine.addAll(lines);
            }
            postInvalidate();
        }
    }

    // airCleanLine is every air-clean route flattened into one drawn line; acRoutePoint collects
    // points created or moved by route editing, which drawAirCleanPoint leaves out.
    private List<Point> airCleanLine;
    private List<Point> acRoutePoint;

    // The air-clean route is drawn only after a complete batch and once at least one point has a
    // device pid. In edit mode, valid points without a pid (with or without angle in the key) get
    // handles.
    private void drawAirCleanLine(Canvas canvas) {
        if (workCenter == null) {
            workCenter = BitmapFactory.decodeResource(getResources(), R.drawable.select_work_node);
        }
        if (lineFlags && airCleanLine != null && airCleanLine.size() > 1 && pid4ACP != null && pid4ACP.size() > 0) {
            mPaint.setColor(Color.RED);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(ElnolorUtil.dp2px(getContext(), 3));
            DashPathEffect pathEffect = new DashPathEffect(
                    new float[]{10, 5, 10, 5}, 1);
            mPaint.setPathEffect(pathEffect);
            Path path = new Path();
            for (int i = 0; i < airCleanLine.size(); i++) {
                Point p = airCleanLine.get(i);
                float x = p.getX(offsetX, scale / startScale);
                float y = p.getY(offsetY, scale / startScale);
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
                if (pid4ACP != null && !pid4ACP.containsKey(p.getPointString())
                        && !pid4ACP.containsKey(p.getPointStringNotAngle())) {
                    if (changeAirCleanPoint && p.isValid()) {
                        drawBitmap(canvas, workCenter, x, y);
                    }
                }
            }
            canvas.drawPath(path, mPaint);
            mPaint.setPathEffect(null);
            if (showDelRoutePoint) {
                if (editPoint != null) {
                    float x = editPoint.getX(offsetX, scale / startScale);
                    float y = editPoint.getY(offsetY, scale / startScale);
                    drawBitmap(canvas, workNodeBg, x, y);

                    drawBitmap(canvas, workCenter, x, y);
                    drawBitmap(canvas, workNodeDelete, x, y - workNodeBg.getHeight() / 2);
                    drawBitmap(canvas, workNodeConfim, x, y + workNodeBg.getHeight() / 2);
                }
            }
        }
    }

    // Picks the air-clean route point or segment under a touch and sets DRAGPOINT. A touch on a
    // placed air-clean point is left alone. With the buttons already open, the touch goes straight
    // to DRAGPOINT so resetUpdatePoint can test them.
    private void ChangeAirCleanPointTouchDown(MotionEvent event) {
        if (changeAirCleanPoint && airCleanLine != null && airCleanMap != null) {
            if (showDelRoutePoint && editPoint != null) {
                mode = MODE.DRAGPOINT;
                return;
            }
            int circleRadius = workCenter.getWidth() / 2;
            touchPoint = null;
            int points = airCleanPoint.getWidth() / 2;
            int acpoint = airCleanPoint.getWidth() / 2;

            Iterator<String> mIt = airCleanMap.keySet().iterator();
            while (mIt.hasNext()) {
                String key = mIt.next();
                Point point = airCleanMap.get(key);

                float x = point.getX(offsetX, scale / startScale);
                float y = point.getY(offsetY, scale / startScale);

                RectF rect = new RectF(x - points, y - acpoint, x + points, y + acpoint);
                if (rect.contains(event.getX(), event.getY())) {
                    return;
                }
            }

            // Vertex search starts at index 1, so the route's first point cannot be grabbed;
            // editPoint remembers the grabbed point for the buttons.
            for (int i = 1; i < airCleanLine.size(); i++) {
                Point point = airCleanLine.get(i);
                float x = point.getX(offsetX, scale / startScale);
                float y = point.getY(offsetY, scale / startScale);

                RectF rect = new RectF(x - circleRadius, y - circleRadius, x + circleRadius, y + circleRadius);
                if (rect.contains(event.getX(), event.getY())) {
                    touchPoint = point;
                    updatePoint = Point.createNewPoint(point);
                    editPoint = point;
                    break;
                }
            }
            if (touchPoint == null) {
                // A touch on a segment inserts a new point at addIndex and edits it.
                for (int i = 1; i < airCleanLine.size(); i++) {
                    Point point = airCleanLine.get(i);
                    float x = point.getX(offsetX, scale / startScale);
                    float y = point.getY(offsetY, scale / startScale);
                    Point point1 = airCleanLine.get(i - 1);
                    float x_jin = point1.getX(offsetX, scale / startScale);
                    float y_jin = point1.getY(offsetY, scale / startScale);
                    float k = (y_jin - y) / (x_jin - x);
                    float x_dedian = event.getX();
                    float y_dedngian = event.getY();
                    if (betweenPoint(x_dedian, x, x_jin, circleRadius) && betweenPoint(y_dedngian, y, y_jin, circleRadius)) {
                        float juli = x == x_jin ? Math.abs(x_dedian - x) : (float) Math.sqrt((k * (x_dedian - x) + y - y_dedngian)
                                * (k * (x_dedian - x) + y - y_dedngian) / (1 + k * k));
                        if (juli < circleRadius) {
                            addIndex = i;
                            touchPoint = new Point(
                                    (int) ((event.getX() - offsetX) * (scale / startScale)),
                                    (int) ((event.getY() - offsetY) * (scale / startScale)));
                            editPoint = touchPoint;
                            break;
                        }
                    }
                }
            }

            if (touchPoint != null) {
                mode = MODE.DRAGPOINT;
                if (addIndex > 0) {
                    airCleanLine.add(addIndex, touchPoint);
                }
                return;
            }
            // Nothing hit: closes the buttons and clears the edit state.
            editPoint = null;
            showDelRoutePoint = false;
            touchPoint = null;
            addIndex = -1;
            updatePoint = null;
        }
    }

    // Draws the spot marker, preferring the tentative spot over the confirmed one, with its
    // bottom-centre on the spot and sized with the zoom. A string that does not parse as "y,x"
    // only prints a stack trace.
    public void dingDianHuiZhi(Canvas canvas) {
        if (TextUtils.isEmpty(spotPointString)
                && TextUtils.isEmpty(spotPointTempString)) {
            return;
        }
        String s;
        if (!TextUtils.isEmpty(spotPointTempString)) {
            s = spotPointTempString;
        } else {
            s = spotPointString;
        }
        try {
            String[] ss = s.split(",");
            Point p = new Point(Integer.parseInt(ss[1]),
                    Integer.parseInt(ss[0]));
            int font = bitmap.getWidth() - 10;
            mPaint.setTextSize(font);
            Rect mSrcR = new Rect(0, 0, bitmap.getWidth(),
                    bitmap.getHeight());// 要画的Bitmap的区域
            float x = p.getX(offsetX, scale / startScale);
            float y = p.getY(offsetY, scale / startScale);
            float x_scale = bitmap.getWidth() / 2;
            float y_scale = bitmap.getHeight() / 2;
            x_scale = x_scale * minScale * startScale / scale;
            y_scale = y_scale * minScale * startScale / scale;
            RectF rectF = new RectF(
                    x - x_scale,
                    y - 2 * y_scale,// 只留底部
                    x + x_scale,
                    y);
            canvas.drawBitmap(bitmap, mSrcR, rectF, mPaint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Dispatches a device reply by its td attribute and returns true for Map, Map2, Map3 and Pos
    // replies. Any other reply returns false after the area rename result is checked.
    public boolean onReceiveData(ResponseXmlData data) {

        if (data.isMatching("td", "Map")) {
            if (data.isMatching("type", "Lines")) {
                ResponseXmlData lineData = data.getElementData("Lines");
                String pointContent = lineData.getContentValue().trim();
                if (!TextUtils.isEmpty(pointContent)) {
                    // goon="N" marks the last chunk of a route batch; a CruiseRoute type shows all
                    // routes.
                    addLines(Point.createByLine(pointContent), lineData.isMatching("goon", "N"), lineData.isMatching("type", "CruiseRoute"));
                }
            } else if (data.isMatching("type", "Point")) {
                List<ResponseXmlData> pointDatas = data.getElementList("Point");
                if (pointDatas != null && pointDatas.size() > 0) {
                    // A reply without a ContinualSweep element clears the continual-sweep point.
                    addContinualSweepPoint(null);
                    for (int i = 0; i < pointDatas.size(); i++) {
                        ResponseXmlData pointData = pointDatas.get(i);
                        if (pointData.isMatching("type", "ChargeSlot")) {
                            String string = pointData.getContentValue();
                            // Drops the first and last characters of the content, the enclosing
                            // brackets, before parsing the position.
                            addChargePoint(Point.createByXy(string.substring(1, string.length() - 1)));
                        }
                        if (pointData.isMatching("type", "ContinualSweep")) {
                            // 连续清扫点
                            String string = pointData.getContentValue();
                            addContinualSweepPoint(Point.createByXy(string.substring(1, string.length() - 1)));
                        }
                    }
                }
            } else if (data.isMatching("type", "VWall")) {
                // 虚拟墙
                NodeList list = data.getElement().getElementsByTagName("m");
                // Marks the wall list as received so the periodic check stops asking for it, even
                // when the reply holds no walls.
                vWallDataHasBack = true;
                // Several walls come as child "m" elements, each with its own vid; a reply without
                // them carries a single wall in its own content.
                if (list != null && list.getLength() != 0) {
                    for (int i = 0; i < list.getLength(); i++) {
                        Element point = (Element) list.item(i);
                        if (!TextUtils.isEmpty(point.getTextContent())) {
                            addVirtualWall(Integer.valueOf(point.getAttribute("vid")), point.getTextContent());
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(data.getContentValue())) {
                        addVirtualWall(data.getAttrInt("vid"), data.getContentValue());
                    }
                }

            } else if (data.isMatching("type", "MVWallResult")) {
                ResponseXmlData mVWallResultData = data.getElementData("MVWallResult");
                if (mVWallResultData.isMatching("action", "DelResult")) {
                    // 删除虚拟墙结果返回
                    if (mVWallResultData.isMatching("result", "ok")) {
                        // 关闭提示
                        AnimationDialog.getInstance().cancle(getContext());
                        // A confirmed delete removes the wall from the confirmed set and closes
                        // the progress dialog.
                        delVirtualWall(Integer.valueOf(mVWallResultData.getAttrInt("vid")));
                    }
                } else if (mVWallResultData.isMatching("action", "AddResult")) {
                    if (mVWallResultData.isMatching("result", "ok")) {
                        // 关闭提示
                        AnimationDialog.getInstance().cancle(getContext());
                        // A confirmed add moves the oldest waiting wall into the confirmed set
                        // under the device vid. While clean type 1, 2 or 3 is set, a one-time tip
                        // is shown.
                        updateVirtualWall(mVWallResultData.getAttrInt("vid"));
                        if (cleanType == 1
                                || cleanType == 2
                                || cleanType == 3) {
                            if (getContext() instanceof BaseActivity && !tipDailogShowFlag) {
                                tipDailogShowFlag = true;

                                ((BaseActivity) getContext())
                                        .showDialogTip(
                                                getContext().getString(R.string.nuNiQiang_clean),
                                                getContext().getString(R.string.I_KONW),
                                                null, new OnClickListener() {

                                                    @Override
                                                    public void onClick(View v) {
                                                        tipDailogShowFlag = false;
                                                    }
                                                }, null);
                            }
                        }
                    }
                }
            }
        } else if (data.isMatching("td", "Map2")) {
            // An outline segment; its seq attribute is the pointMap key.
            List<Point> attrPoints = Point.createByPoints(data.getAttrString("m"));
            addPoints(data.getAttrString("seq"), attrPoints);
        } else if (data.isMatching("td", "Map3")) {
            List<Point> attrPoints = Point.createByPoints(data.getAttrString("m"));
            // Map3 carries either an area outline (sa) or a Wi-Fi area outline (wf), keyed by mid.
            if (data.isMatching("tp", "sa")) {
                map3Received = true;
                addSaPoints(data.getAttrInt("mid"), attrPoints);
            } else if (data.isMatching("tp", "wf")) {
                addWifiPoints(data.getAttrInt("mid"), attrPoints);
            }
        } else if (data.isMatching("td", "Pos")) {
            ResponseXmlData Pos = data.getElementData("pos");
            if (Pos != null && Pos.isMatching("type", "pv")) {
                // A position reply of type pv moves the robot; unparseable positions are ignored.
                Point point = Point.createByXy(Pos.getAttrString("pos"));
                if (point != null) {
                    setDeebotPoint(new DeebotPoint(point, Pos.getAttrInt("angle")));
                }
            }
        } else {
            // The rename reply ends rename mode whatever the result; on success the area list is
            // requested again to pick up the new name.
            if (data.isMatching("id", GlobalVariables.quyu_updata_name)) {
                GlobalVariables.is_quyu_updata_name = false;
                if ("ok".equals(data.getAttrString("ret"))) {
                    Toast.makeText(getContext(), getContext().getString(R.string.map_quYu_update_name_ok), Toast.LENGTH_LONG).show();

                    sendCommand(new DeviceInfoDocument("", 53, "sa").doc);
                    postInvalidate();
                } else {
                    Toast.makeText(getContext(), getContext().getString(R.string.map_quYu_update_name_no), Toast.LENGTH_LONG).show();
                }
            }
            return false;
        }
        return true;
    }

    // Set once an area outline has arrived.
    protected boolean map3Received;

    public void setLastCleanType(int lastCleanType) {
        this.lastCleanType = lastCleanType;
    }

    public void setCleanType(int type) {
        setCleanType(type, null);
    }

    public int getCleanType() {
        return this.cleanType;
    }

    // Types 1 and 3 clear every area's cleaned flag. Type 2 parses a comma list of area ids, skips
    // entries that fail to parse, and marks each listed area selected and not cleaned, creating
    // placeholders for unknown ids: "1,x,3" selects 1 and 3.
    public void setCleanType(int type, String area) {
        if (type == 1) {
            if (!saPoint.isEmpty()) {
                for (Integer key : saPoint.keySet()) {
                    AreaPoint areaPoint = saPoint.get(key);
                    areaPoint.setCleaned(0);
                }
            }
        } else if (type == 3) {
            if (!saPoint.isEmpty()) {
                for (Integer key : saPoint.keySet()) {
                    AreaPoint areaPoint = saPoint.get(key);
                    areaPoint.setCleaned(0);
                }
            }
        } else if (type == 2) {
            if (!TextUtils.isEmpty(area)) {
                List<Integer> areas = new ArrayList<>();
                if (area.contains(",")) {
                    String[] ars = area.split(",");
                    for (int i = 0; i < ars.length; i++) {
                        try {
                            areas.add(Integer.parseInt(ars[i]));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        areas.add(Integer.parseInt(area));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (saPoint != null) {
                    for (Integer key : areas) {
                        AreaPoint areaPoint = saPoint.get(key);
                        if (areaPoint == null) {
                            areaPoint = new AreaPoint();
                            saPoint.put(key, areaPoint);
                        }
                        areaPoint.setSelect(true);
                        areaPoint.setCleaned(0);
                    }
                }
            }
        }
        cleanType = type;
    }

    // Adds the robot's current position as an air-clean point unless it is already there, and
    // returns its key; a position must have been received.
    public String setPointByTelecontrol() {
        if (airCleanMap == null)
            airCleanMap = new LinkedHashMap<String, Point>();
        if (!airCleanMap.containsKey(deebotPoint.getPointString())) {
            airCleanMap.put(deebotPoint.getPointString(), deebotPoint);
            postInvalidate();
        }
        return deebotPoint.getPointString();
    }

    // 虚拟墙
    private boolean setObstacle = false;
    private boolean setObstacleLine = false;

    public void setObstacleEnable(boolean enable) {
        setObstacle = enable;
        if (setObstacle) {
            deleteVWall = false;
        }
        postInvalidate();
    }

    public void setObstacleLineEnable(boolean enable) {
        setObstacleLine = enable;
        if (setObstacleLine) {
            deleteVWall = false;
        }
        postInvalidate();
    }

    HashMap<Integer, List<Point>> obPoints;
    HashMap<Integer, List<Point>> obstacleList;
    List<Point> obstaclePoints;

    // True when the last added wall is still waiting for confirm or delete.
    public boolean hasUnAddVWall() {
        if (vWallAdd.size() > 0) {
            return vWallAdd.get(vWallAdd.size() - 1).getAddTime() == 0;
        }
        return false;
    }

    // Same as pressing the pending wall's confirm button: it is sent only when a listener exists,
    // and only then stamped as sent.
    public void saveVWall() {
        if (vWallAdd == null || vWallAdd.size() == 0)
            return;
        VirtualWall addW = vWallAdd.get(vWallAdd.size() - 1);
        if (addW.getAddTime() != 0)
            return;
        if (onMapChangeListener != null) {
            onMapChangeListener.changePoint(getObstacleStrings(addW.getPoints()), addW.getVid() + "", OPT.ADD, CHANGETYPE.VWALL);
            addW.setAddTime(System.currentTimeMillis());
        }
    }

    // Discards the last added wall if it is still pending; walls already sent stay.
    public void removeUnAddVWall() {
        if (vWallAdd.size() > 0) {
            VirtualWall addW = vWallAdd.get(vWallAdd.size() - 1);
            if (addW.getAddTime() == 0) {
                vWallAdd.remove(addW);
            }
        }
    }

    public void clearObstacle() {
        if (obstaclePoints != null) {
            obstaclePoints.clear();
            postInvalidate();
        }
    }

    // Device pid for each air-clean point, keyed by point string; filled by updateAirCleanPoint.
    private HashMap<String, String> pid4ACP;

    // Keeps only the air-clean points known to the device; with no pid map at all, every point is
    // dropped.
    public void clearAirCleanPoint() {
        if (pid4ACP == null) {
            if (airCleanMap != null)
                airCleanMap.clear();
            postInvalidate();
            return;
        }
        LinkedHashMap<String, Point> airCleanMapN = new LinkedHashMap<>();
        for (String key : pid4ACP.keySet()) {
            if (airCleanMap.containsKey(key)) {
                airCleanMapN.put(key, airCleanMap.get(key));
            }
        }
        touchPoint = null;
        airCleanMap = airCleanMapN;
        postInvalidate();
    }

    // Replaces both maps with empty ones, which also hides the air-clean route in
    // drawAirCleanLine.
    public void clearAllAirCleanPoint() {
        pid4ACP = new HashMap<>();
        airCleanMap = new LinkedHashMap<>();
        postInvalidate();
    }

    // Converts the drag corners to map points. Rectangles get four corners in the order end-end,
    // end-start, start-start, start-end; lines get only end and start. Dragging from (100,100) to
    // (200,150) at offset 0 and scale 1 gives (200,150), (200,100), (100,100), (100,150).
    private List<Point> getObstacleArea() {
        List<Point> obstacleArea = new ArrayList<Point>();
        Point point1 = new Point(
                (int) ((endX - offsetX) * (scale / startScale)),
                (int) ((endY - offsetY) * (scale / startScale)));
        Point point2 = new Point(
                (int) ((endX - offsetX) * (scale / startScale)),
                (int) ((startY - offsetY) * (scale / startScale)));
        Point point3 = new Point(
                (int) ((startX - offsetX) * (scale / startScale)),
                (int) ((startY - offsetY) * (scale / startScale)));
        Point point4 = new Point(
                (int) ((startX - offsetX) * (scale / startScale)),
                (int) ((endY - offsetY) * (scale / startScale)));
        obstacleArea.add(point1);
        if (setObstacle) {
            obstacleArea.add(point2);
        }
        obstacleArea.add(point3);
        if (setObstacle) {
            obstacleArea.add(point4);
        }
        return obstacleArea;
    }

    /**
     * 让虚拟墙点位跟随滑动事件坐标
     *
     * @param event
     */
    private void resetObstaclePoint(MotionEvent event) {
        // With no handle grabbed, the drag draws a wall. A pending wall follows the finger;
        // otherwise a new one is created once the drag is long enough.
        if (touchPoint == null) {
            LogUtil.e(tag, "resetObstaclePoint touchPoint == null");
            endX = event.getX();
            endY = event.getY();

            if (vWallAdd.size() > 0 && vWallAdd.get(vWallAdd.size() - 1).getAddTime() == 0) {// 如果拖拉状态走动
                LogUtil.e(tag, "resetObstaclePoint vWallAdd.size()>0");
                VirtualWall mAddWall = vWallAdd.get(vWallAdd.size() - 1);
                mAddWall.setPoints(getObstacleArea());
                postInvalidate();
                return;
            }

            // A rectangle needs at least 10 dp of movement on both axes, a line on either axis.
            // The temporary vid is minus the start x in whole pixels.
            int minD = ElnolorUtil.dp2px(getContext(), 10);
            if (setObstacle && (Math.abs(endX - startX) >= minD
                    && Math.abs(endY - startY) >= minD)) {// 保证有移动
                LogUtil.e(tag, "resetObstaclePoint vWallAdd.add Obstacle");
                VirtualWall wall = new VirtualWall();
                wall.setVid(-(int) startX);
                wall.setPoints(getObstacleArea());
                vWallAdd.add(wall);
            } else if (setObstacleLine && (Math.abs(endX - startX) >= minD
                    || Math.abs(endY - startY) >= minD)) {// 保证有移动
                LogUtil.e(tag, "resetObstaclePoint vWallAdd.add Obstacle Line");
                VirtualWall wall = new VirtualWall();
                wall.setVid(-(int) startX);
                wall.setPoints(getObstacleArea());
                vWallAdd.add(wall);
            }
            // With 10 or more confirmed walls, a tip is shown once; closing it in any way discards
            // the pending wall and leaves delete mode. The context is cast to BaseActivity here
            // without a type check.
            if (vWallSet.size() >= 10 && !tipDailogShowFlag) {
                tipDailogShowFlag = true;
                ((BaseActivity) getContext())
                        .showDialogTip(
                                getContext().getString(R.string.vwall_max_tip),
                                getContext().getString(R.string.I_KONW),
                                null, new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        tipDailogShowFlag = false;

                                        removeUnAddVWall();
                                        setDelVWall(false);
                                    }
                                }, null, new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        tipDailogShowFlag = false;

                                        removeUnAddVWall();
                                        setDelVWall(false);
                                    }
                                });
                return;
            }
        } else {
            LogUtil.e(tag, "resetObstaclePoint touchPoint not null");
            // A grabbed handle moves when both it and the finger are inside the boundary, or when
            // the handle is already outside, so it can be brought back; a handle inside the
            // boundary stops at its edge.
            Path path = getPath(pointlists.get(0));
            if (isContentPoint(path, touchPoint) && isContentPoint(path, (int) event.getX(), (int) event.getY())) {
                updateVWallPoint(event);
            } else if (!isContentPoint(path, touchPoint)) {
                updateVWallPoint(event);
            }
        }
        postInvalidate();

    }

    /**
     * 更新点位跟随滑动
     *
     * @param event
     */
    public void updateVWallPoint(MotionEvent event) {

        // Moves the grabbed wall handle to the finger in map coordinates; ACTION_UP releases it.
        touchPoint.setX((int) (((int) event.getX() - offsetX)
                * (scale / startScale)));
        touchPoint.setY((int) ((event.getY() - offsetY)
                * (scale / startScale)));
        if (event.getAction() == MotionEvent.ACTION_UP) {
            touchPoint = null;
        }
    }

    // The running badge variant is used unless the status is SPOT; an unknown quality removes the
    // badge.
    public void setDeebotAirBadge(PurifyController.AirQuality quality, PurifyController.PuffifyStatus point) {
        if (quality == PurifyController.AirQuality.GOOD) {
            if (point != PurifyController.PuffifyStatus.SPOT)
                airQuality = BitmapFactory.decodeResource(getResources(), R.drawable.deebot_airclean_good_running);
            else
                airQuality = BitmapFactory.decodeResource(getResources(), R.drawable.deebot_airclean_good);
        } else if (quality == PurifyController.AirQuality.FINE) {
            if (point != PurifyController.PuffifyStatus.SPOT)
                airQuality = BitmapFactory.decodeResource(getResources(), R.drawable.deebot_airclean_fine_running);
            else
                airQuality = BitmapFactory.decodeResource(getResources(), R.drawable.deebot_airclean_fine);
        } else if (quality == PurifyController.AirQuality.BAD) {
            if (point != PurifyController.PuffifyStatus.SPOT)
                airQuality = BitmapFactory.decodeResource(getResources(), R.drawable.deebot_airclean_bad_running);
            else
                airQuality = BitmapFactory.decodeResource(getResources(), R.drawable.deebot_airclean_bad);
        } else {
            airQuality = null;
        }
        postInvalidate();
    }

    Bitmap airQuality;

    // Joins the points into one bracketed list, removing the brackets from each point's own
    // string; null for no points.
    public String getObstacleStrings(List<Point> points) {
        if (points == null || points.size() == 0)
            return null;
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append("[");
        for (int i = 0; i < points.size(); i++) {
            Point point = points.get(i);
            if (i != 0) {
                sBuffer.append(",");
            }
            sBuffer.append(point.getPointStringNotAngle().replace("[", "").replace("]", ""));
        }
        sBuffer.append("]");
        return sBuffer.toString();
    }

    /**
     * @param vid 虚拟墙点对应的id
     */
    public void updateVirtualWall(Integer vid) {
        // Walls are confirmed first in, first out: the oldest entry in vWallAdd takes the device
        // vid, its addTime goes back to 0, and it moves into the confirmed set. With nothing
        // waiting, only a repaint happens.
        VirtualWall mAddWall;
        if (vWallAdd.size() > 0) {
            mAddWall = vWallAdd.remove(0);
            mAddWall.setVid(vid).setAddTime(0);
            vWallSet.put(vid, mAddWall);
        }
        postInvalidate();
    }

    /**
     * @param vid
     * @param mapargin 形如 "[y,x,y,x,...]" 的坐标串
     */
    public void addVirtualWall(Integer vid, String mapargin) {
        // Parses pairs as y then x: "[10,20,30,40]" gives points (20,10) and (40,30). -1 marks a
        // slot as not yet read, so a pair is stored once both slots differ from -1; a trailing odd
        // value is dropped. An existing wall with the same vid is replaced.
        List<Point> ptks = new ArrayList<Point>();

        mapargin = mapargin.replace("[", "").replace("]", "");
        String[] args = mapargin.split(",");
        int xx = -1, yy = -1;
        for (int i = 0; i < args.length; i++) {
            if (i % 2 == 0) {
                xx = Integer.valueOf(args[i]);
            } else {
                yy = Integer.valueOf(args[i]);
            }
            if (yy != -1 && xx != -1) {
                ptks.add(new Point(yy, xx));
                yy = -1;
                xx = -1;
            }
        }

        vWallSet.put(vid, new VirtualWall().setPoints(ptks).setVid(vid));
        postInvalidate();
    }

    // Removes a confirmed wall by device vid; an unknown vid only repaints.
    public void delVirtualWall(int vid) {
        vWallSet.remove(vid);
        postInvalidate();
    }

    /**
     * @param point
     * @param pid   pid4ACP.put(pointString, pid);
     */
    public void updateAirCleanPoint(String point, String pid) {
        // Normalises the point through createByXy, so the key matches the point strings used in
        // airCleanMap, then records its pid and adds the point.
        if (pid4ACP == null) {
            pid4ACP = new HashMap<>();
        }
        Point point2 = Point.createByXy(point.replace("[", "").replace("]", ""));
        pid4ACP.put(point2.getPointString(), pid);
        if (airCleanMap == null) {
            airCleanMap = new LinkedHashMap<>();
        }
        airCleanMap.put(point2.getPointString(), point2);
        postInvalidate();
    }

    // Reverse lookup of the point by pid; if several points share a pid, the last one iterated is
    // removed.
    public void deleteAirCleanPoint(String pid) {
        String pointString = "";
        if (pid4ACP.containsValue(pid)) {
            for (String key : pid4ACP.keySet()) {
                if (pid4ACP.get(key).equals(pid)) {
                    pointString = key;
                }
            }
            airCleanMap.remove(pointString);
            pid4ACP.remove(pointString);
            postInvalidate();
        }
    }

    // Spot purify points confirmed through the listener, and the mode flag that makes touches
    // place them.
    private List<Point> spotPoints;
    private boolean spotPurify = false;

    // Decodes the icons spot placement draws and measures, then switches the mode.
    public void setSpotPurify(Boolean spotPurify) {
        if (workCenter == null) {
            workCenter = BitmapFactory.decodeResource(getResources(), R.drawable.select_work_node);
        }
        if (spotPoint == null) {
            spotPoint = BitmapFactory.decodeResource(getResources(), R.drawable.spot_point);
        }
        if (workNodeBg == null) {
            workNodeBg = BitmapFactory.decodeResource(getResources(), R.drawable.select_work_bg);
        }
        if (workNodeDelete == null) {
            workNodeDelete = BitmapFactory.decodeResource(getResources(), R.drawable.delete_work_node);
        }
        if (workNodeConfim == null) {
            workNodeConfim = BitmapFactory.decodeResource(getResources(), R.drawable.confim_work_node);
        }

        this.spotPurify = spotPurify;
        postInvalidate();
    }

    private Bitmap spotPoint;

    // Draws confirmed spots, then the candidate spot with its background and buttons when they are
    // open.
    private void drawSpotPoint(Canvas canvas) {
        if (spotPoints != null && spotPoints.size() > 0) {
            for (Point p : spotPoints) {
                float x = p.getX(offsetX, scale / startScale);
                float y = p.getY(offsetY, scale / startScale);
                drawBitmap(canvas, spotPoint, x, y);
            }
        }
        if (touchPoint != null && showDelSpotPoint) {// 有删除按钮
            float x = touchPoint.getX(offsetX, scale / startScale);
            float y = touchPoint.getY(offsetY, scale / startScale);
            drawBitmap(canvas, workNodeBg, x, y);
            drawBitmap(canvas, workNodeDelete, x, y - workNodeBg.getHeight() / 2);
            drawBitmap(canvas, workNodeConfim, x, y + workNodeBg.getHeight() / 2);
            drawBitmap(canvas, spotPoint, x, y);
        }
    }

    // True while the candidate spot shows its delete and confirm buttons.
    private boolean showDelSpotPoint = false;

    // Same result as getAreaSelect; it is what the selection listener receives after each tap.
    public List<Integer> getlastAreaSelect() {
        List<Integer> areas = new ArrayList<Integer>();
        if (!saPoint.isEmpty()) {
            for (Integer key : saPoint.keySet()) {
                if (saPoint.get(key).isSelect()) {
                    areas.add(key);
                }
            }
        }
        return areas;
    }

    // Deselects every area, then selects the listed ids that exist; unknown ids are ignored.
    public void resetSelectArea(List<Integer> mapName) {
        if (!saPoint.isEmpty()) {
            for (Integer key : saPoint.keySet()) {
                AreaPoint areaPoint = saPoint.get(key);
                if (areaPoint != null)
                    areaPoint.setSelect(false);
            }
        }
        if (mapName == null || mapName.size() == 0)
            return;
        for (Integer key : mapName) {
            AreaPoint areaPoint = saPoint.get(key);
            if (areaPoint != null)
                areaPoint.setSelect(true);
        }
    }

    // 虚拟墙
    private boolean deleteVWall = false;

    // Turning delete mode on switches off both wall drawing modes; turning it off leaves them as
    // they are.
    public void setDelVWall(boolean delete) {
        if (delete) {
            setObstacleEnable(false);
            setObstacleLineEnable(false);
        }
        deleteVWall = delete;

        postInvalidate();
    }

    // Posted to the view's message queue, so it can be called from any thread.
    private void showToast(final String string) {
        post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), string, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // True once a wall list reply has arrived; the periodic check asks for walls until then.
    protected boolean vWallDataHasBack;

    private SelectAreaLister selectAreaLister;

    public void addSelectAreaLister(SelectAreaLister SelectAreaLister) {
        this.selectAreaLister = SelectAreaLister;
    }

    // Receives the selected area ids after each selection tap.
    public interface SelectAreaLister {
        void getCount(List<Integer> count);
    }

    private Select_DingDian select_DingDian;

    public void addSelectSelect_DingDian(Select_DingDian select_DingDian) {
        this.select_DingDian = select_DingDian;
    }

    // Told whether any spot, tentative or confirmed, exists after each spot change.
    public interface Select_DingDian {
        void is_XianShi(boolean _xian_Shi);
    }

    // 判断 value 是否落在 bound1 与 bound2 之间（两端各放宽 margin）
    boolean betweenPoint(float value, float bound1, float bound2, float margin) {
        // Orders the bounds first so callers can pass segment ends in either order.
        float low = bound1;
        float high = bound2;
        if (bound1 > bound2) {
            low = bound2;
            high = bound1;
        }
        // Both ends are exclusive. Example: value 5 with ends 10 and 0 and margin 3 gives -3 <
        // 5 < 13, true.
        return value > (low - margin) && value < (high + margin);
    }
}
