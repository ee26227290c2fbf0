/*
 * Keeps one robot's map state in step with the device over a text message channel. Replies come
 * into onReceive, which branches on the td attribute and stores outline segments, area and wifi
 * polygons, virtual walls, the charge point and the robot position; it also sends requests for
 * related data, and changes end in notifyDataChanged so registered views redraw. A Handler-driven
 * poll, checkData, asks again every six seconds for whatever is still missing, until a pass finds
 * nothing to request. Each new robot position is added to the clean track and starts a two-second
 * move animation, which getCurrentDeebot advances whenever the robot position is read. Scheduling
 * needs the handler from initData, and the Context constructor runs initData only when the context
 * can send messages.
 */
package com.elnolor.ecosphere.anbot.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.elnolor.ecosphere.RobotBase.BaseActivity;
import com.elnolor.ecosphere.anbot.api.UnibotApi;
import com.elnolor.ecosphere.anbot.ui.singlepurification.XmlUtil;
import com.elnolor.ecosphere.common.AnimationDialog;
import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.common.GlobalVariables;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BaseMapData {
    public static final String TAG = "BaseMapData";

    public DeebotPoint drawPoint;
    public DeebotPoint deebotPoint;
    public DeebotPoint startPoint;

    protected boolean needCheck = false;
    /**
     * Clears needCheck and runs one pass. It reposts itself 6000 ms later only if that pass sent
     * at least one request, so a pass that finds everything present ends the chain.
     */
    private Runnable checkData = new Runnable() {

        @Override
        public void run() {
            needCheck = false;
            checkData();
            if (needCheck) {
                handler.postDelayed(checkData, 6000);
            }
        }
    };

    public interface OnRefreshListener {
        void onRefreshListener();
    }

    /**
     * Set on the first pass that finds no outline or area data missing, so the poll sends
     * GetWorkState at most once per instance.
     */
    private boolean runOnceFlag;

    /**
     * Restarts the poll. Removing any pending checkData before posting keeps a single chain
     * running instead of two interleaved ones. Does nothing until initData has created the
     * handler.
     */
    public void checkMapData() {
        LogUtil.e(TAG, "run checkMapData()");
        if (handler != null) {
            handler.removeCallbacks(checkData);
            handler.post(checkData);
        }
    }

    /**
     * One polling pass. Each block sends a request for data that has not arrived yet and sets
     * needCheck, so the runnable comes back in six seconds. Both branches ask for the same kinds
     * of data with two differences: only the second branch pulls outline segments, and only the
     * first makes the area-set request (when no areas are known) depend on cleanTypeNum.
     */
    protected void checkData() {
        LogUtil.e(TAG, "run checkData()");
        if(mapInfoType == 2){
            if (!mapsetDataHasBack) {
                LogUtil.e(TAG, "run mapsetDataHasBack false 2");
                sendMessage("<ctl td='GetMapSet' id='%s' tp='%s'/>", UnibotApi.getRequestId(), "sa");
                needCheck = true;
            }

            // An area known from MapSet but still without polygon points is pulled again with its
            // msid; the Map3 reply reaches addSaPoints.
            if (saPoint != null && !saPoint.isEmpty()) {
                for (Integer mid : saPoint.keySet()) {
                    AreaPoint areaPoint = saPoint.get(mid);
                    if (areaPoint != null)
                        if (areaPoint.getPoints() == null || areaPoint.getPoints().size() == 0) {
                            LogUtil.e(TAG, "run postDelayed run areaPoint.getPoints().size()==0");
                            sendMessage("<ctl td='PullMap3' id='%s' tp='%s' msid='%s' mid='%s'/>", UnibotApi.getRequestId(), "sa", areaPoint.getMsid(), mid + "");
                            needCheck = true;
                        }
                }
            } else if (cleanTypeNum == 2) {
                // With no areas known, this branch re-requests the area set only when cleanTypeNum
                // is 2.
                sendMessage("<ctl td='GetMapSet' id='%s' tp='%s'/>", UnibotApi.getRequestId(), "sa");
                needCheck = true;
            }

            // This check comes before the wall, charge-point and block-time checks, so
            // GetWorkState depends only on whether outline or area requests were sent in this
            // pass.
            if (!needCheck && !runOnceFlag) {
                sendMessage("<ctl td=\"GetWorkState\"/>");
                runOnceFlag = !runOnceFlag;
            }

            if (!vWallDataHasBack) {
                LogUtil.e(TAG, "run vWallDataHasBack false 2");
                sendMessage("<ctl td=\"GetMapAvai\" type=\"%s\"/>", "VWall");
                needCheck = true;
            }

            // The charge point is requested only once saList, filled by the MapSet reply, holds at
            // least one area.
            if (saList != null && saList.size() > 0 && chargePoint == null) {
                LogUtil.e(TAG, "run GET_MAPAVAI Point false 2");
                sendMessage("<ctl td=\"GetMapAvai\" type=\"%s\"/>", "Point");
                needCheck = true;
            }

            if (!blockTimeHasBack) {
                LogUtil.e(TAG, "run blockTimeHasBack false 2");
                sendMessage("<ctl td=\"GetBlockTimeState\"/>");
                needCheck = true;
            }

        }else{
            // Without a positive segment count from MapInfo nothing is polled here, and the chain
            // stops because needCheck stays false.
            if (pathNum <= 0)
                return;

            if (!TextUtils.isEmpty(mapMid)) {
                // Segment keys are the seq strings stored by addPoints, so each missing index from
                // 0 to pathNum-1 is requested on its own. With pathNum 3 and keys "0" and "2"
                // present, only seq 1 is pulled. When nothing has arrived yet, a single PullMap
                // without seq asks for the whole map.
                if (mapOutLine != null && !mapOutLine.isEmpty()) {
                    for (int i = 0; i < pathNum; i++) {
                        if (mapOutLine.get("" + i) == null) {
                            // 发送获取地图点请求
                            sendMessage("<ctl id=\"%s\" td=\"PullMap\" mid=\"%s\" seq=\"%s\"/>",
                                    UnibotApi.getRequestId(), mapMid, i + "");
                            needCheck = true;

                        }
                    }
                } else {
                    sendMessage("<ctl id=\"%s\" td=\"PullMap\" mid=\"%s\"/>",
                            UnibotApi.getRequestId(), mapMid);
                    needCheck = true;
                }
            }

            if (saPoint != null && !saPoint.isEmpty()) {
                for (Integer mid : saPoint.keySet()) {
                    AreaPoint areaPoint = saPoint.get(mid);
                    if (areaPoint != null)
                        if (areaPoint.getPoints() == null || areaPoint.getPoints().size() == 0) {
                            LogUtil.e(TAG, "run postDelayed run areaPoint.getPoints().size()==0");
                            sendMessage("<ctl td='PullMap3' id='%s' tp='%s' msid='%s' mid='%s'/>", UnibotApi.getRequestId(), "sa", areaPoint.getMsid(), mid + "");
                            needCheck = true;
                        }
                }
            } else {
                // In this branch the area set is re-requested whenever no areas are known,
                // whatever cleanTypeNum is.
                sendMessage("<ctl td='GetMapSet' id='%s' tp='%s'/>", UnibotApi.getRequestId(), "sa");
                needCheck = true;
            }

            if (!needCheck && !runOnceFlag) {
                sendMessage("<ctl td=\"GetWorkState\"/>");
                runOnceFlag = !runOnceFlag;
            }

            if (!vWallDataHasBack) {
                LogUtil.e(TAG, "run vWallDataHasBack false");
                sendMessage("<ctl td=\"GetMapAvai\" type=\"%s\"/>", "VWall");
                needCheck = true;
            }

            if (!blockTimeHasBack) {
                LogUtil.e(TAG, "run blockTimeHasBack false 2");
                sendMessage("<ctl td=\"GetBlockTimeState\"/>");
                needCheck = true;
            }

            if (saList != null && saList.size() > 0 && chargePoint == null) {
                LogUtil.e(TAG, "run GET_MAPAVAI Point false 2");
                sendMessage("<ctl td=\"GetMapAvai\" type=\"%s\"/>", "Point");
                needCheck = true;
            }

        }
    }

    /**
     * Request codes for getMapData. Codes 4, 5 and 6 have no case there and yield null.
     */
    public static final int TYPE_ROBIT_POSITION = 0;
    public static final int TYPE_CHARGING_STAND = 1;
    public static final int TYPE_MAP_OUTLINE = 2;
    public static final int TYPE_MAP_OUTLINE_ALL = 3;
    public static final int TYPE_MAP_WORK_LINES = 4;
    public static final int TYPE_MAP_WORK_POINTS = 5;
    public static final int TYPE_MAP_WORK_SPOT_POINT = 6;
    public static final int TYPE_MAP_WIFI = 7;
    public static final int TYPE_MAP_SAPOINT = 8;
    public static final int TYPE_MAP_DEEBOTPOINT = 9;
    /**
     * Outline segments keyed by the seq attribute of Map2 replies; initPointsList joins them into
     * pointlists.
     */
    public Map<String, List<Point>> mapOutLine;
    /**
     * Cleaning areas keyed by area id. MapSet supplies name, msid and cleaned state, Map3 supplies
     * the polygon, and either may arrive first.
     */
    public Map<Integer, AreaPoint> saPoint;
    public CleanTrack mCleanTrack;//轨迹
    public Map<Integer, WifiArea> wfPoints;
    public   Point chargePoint;
    public   Point contiualSweepPoint;
    /**
     * Walls waiting for an AddResult reply. updateVirtualWall always takes the oldest one, so
     * replies are matched to walls in the order the walls were queued.
     */
    public List<VirtualWall> vWallAdd;
    /**
     * Walls confirmed by the device, keyed by vid; a wall sent again with the same vid replaces
     * the old one.
     */
    public Map<Integer, VirtualWall> vWallSet;

    /**
     * Raw area elements from the last MapSet reply. The poll only checks whether this list has
     * entries, to decide whether to ask for the charge point.
     */
    public List<ResponseXmlData> saList;

    protected Bitmap chargeSolt;
    public Bitmap drawRobitImage;    // 画机器人
    /**
     * Counts how many times in a row the same position was reported; reset to 0 whenever the robot
     * moves.
     */
    private int keepTimes = 0;  // 停留时间

    /**
     * The offset and the ratio scale/startScale are passed to Point.getX and getY when the robot
     * position and area outlines are converted for the containment test in setDeebotPoint.
     */
    public float x_, y_;    // 坐标系最左上角位置
    public float scale = 0; // 地图的缩放比
    public float startScale = 1.0f;
    public float x_Land, y_Land;

    private List<OnRefreshListener> onRefreshListeners = new ArrayList<>();


    private Handler handler;
    private String mapMid;
    /**
     * Number of outline segments announced by MapInfo; 0 means the device reported no map.
     */
    protected int pathNum = 0;
    // 电池信息
    private String batteryInfo;
    public String deviceVersion = "";

    //接口回调
    private OnMessageSendImp mOnMessageSendImp;

    protected int cleanTypeNum = 1; //1代表全部清扫，2代表按区域清扫
    public int getCleanTypeNum() {
        return cleanTypeNum;
    }
    public void setCleanTypeNum(int cleanTypeNum) {
        this.cleanTypeNum = cleanTypeNum;
    }

    /**
     * 机型 支持标准 点点类
     */
    public int mapInfoType = 0;

    /**
     * Leaves every collection, the handler and the sender null, so this instance starts with no
     * map state of its own.
     */
    public BaseMapData() {

    }

    private Context context;

    /**
     * Creates empty map collections and decodes the charge-slot bitmap. Only a context that
     * implements OnMessageSendImp becomes the sender and triggers initData; with any other context
     * no handler exists and polling never starts.
     */
    public BaseMapData(Context context) {
        this.context = context;
        mapOutLine = new HashMap<>();
        saPoint = new HashMap<>();
        mCleanTrack = new CleanTrack();
        wfPoints = new HashMap<>();
        vWallAdd = new ArrayList<>();
        vWallSet = new HashMap<>();
        chargeSolt = BitmapFactory.decodeResource(context.getResources(), R.drawable.charge_location);
        if (context instanceof OnMessageSendImp) {
            mOnMessageSendImp = (OnMessageSendImp) context;
            initData();
        }

    }

    public interface RecalculationScaleListener {
        public void onRecalculationScale();
    }
    private RecalculationScaleListener recalculationScaleListener;

    public interface OnPostDelayedListener {
        public void onPostDelayedListener();
    }

    private OnPostDelayedListener  mOnPostDelayedListener;





    public int getCleanType() {
        return cleanType;
    }

    private int mAnimX, mAnimY, mAnimAngle;
    private long mSetPointTime;
    /**
     * Each flag is set when its reply arrives (MapSet, Map of type VWall, BlockTimeState), and the
     * poll keeps asking until it is true.
     */
    protected boolean mapsetDataHasBack;
    protected boolean vWallDataHasBack;
    protected boolean blockTimeHasBack;
    /**
     * setDeebotPoint chooses between these images: mWork while the robot moves, mNormal for the
     * first position or when it stands still.
     */
    protected Bitmap mNormal;
    protected Bitmap mWork;


    /**
     * Asks for work state and battery level, then creates the handler on the calling thread's
     * Looper. That thread must have a Looper, and checkData and autoReport later run on it.
     */
    public void initData() {
        sendMessage("<ctl td=\"GetWorkState\"/>");
        sendMessage("<ctl td=\"GetBatteryInfo\"/>");
        handler = new Handler();
    }

    public int cleanType;
    public int lastCleanType;

    public static final int BITMAP_ROBIT = 0;
    public static final int BITMAP_CHARGING = 1;
    public static final int BITMAP_DRAW_ROBIT = 2;
    public static final int BITMAP_DRAW_WORKNODE_BG = 3;
    public static final int BITMAP_DRAW_WORKNODE_DELETE = 4;
    public static final int BITMAP_DRAW_WORKNODE_CONFIM = 5;
    public static final int BITMAP_DRAW_WORKNODE_CENTER = 6;
    public static final int BITMAP_DRAW_WORKNODE_STATUS = 7;

    /**
     * With type 2 and no id list, selections stay as they were and only cleanType and
     * lastCleanType change.
     */
    public void setCleanType(int type) {
        setCleanType(type, null);
    }

    /**
     * Types 1 and 3 mark every area uncleaned. Type 2 applies an id selection. Any other type only
     * sets cleanType. Every type ends in a redraw.
     */
    public void setCleanType(int type, String nodeIds) {
        if (type == 1) {
            if (!saPoint.isEmpty()) {
                for (Integer integer : saPoint.keySet()) {
                    saPoint.get(integer).setCleaned(0);
                }
            }
        } else if (type == 3) {
            if (!saPoint.isEmpty()) {
                for (Integer integer : saPoint.keySet()) {
                    saPoint.get(integer).setCleaned(0);
                }
            }

        } else if (type == 2) {
            // Tokens that fail to parse are skipped after printing their stack trace, so "1,x,3"
            // selects areas 1 and 3.
            if (!TextUtils.isEmpty(nodeIds)) {
                List<Integer> ids = new ArrayList<>();
                if (nodeIds.contains(",")) {
                    for (String s : nodeIds.split(",")) {
                        try {
                            ids.add(Integer.parseInt(s));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        ids.add(Integer.parseInt(nodeIds));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // All areas are first unselected and marked uncleaned, so only the listed ids end
                // up selected. An id with no area yet gets an empty placeholder that a later
                // MapSet or Map3 reply fills in. Nothing is selected while saPoint is empty.
                if (saPoint != null && !saPoint.isEmpty()) {
                    for (Integer integer : saPoint.keySet()) {
                        AreaPoint point = saPoint.get(integer);
                        point.setCleaned(0);
                        point.setSelect(false);
                    }
                    for (Integer integer : ids) {
                        AreaPoint point = saPoint.get(integer);
                        if (point == null) {
                            point = new AreaPoint();
                            saPoint.put(integer, point);
                        }
                        point.setSelect(true);
                        point.setCleaned(0);
                    }
                }
            }
            // Recorded even when no ids were given.
            lastCleanType = 2;
        }
        cleanType = type;
        notifyDataChanged();
    }

    public void addWifiArea(Integer integer, WifiArea wifiArea) {
        wfPoints.put(integer, wifiArea);
    }

    public boolean isWifiAreaEmpty() {
        return wfPoints == null || wfPoints.isEmpty();
    }

    /**
     * Empty polygons are dropped. Points for a wifi id not yet registered through addWifiArea are
     * discarded, though listeners are still notified.
     */
    public void addWifiPoints(Integer integer, List<Point> points) {
        if (points == null || points.size() == 0)
            return;
        WifiArea wifiArea = wfPoints.get(integer);
        if (wifiArea != null) {
            wifiArea.setPoints(points);
        }
        notifyDataChanged();
    }

    public void addChargePoint(Point point) {
        chargePoint = point;
        notifyDataChanged();
    }

    public void addContinualSweepPoint(Point point) {
        contiualSweepPoint = point;
        notifyDataChanged();
    }

    /**
     * Moves the oldest pending wall into the confirmed set under the vid sent by the device and
     * resets its add time; with nothing pending, only the redraw happens.
     */
    public void updateVirtualWall(Integer vid) {
        if (vWallAdd.size() > 0) {
            VirtualWall virtualWall = vWallAdd.remove(0);
            virtualWall.setVid(vid).setAddTime(0);
            vWallSet.put(vid, virtualWall);
        }
        notifyDataChanged();
    }

    /**
     * Reads a flat number list such as "[1,2,3,4]" as pairs, giving points (1,2) and (3,4). For
     * any mapInfoType other than 2 each pair is stored swapped, as (2,1) and (4,3). A trailing odd
     * value is ignored, and a non-numeric token makes Integer.valueOf throw NumberFormatException.
     */
    public void addVirtualWall(Integer vid, String pointsString) {
        List<Point> points = new ArrayList<>();
        String[] pointStrings = pointsString.replace("[", "").replace("]", "").split(",");
        int x = -1, y = -1;
        for (int i = 0; i < pointStrings.length; i++) {
            if (i % 2 == 0) {
                x = Integer.valueOf(pointStrings[i]);
            } else {
                y = Integer.valueOf(pointStrings[i]);
            }
            if (y != -1 && x != -1) {
                if (mapInfoType == 2) {
                    points.add(new Point(x, y));
                } else {
                    points.add(new Point(y, x));
                }

                y = -1;
                x = -1;
            }
        }
        // Replaces any wall already stored under the same vid.
        vWallSet.put(vid, new VirtualWall().setPoints(points).setVid(vid));
        notifyDataChanged();

    }

    public void delVirtualWall(int vid) {
        vWallSet.remove(vid);
        {
            notifyDataChanged();
        }
    }

    public Map<String, List<Point>> getpointMap() {
        return mapOutLine;
    }

    public String spotPointString, spotPointTempString;

    /**
     * The unchecked cast lets the caller pick T, so T must match the stored type or a
     * ClassCastException is thrown at the call site. TYPE_MAP_OUTLINE returns the longest outline,
     * which addToList keeps at index 0, or null before any outline exists. The robot position goes
     * through getCurrentDeebot, so each such call advances the animation.
     */
    public <T> T getMapData(int requent) {
        switch (requent) {
            case TYPE_CHARGING_STAND:
                return (T) chargePoint;
            case TYPE_MAP_OUTLINE:
                if (pointlists != null && pointlists.size() > 0) {
                    return (T) pointlists.get(0);
                }
                break;
            case TYPE_MAP_OUTLINE_ALL:
                return (T) pointlists;
            case TYPE_ROBIT_POSITION:
                return (T) getCurrentDeebot();
            case TYPE_MAP_SAPOINT:
                return (T) saPoint;
            case TYPE_MAP_WIFI:
                return (T) wfPoints;
            case TYPE_MAP_DEEBOTPOINT:
                return (T) deebotPoint;
        }
        return null;
    }


    /**
     * While animating, drawPoint is the previous position object, moved in place, and deebotPoint
     * holds the target; the reference comparison is what tells an animation is running.
     */
    private Point getCurrentDeebot() {
        if (drawPoint == null)
            return null;

        // 两秒内从起点逐步移动到最新位置
        if (startPoint != null && drawPoint != deebotPoint) {
            int sourceX = startPoint.getX();
            int sourceY = startPoint.getY();
            int sourceAngle = startPoint.getAngle();
            long time = System.currentTimeMillis() - mSetPointTime;
            if (time >= 2 * 1000) {
                drawPoint = deebotPoint;
            } else {
                // Linear interpolation over two seconds from startPoint: with mAnimX 100 and 500
                // ms elapsed, x is sourceX + 100*500/2000 = sourceX + 25. From 2000 ms on,
                // drawPoint becomes the target object itself, which ends the animation.
                int x = (int) (sourceX + mAnimX * time / (2 * 1000));
                int y = (int) (sourceY + mAnimY * time / (2 * 1000));
                int a = (int) (sourceAngle + mAnimAngle * time / (2 * 1000));
                drawPoint.setX(x);
                drawPoint.setY(y);
                drawPoint.setAngle(a);
            }
        }

        return drawPoint;
    }

    /**
     * True while an animation is running, so the drawing side keeps redrawing. It turns false only
     * after getCurrentDeebot has been called at or past the two-second mark.
     */
    public boolean needRefresh() {
        return drawPoint != deebotPoint;
    }

    public String getBatteryInfo() {
        return batteryInfo;
    }


    /**
     * Stores a segment under its seq and rebuilds the outline when all announced segments are
     * present or when the eleventh distinct segment arrives. With pathNum 20 the rebuilds happen
     * at 11 and 20, and segments 12 to 19 are stored without a redraw. Sending a known seq again
     * replaces it without changing the count.
     */
    public void addPoints(String path, List<Point> points) {
        if (!TextUtils.isEmpty(path) && points.size() != 0) {
            mapOutLine.put(path, points);
            if (mapOutLine.keySet().size() >= pathNum || mapOutLine.keySet().size() == 11) {
                initPointsList();
                notifyDataChanged();
            }
        }

    }

    /**
     * Rebuilds pointlists from the outline segments. A closed segment (first point equals last)
     * goes straight in. An open segment is joined to a pending one by a shared end or start point.
     * The duplicate joint point is removed from copies, so the lists held in mapOutLine stay as
     * they came. A joined list that closes is moved out. Whatever is still open at the end is
     * added as it is.
     */
    private void initPointsList() {
        // Replaced as a whole rather than cleared, so a caller still holding the previous list
        // keeps its contents.
        pointlists = new ArrayList<>();
        List<List<Point>> arrayliststemp = new ArrayList<>();
        if (!mapOutLine.isEmpty()) {
            // Keys come from a HashMap, so segments arrive in no defined order and the joining
            // does not rely on seq order. Each open segment is matched against pending lists from
            // the newest back and joins at most one of them.
            for (String string : mapOutLine.keySet()) {
                List<Point> list = new ArrayList<>(mapOutLine.get(string));
                // A segment of one point or none cannot form a line and is skipped.
                if (list.size() <= 1)
                    continue;

                List<Point> mainpoints = null;
                // 闭环地图数据
                if (list.get(0).equals(list.get(list.size() - 1))) {
                    addToList(list);
                } else {
                    // 需要拼接对接点
                    boolean needAdd = true;
                    if (arrayliststemp.size() > 0) {
                        for (int i = arrayliststemp.size() - 1; i >= 0; i--) {
                            mainpoints = arrayliststemp.get(i);
                            needAdd = true;
                            // Tail-to-head: a pending A..E joined with E..H drops the second E and
                            // gives A..H. Head-to-tail: a pending E..H joined with A..E drops the
                            // pending E and prepends, which also gives A..H.
                            if (mainpoints.get(mainpoints.size() - 1).equals(list.get(0))) {
                                list.remove(0);
                                mainpoints.addAll(list);
                                needAdd = false;
                            } else if (mainpoints.get(0).equals(list.get(list.size() - 1))) {
                                mainpoints.remove(0);
                                mainpoints.addAll(0, list);
                                needAdd = false;
                            }
                            if (!needAdd) {
                                if (mainpoints.get(0).equals(mainpoints.get(mainpoints.size() - 1))) {
                                    addToList(mainpoints);
                                    arrayliststemp.remove(i);
                                }
                                break;
                            }
                        }
                        if (needAdd) {
                            arrayliststemp.add(list);
                        }
                    } else {
                        arrayliststemp.add(list);
                    }
                }
            }
        }
        for (List<Point> points : arrayliststemp) {
            addToList(points);
        }
    }

    /**
     * Keeps the longest list at index 0. A list at least as long as the current first one goes in
     * front, and a shorter one is appended; with a first list of 50 points, one of 80 goes to
     * index 0 and one of 30 goes to the end. Only index 0 is compared, so the other lists stay in
     * arrival order.
     */
    private void addToList(List<Point> list) {
        if (pointlists.size() > 0) {
            if (pointlists.get(0).size() > list.size())
                pointlists.add(list);
            else
                pointlists.add(0, list);
        } else
            pointlists.add(list);
    }

    /**
     * Supplies the offset and scale that setDeebotPoint uses when it converts the position and
     * area outlines.
     */
    public void setX_YCoordinate(float x, float y, float scale, float startScale) {
        x_ = x;
        y_ = y;
        this.scale = scale;
        this.startScale = startScale;
    }

    /**
     * Uses the same threshold as the rebuild in addPoints: every announced segment, or more than
     * ten.
     */
    public boolean needShow() {
        return pathNum != 0 && (mapOutLine.size() >= pathNum || mapOutLine.size() > 10);
    }

    /**
     * BITMAP_DRAW_ROBIT falls back to mNormal until setDeebotPoint picks an image; types 3 to 7
     * have no case and return null.
     */
    public Bitmap getImage(int type) {
        Bitmap bitmap = null;
        switch (type) {
            case BITMAP_ROBIT:
                bitmap = mNormal;
                break;
            case BITMAP_CHARGING:
                bitmap = chargeSolt;
                break;
            case BITMAP_DRAW_ROBIT:
                if (drawRobitImage == null) {
                    drawRobitImage = mNormal;
                }

                return drawRobitImage;
        }
        return bitmap;
    }

    public int getPathNum() {
        return pathNum;
    }

    /**
     * Calls every listener synchronously, on the caller's thread, in registration order. The list
     * is iterated directly, so a listener that adds or removes listeners during the callback
     * causes a ConcurrentModificationException.
     */
    public void notifyDataChanged() {

        for (OnRefreshListener onRefreshListener : onRefreshListeners
                ) {
            onRefreshListener.onRefreshListener();
        }
    }

    public void notifyRecalculationScale() {
        if (recalculationScaleListener != null) {
            recalculationScaleListener.onRecalculationScale();
        }
    }

    /**
     * Turns the path into a filled Region clipped to the path's bounds, which are cast to int, and
     * tests the integer point against it.
     */
    private boolean isContentPoint(Path path, int x, int y) {
        Region region = new Region();
        RectF rectF = new RectF();
        path.computeBounds(rectF, true);
        region.setPath(path, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));
        return region.contains(x, y);
    }

    /**
     * Builds a polyline from the area outline in converted coordinates: move to the first point,
     * then a line to each following point.
     */
    private Path getPath(List<Point> points) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            Point point = points.get(i);
            if (i == 0) {
                path.moveTo(point.getX(x_, scale / startScale), point.getY(y_, scale / startScale));
            } else {
                path.lineTo(point.getX(x_, scale / startScale), point.getY(y_, scale / startScale));
            }

        }
        return path;
    }

    /**
     * Draws nothing in this class.
     */
    public void drawAnbotHead(Canvas canvas, float scale, float s) {

    }

    private boolean isContentPoint(Path path, Point point) {
        return isContentPoint(path, (int) point.getX(x_, scale / startScale), (int) point.getY(y_, scale / startScale));
    }

    /**
     * True while the virtual-wall tip dialog is open, so further AddResult replies do not stack
     * dialogs; the dialog's button clears it.
     */
    private boolean tipDailogShowFlag;

    public void setDeebotPoint(DeebotPoint position) {
        // A repeat of the current position is only counted. From the second repeat (keepTimes 2)
        // the image returns to mNormal; nothing else changes and listeners are not notified.
        if (this.deebotPoint != null && this.deebotPoint.equals(position)) {
            keepTimes++;
            if (keepTimes > 1 && drawRobitImage != mNormal)
                drawRobitImage = mNormal;
            return;
        }

        // The very first position shows the idle image, and any later move shows the working
        // image.
        if (deebotPoint == null) {
            drawRobitImage = mNormal;
        } else {
            drawRobitImage = mWork;
        }
        keepTimes = 0;
        this.deebotPoint = position;

        retainTrack();
        // Types 1 and 3 record every new position. Type 2 records it only if it lies inside a
        // selected area whose outline has more than three points, and the loop stops at the first
        // match so the point is added once. Positions outside every selected area are not tracked.
        if (cleanType == 1 || cleanType == 3) {
            mCleanTrack.addDeebotPoint(deebotPoint);
        } else if (cleanType == 2 && !saPoint.isEmpty()) {
            for (Integer mid : saPoint.keySet()) {
                AreaPoint areaPoint = saPoint.get(mid);
                if (areaPoint.isSelect()) {
                    if (areaPoint.getPoints().size() > 3) {
                        int x = (int) deebotPoint.getX(x_, scale / startScale);
                        int y = (int) deebotPoint.getY(y_, scale / startScale);
                        if (isContentPoint(getPath(areaPoint.getPoints()), x, y)) {
                            mCleanTrack.addDeebotPoint(deebotPoint);
                            break;
                        }
                    }
                }
            }
        }

        // The first position is drawn at once. Later ones animate from the spot currently drawn,
        // which may itself be partway through a move, so a new target arriving mid-move continues
        // from there.
        if (drawPoint == null) {
            drawPoint = deebotPoint;
        } else {
            startPoint = new DeebotPoint(drawPoint);
            mAnimX = deebotPoint.getX() - drawPoint.getX();
            mAnimY = deebotPoint.getY() - drawPoint.getY();
            mAnimAngle = deebotPoint.getAngle() - drawPoint.getAngle();

            // Takes the short way round: from 350 to 10 the raw change is -340, which becomes 20.
            if (mAnimAngle < -180) {
                mAnimAngle += 360;
            } else if (mAnimAngle > 180) {
                mAnimAngle -= 360;
            }

            mSetPointTime = System.currentTimeMillis();
        }

        notifyDataChanged();

    }

    /**
     * Does nothing here. It is protected and runs just before each new position is added to the
     * track, so a subclass override acts at that moment.
     */
    protected void retainTrack() {

    }


    /**
     * Stops only the polling chain; autoReport and the listeners are handled by close.
     */
    public  void onDestroy() {
        if (handler != null) {
            handler.removeCallbacks(checkData);
        }
    }

    /**
     * Cancels the battery timer, tells the device to stop auto reporting and drops all refresh
     * listeners, so later updates reach no view. The device message is sent only when a handler
     * exists.
     */
    public void close() {
        if (handler != null) {
            handler.removeCallbacks(autoReport);
            sendMessage("<ctl td=\"Map\" type=\"SetAutoReport\" on=\"%s\" last=\"%s\"/>", "0", "0");
        }
        onRefreshListeners.clear();
    }

    /**
     * Passes the format and arguments to the sender; with no sender set, the message is dropped.
     */
    public void sendMessage(String format, Object... args) {
        if (mOnMessageSendImp != null) {
            mOnMessageSendImp.sendMessage(format, args);
        }
    }

    /**
     * Does not run initData, so a sender set this way comes with no handler and no polling.
     */
    public void setmOnMessageSendImp(OnMessageSendImp mOnMessageSendImp) {
        this.mOnMessageSendImp = mOnMessageSendImp;
    }

    /**
     * Requests the battery state every 85 seconds and lets the listener act on each tick. Removing
     * pending copies before reposting keeps a single timer.
     */
    private Runnable autoReport = new Runnable() {

        @Override
        public void run() {
            sendMessage("<ctl td=\"GetBatteryInfo\"/>");
            if (mOnPostDelayedListener!=null){
                mOnPostDelayedListener.onPostDelayedListener();
            }
            handler.removeCallbacks(autoReport);
            handler.postDelayed(autoReport, 85 * 1000);
        }
    };
    /**
     * Joined outline shapes, longest first, rebuilt by initPointsList.
     */
    public List<List<Point>> pointlists;


    // 处理设备回传的地图相关消息
    public boolean onReceive(ResponseXmlData data) {
        if (!data.isMatching("td", "Pos")) {
            LogUtil.e("robin", "onReceive: basemapdata" + XmlUtil.Xml2String(data.document));
        }
        // Returns true only for a Map reply of type Point, for Map2, for Pos, and for Map3 when
        // mapInfoType is 0; every other reply returns false, whether it was handled or not.
        if (data.isMatching("td", "MapInfo")) {
            List<ResponseXmlData> mList = data.getElementList("m");
            // Only the first element of type lm is used. setPathNum clears outline, area, wifi and
            // wall data and restarts polling, so a repeated MapInfo discards what was loaded. A
            // path count of 0 stores NOMAP "1" and requests nothing more; otherwise the charge
            // point, the whole outline and the area set are requested.
            if (mList != null && mList.size() > 0) {
                for (ResponseXmlData responseXmlData : mList) {
                    if ("lm".equals(responseXmlData.getAttrString("tp"))) {
                        int path = responseXmlData.getAttrInt("p");
                        setPathNum(path);
                        if (path == 0) {
                            GlobalApplication.instance().setPreference(
                                    "NOMAP", "1");
                            break;
                        }
                        GlobalApplication.instance().setPreference("NOMAP", "0");
                        String mid = responseXmlData.getAttrString("mid");
                        if (TextUtils.isEmpty(mapMid) || !mapMid.equals(mid)) {
                            mapMid = mid;
                        }
                        sendMessage("<ctl td=\"GetMapAvai\" type=\"%s\"/>", "Point");

                        if (!TextUtils.isEmpty(mid)) {
                            sendMessage("<ctl id=\"%s\" td=\"PullMap\" mid=\"%s\"/>",
                                    UnibotApi.getRequestId(), mid);
                            sendMessage("<ctl td='GetMapSet' id='%s' tp='%s'/>", UnibotApi.getRequestId(), "sa");
                        }
                        break;
                    }
                }
            }
        } else if (data.isMatching("td", "Map")) {
            if (data.isMatching("type", "Point")) {
                List<ResponseXmlData> responseXmlDatas = data.getElementList("Point");
                if (responseXmlDatas != null && responseXmlDatas.size() > 0) {
                    // A reply without a ContinualSweep element clears the continual-sweep point.
                    addContinualSweepPoint(null);
                    for (int pointsCount = 0; pointsCount < responseXmlDatas.size(); pointsCount++) {

                        ResponseXmlData point = responseXmlDatas.get(pointsCount);
                        if (point.isMatching("type", "ChargeSlot")) {
                            String pointString = point.getContentValue();
                            // The content loses its first and last characters before parsing. A
                            // ChargeSlot and a ContinualSweep element in one reply are both
                            // applied.
                            addChargePoint(Point.createByXy(pointString.substring(1, pointString.length() - 1), mapInfoType));

                        }
                        if (point.isMatching("type", "ContinualSweep")) {
                            String pointString = point.getContentValue();
                            addContinualSweepPoint(Point.createByXy(pointString.substring(1, pointString.length() - 1), mapInfoType));
                        }

                    }
                }
                return true;
            } else if (data.isMatching("type", "VWall")) {
                // A reply carries either one wall in its own content and vid or one wall per m
                // child, and walls with empty text are skipped. The flag is set even for an empty
                // reply, which stops the poll from asking again.
                NodeList nodeList = data.getElement().getElementsByTagName("m");
                vWallDataHasBack = true;
                if (nodeList == null || nodeList.getLength() == 0) {
                    if (!TextUtils.isEmpty(data.getContentValue()))
                        addVirtualWall(data.getAttrInt("vid"), data.getContentValue());
                } else {
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        Element element = (Element) nodeList.item(i);
                        if (!TextUtils.isEmpty(element.getTextContent())) {
                            addVirtualWall(Integer.valueOf(element.getAttribute("vid")), element.getTextContent());
                        }
                    }
                }
            } else if (data.isMatching("type", "MVWallResult")) {
                ResponseXmlData mVWallResult = data.getElementData("MVWallResult");
                // Only ok results act; any other result leaves the waiting dialog open and the
                // pending wall in the queue.
                if (mVWallResult.isMatching("action", "DelResult")) {
                    if (mVWallResult.isMatching("result", "ok")) {
                        AnimationDialog.getInstance().cancle(context);
                        delVirtualWall(Integer.valueOf(mVWallResult.getAttrInt("vid")));
                    }
                } else if (mVWallResult.isMatching("action", "AddResult")) {
                    if (mVWallResult.isMatching("result", "ok")) {
                        AnimationDialog.getInstance().cancle(context);
                        updateVirtualWall(mVWallResult.getAttrInt("vid"));
                        // The tip appears only while cleaning type 1, 2 or 3 is set and the
                        // context is a BaseActivity.
                        if ((cleanType == 1 || cleanType == 2 || cleanType == 3) && context instanceof BaseActivity && !tipDailogShowFlag) {
                            tipDailogShowFlag = true;
                            BaseActivity baseActivity = (BaseActivity) context;
                            baseActivity.showDialogTip(context.getString(R.string.nuNiQiang_clean), context.getString(R.string.I_KONW), null, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    tipDailogShowFlag = false;
                                }
                            }, null);
                        }
                    }
                }
            }
        } else if (data.isMatching("td", "Map2")) {
            // Each Map2 reply carries one outline segment, stored under the seq key that checkData
            // uses to find missing segments.
            List<Point> points = Point.createByPoints(data.getAttrString("m"), mapInfoType);
            addPoints(data.getAttrString("seq"), points);
            return true;
        } else if (data.isMatching("td", "Map3")) {
            // Area polygons set map3Received and go to addSaPoints; wifi polygons go to
            // addWifiPoints. Both return false.
            if (mapInfoType == 0) {
                return true;
            }
            List<Point> points = Point.createByPoints(data.getAttrString("m"), mapInfoType);
            if (data.isMatching("tp", "sa")) {
                map3Received = true;
                addSaPoints(data.getAttrInt("mid"), points);
            } else if (data.isMatching("tp", "wf")) {
                addWifiPoints(data.getAttrInt("mid"), points);
            }
        } else if (data.isMatching("td", "MapSet")) {
            // Marks the area set as received, then registers each area and immediately pulls its
            // polygon.
            mapsetDataHasBack = true;
            if (data.isMatching("tp", "sa")) {
                saList = data.getElementList("m");
                if (saList != null) {
                    ResponseXmlData map;
                    for (int i = 0; i < saList.size(); i++) {
                        map = saList.get(i);
                        int cleaned = map.getAttrInt("cleaned");
                        int mapid = map.getAttrInt("id");
                        String name = map.getAttrString("n");
                        String msid = map.getAttrString("msid");
                        // An unnamed area is named by a letter derived from its id: id 0 gives
                        // "A", id 2 gives "C".
                        if (TextUtils.isEmpty(name)) {
                            name = "" + (char) ('A' + mapid);
                        }
                        if (mapInfoType == 2) {
                            cleaned = 0;
                        }
                        addCleanArea(mapid, name, cleaned, msid);
                        // checkData repeats this request for any area whose points are still
                        // empty.
                        sendMessage("<ctl td='PullMap3' id='%s' tp='%s' msid='%s' mid='%s'/>", UnibotApi.getRequestId(), "sa", msid, map.getAttrString("id"));
                    }
                }
            }

        } else if (data.isMatching("td", "Pos")) {
            if (mapInfoType == 0) {
                return true;
            }
            // Only pos elements of type pv move the robot; other Pos replies return true and
            // change nothing.
            ResponseXmlData pos = data.getElementData("pos");
            if (pos != null && pos.isMatching("type", "pv")) {
                Point point = Point.createByXy(pos.getAttrString("pos"), mapInfoType);
                if (point != null) {
                    setDeebotPoint(new DeebotPoint(point, pos.getAttrInt("angle")));
                }
            }

            return true;
        } else if (data.isMatching("td", "BatteryInfo")) {
            // 电池信息
            batteryInfo = data.getChildAttrString("battery", "power");

        } else if (data.isMatching("td", "version")) {
            // 版本
            if ("FW".equals(data.getChildAttrString("ver", "name"))) {
                // The firmware version is kept only from a ver element named FW.
                deviceVersion = data.getElementData("ver").getContentValue();
            }

        } else if (data.isMatching("id", GlobalVariables.quyu_updata_name)) {
            // 修改区域名称
            GlobalVariables.is_quyu_updata_name = false;
            // On success the area set is fetched again, so the new name reaches saPoint through
            // addCleanArea.
            if ("ok".equals(data.getAttrString("ret"))) {
                Toast.makeText(context, context.getString(R.string.map_quYu_update_name_ok),
                        Toast.LENGTH_LONG).show();
                sendMessage("<ctl td='GetMapSet' id='%s' tp='%s'/>", UnibotApi.getRequestId(), "sa");
            } else {
                Toast.makeText(context, context.getString(R.string.map_quYu_update_name_no),
                        Toast.LENGTH_LONG).show();
            }

        } else if (data.isMatching("td", "BlockTimeState")) {
            blockTimeHasBack = true;

        }
        return false;
    }

    /**
     * Set when any area polygon arrives. Neither resetMapData nor setPathNum clears it.
     */
    public boolean map3Received;

    /**
     * Clears map content like setPathNum but also drops the spot strings, charge point and
     * continual-sweep point. It leaves the poll alone, does not notify listeners, and keeps
     * mCleanTrack and pointlists.
     */
    public void resetMapData() {
        pathNum = 0;
        if (mapOutLine != null && !mapOutLine.isEmpty())
            mapOutLine.clear();
        if (saPoint != null && !saPoint.isEmpty())
            saPoint.clear();
        if (wfPoints != null && !wfPoints.isEmpty())
            wfPoints.clear();
        if (vWallAdd != null)
            vWallAdd.clear();
        if (vWallSet != null)
            vWallSet.clear();
        spotPointString = spotPointTempString = null;
        contiualSweepPoint=null;
        chargePoint=null;
    }

    /**
     * Clears outline, area, wifi and wall data but keeps the charge point, then stores the count.
     * When a handler exists, any pending pass is cancelled, and a new poll starts only for a
     * positive count with mapInfoType other than 2.
     */
    public void setPathNum(int pathNum) {
        LogUtil.e("BaseMapData", "run setPathNum()");
        if (mapOutLine != null && !mapOutLine.isEmpty())
            mapOutLine.clear();
        if (saPoint != null && !saPoint.isEmpty())
            saPoint.clear();
        if (wfPoints != null && !wfPoints.isEmpty())
            wfPoints.clear();
        if (vWallAdd != null)
            vWallAdd.clear();
        if (vWallSet != null)
            vWallSet.clear();
        this.pathNum = pathNum;
        if (handler != null) {
            handler.removeCallbacks(checkData);
            if (pathNum > 0 && mapInfoType != 2)
                handler.post(checkData);
        }

    }

    public void clearTrack() {
        if (mCleanTrack != null)
            mCleanTrack.clear();
        notifyDataChanged();
    }

    public CleanTrack getmCleanTrack() {
        return mCleanTrack;
    }


    /**
     * Updates the cleaned state and msid and creates an unnamed area for a new id; an existing
     * name and map id stay as they were.
     */
    public void addCleanArea(Integer id, int cleaned, String msid) {
        AreaPoint areaPoint = saPoint.get(id);
        if (areaPoint == null) {
            areaPoint = new AreaPoint();
            saPoint.put(id, areaPoint);
        }
        areaPoint.setCleaned(cleaned).setMsid(msid);
        notifyDataChanged();
    }


    /**
     * Also sets name and map id, reusing an existing entry so that a polygon already attached by
     * addSaPoints is kept.
     */
    public void addCleanArea(Integer id, String name, int cleaned, String msid) {
        AreaPoint areaPoint = saPoint.get(id);
        if (areaPoint == null) {
            areaPoint = new AreaPoint();
            areaPoint.setName(name);
            areaPoint.setMapId(id);
        } else {
            areaPoint.setName(name);
            areaPoint.setMapId(id);
        }
        saPoint.put(id, areaPoint);
        areaPoint.setCleaned(cleaned).setMsid(msid);
        notifyDataChanged();
    }


    /**
     * Attaches a polygon and creates a placeholder area when Map3 arrives before MapSet. Empty
     * polygons are ignored, so an area keeps its previous outline.
     */
    public void addSaPoints(Integer aInteger, List<Point> points) {
        if (points == null || points.size() == 0)
            return;
        AreaPoint areaPoint = saPoint.get(aInteger);
        if (areaPoint == null) {
            areaPoint = new AreaPoint();
            saPoint.put(aInteger, areaPoint);
        }
        areaPoint.setMiddlePoint(getMidPoint(points)).setPoints(points);
        notifyDataChanged();
    }

    /**
     * Centre of the bounding box, not the centroid: points (0,0), (10,4) and (6,9) give ((0+10)/2,
     * (0+9)/2) = (5,4) with integer division.
     */
    private Point getMidPoint(List<Point> points) {
        int minX = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        int minY = Integer.MAX_VALUE;
        for (Point point : points) {
            minX = Math.min(minX, point.getX());
            minY = Math.min(minY, point.getY());
            maxX = Math.max(maxX, point.getX());
            maxY = Math.max(maxY, point.getY());
        }
        return new Point((minX + maxX) / 2, (minY + maxY) / 2);
    }

    public void addOnRefreshListener(OnRefreshListener onRefreshListener) {
        onRefreshListeners.add(onRefreshListener);
    }

    public void removeOnRefreshListener(OnRefreshListener onRefreshListener) {
        onRefreshListeners.remove(onRefreshListener);
    }

    /**
     * Only one listener is held; each call replaces the previous one.
     */
    public void setOnPostDelayedListener(OnPostDelayedListener onPostDelayedListener) {
        mOnPostDelayedListener = onPostDelayedListener;
    }

    /**
     * Also holds a single listener, replaced on each call, unlike refresh listeners, which
     * accumulate.
     */
    public void addRecalculationScaleListener(RecalculationScaleListener onRecalculationScaleListener) {
        recalculationScaleListener = onRecalculationScaleListener;
    }
}
