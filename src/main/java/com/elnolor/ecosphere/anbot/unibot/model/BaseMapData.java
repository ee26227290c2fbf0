/*
 * Keeps the map state of a cleaning robot for display: outline segments, charging point, robot
 * position, cleaning areas, wifi areas and the cleaning track. Requests go out as XML control
 * strings through an OnMessageSendImp, taken from the Context or from the setter. onReceive parses
 * each reply and passes it to addPoints, setDeebotPoint, addSaPoints, addWifiPoints and similar
 * methods, which then call notifyDataChanged on the registered listeners. A Handler created in
 * initData repeats the auto-report request every 85 seconds and polls for missing outline segments
 * every 6 seconds. New robot positions are animated from the last drawn position over two seconds;
 * close stops both timers.
 */
package com.elnolor.ecosphere.anbot.unibot.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Handler;
import android.text.TextUtils;

import com.elnolor.ecosphere.anbot.model.AreaPoint;
import com.elnolor.ecosphere.anbot.model.CleanTrack;
import com.elnolor.ecosphere.anbot.model.DeebotPoint;
import com.elnolor.ecosphere.anbot.model.Point;
import com.elnolor.ecosphere.anbot.model.ResponseXmlData;
import com.elnolor.ecosphere.anbot.model.VirtualWall;
import com.elnolor.ecosphere.anbot.model.WifiArea;
import com.elnolor.ecosphere.anbot.unibot.api.UnibotApi;
import com.elnolor.ecosphere.intl.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BaseMapData {
    /**
     * Keys for getMapData; 4, 5 and 6 have no case there and return null.
     */
    public final static int TYPE_ROBIT_POSITION = 0;
    public final static int TYPE_CHARGING_STAND = 1;
    public final static int TYPE_MAP_OUTLINE = 2; // 地图边框
    public final static int TYPE_MAP_OUTLINE_ALL = 3; // 地图边框
    public final static int TYPE_MAP_WORK_LINES = 4; // 地图路线
    public final static int TYPE_MAP_WORK_POINTS = 5; // 地图点
    public final static int TYPE_MAP_WORK_SPOT_POINT = 6; // 地图点
    public final static int TYPE_MAP_WIFI = 7; // wifi信号区域
    public final static int TYPE_MAP_SAPOINT = 8; // 扫出来的区域
    public final static int TYPE_MAP_DEEBOTPOINT = 9;
    /**
     * Keys for getImage; only 0, 1 and 2 return a bitmap, every other key returns null.
     */
    public final static int BITMAP_ROBIT = 0;
    public final static int BITMAP_CHARGING = 1;
    public final static int BITMAP_DRAW_ROBIT = 2; // 记录地图时机器人显示
    public final static int BITMAP_DRAW_WORKNODE_BG = 3; // 地图节点图标
    public final static int BITMAP_DRAW_WORKNODE_DELETE = 4; // 地图删除节点按钮
    public final static int BITMAP_DRAW_WORKNODE_CONFIM = 5; // 地图确认节点按钮
    public final static int BITMAP_DRAW_WORKNODE_CENTER = 6; // 地图节点图标
    public final static int BITMAP_DRAW_WORKNODE_STATUS = 7;// 地图节点类型：闭合或者连续线
    /**
     * View offset and scale set by setX_YCoordinate; the ratio scale / startScale maps device
     * points into the coordinates used for the area containment test, and is 0 until that setter
     * runs because scale starts at 0.
     */
    protected float x_;
    protected float y_;
    protected float scale = 0;
    protected float startScale = 1;
    protected Bitmap mNormal;
    protected Bitmap mWork;
    /**
     * Outline segment count from the p attribute of MapInfo; addPoints, needShow and checkData
     * compare the number of received segments against it.
     */
    protected int pathNum = 0;
    //机器人位置的停留时间
    private int keepTimes = 0;
    /**
     * 机器底盘版本号
     */
    public String deviceVersion = "";
    protected List fixedList;//点充位置点
    //点充位置点
    private Point FixedPoint;
    //掉帧跳动解决
    private DeebotPoint startPoint;
    /**
     * Position currently drawn; while no animation is pending it is the same object as
     * deebotPoint, and startPoint holds a copy taken when the latest animation began.
     */
    private DeebotPoint drawPoint;
    /**
     * Start time of the current animation; mAnimX, mAnimY and mAnimAngle hold the total change to
     * cover in 2000 ms.
     */
    private long mSetPointTime;
    private int mAnimX;
    private int mAnimY;
    private int mAnimAngle;
    // 定位点
    private DeebotPoint deebotPoint;
    // 充电点
    private Point chargePoint;
    //墙
    protected List<VirtualWall> vWallAdd;
    /**
     * Wall data is emptied by setPathNum whenever a new map count arrives.
     */
    protected Map<Integer, VirtualWall> vWallSet;
    /**
     * key=map_seq
     */
    Map<String, List<Point>> pointMap;
    /**
     * 按区域存wifi
     * value==WifiArea{id=0, quality=3, points=[...]}
     */
    protected Map<Integer, WifiArea> wfPoints;
    //fixed线数据
    protected List<Point> fixedAdd = new ArrayList<>();
    //地图信息
    protected Map<String, List<Point>> mapOutLine = new HashMap<>();
    /**
     * Cleaning areas keyed by area id; entries are created on demand by setCleanType, addCleanArea
     * and addSaPoints, so an entry may exist with no points yet.
     */
    protected Map<Integer, AreaPoint> saPoint = new HashMap<>();
    /**
     * Map id from MapInfo; checkData requests no outline until it is set.
     */
    private String mapMid;
    /**
     * Outline polylines built by initPointsList; addToList keeps the longest at index 0, which is
     * what TYPE_MAP_OUTLINE returns.
     */
    private List<List<Point>> pointlists;
    private Handler handler;
    /**
     * Each run asks for battery info, turns auto-report on again with last 90, notifies the delay
     * listener and schedules itself 85 s later; removing first leaves at most one pending copy.
     */
    private Runnable autoReport = new Runnable() {
        @Override
        public void run() {
            sendMessage("<ctl td=\"GetBatteryInfo\"/>");
            sendMessage("<ctl td=\"Map\" type=\"SetAutoReport\" on=\"%s\" last=\"%s\"/>", "1", "90");
            if (mOnPostDelayedListener != null) {
                mOnPostDelayedListener.onPostDelayedListener();
            }
            handler.removeCallbacks(autoReport);
            handler.postDelayed(autoReport, 85000);
        }
    };
    protected boolean needCheck = false;
    /**
     * Repeats every 6 s only while the last checkData pass had to request an outline segment
     * again.
     */
    private Runnable checkData = new Runnable() {
        @Override
        public void run() {
            // Reset before the pass so that only this pass decides whether to reschedule.
            needCheck = false;
            checkData();
            if (needCheck) {
                handler.postDelayed(checkData, 6000);
            }
        }
    };
    /**
     * When null, sendMessage drops every request without error.
     */
    private OnMessageSendImp mOnMessageSendImp;
    /**
     * Robot icon for drawing: mNormal on the first position or after repeated identical positions,
     * mWork after a move.
     */
    private Bitmap drawRobitImage;
    private String batteryInfo;
    private List<OnRefreshListener> onRefreshListeners = new ArrayList<>();
    private Bitmap chargeSolt;
    private int cleanType;
    /**
     * Positions recorded while cleaning; setDeebotPoint decides which positions are added,
     * according to cleanType.
     */
    private CleanTrack mCleanTrack = new CleanTrack();
    private OnPostDelayedListener mOnPostDelayedListener;

    /**
     * 扫地机类型
     * <p>
     * 1,  全部区域清扫
     * 2，选择区域清扫
     * 3，指河点清扫
     *
     * @param cleanType
     */
    public void setCleanType(int cleanType) {
        setCleanType(cleanType, null);
    }

    public int getCleanType() {
        return cleanType;
    }

    /**
     * type=3,v="[0.12,-0.321]"
     *
     * @param type
     * @param v    sa_type=2 sarr=12,2,32,1
     */
    public void setCleanType(int type, String v) {
        // Every branch resets the cleaned and selected flags of all known areas. Types 1 and 2
        // also drop the fixed point, and type 3 sets it from v. Any other type value is stored
        // without touching areas. The method always notifies listeners at the end.
        if (type == 1) {
            if (!saPoint.isEmpty()) {
                Integer id;
                AreaPoint areaPoint;
                Iterator iterator = saPoint.keySet().iterator();
                while (iterator.hasNext()) {
                    id = (Integer) iterator.next();
                    areaPoint = saPoint.get(id);
                    areaPoint.setCleaned(0);
                    areaPoint.setSelect(false);
                }
            }
            clearFixedPoint();
        } else if (type == 2) {
            if (!TextUtils.isEmpty(v)) {
                List<Integer> idList = new ArrayList<>();
                // Without a comma the whole string is one id; pieces that fail to parse are
                // skipped after the stack trace prints, so "12,x,3" selects 12 and 3.
                if (v.contains(",")) {
                    for (String s : v.split(",")) {
                        try {
                            idList.add(Integer.parseInt(s));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        idList.add(Integer.parseInt(v));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (saPoint != null) {
                    Integer id;
                    AreaPoint areaPoint;
                    Iterator iterator = saPoint.keySet().iterator();
                    while (iterator.hasNext()) {
                        id = (Integer) iterator.next();
                        areaPoint = saPoint.get(id);
                        areaPoint.setCleaned(0);
                        areaPoint.setSelect(false);
                    }
                    // Applied after the reset so only the listed ids end up selected; an unknown
                    // id gets a new empty AreaPoint, e.g. v "12,2" with no area 12 creates one.
                    Iterator<Integer> iterator1 = idList.iterator();
                    while (iterator1.hasNext()) {
                        id = iterator1.next();
                        areaPoint = saPoint.get(id);
                        if (areaPoint == null) {
                            areaPoint = new AreaPoint();
                            saPoint.put(id, areaPoint);
                        }
                        areaPoint.setSelect(true);
                        areaPoint.setCleaned(0);
                    }
                }
            }
            clearFixedPoint();
        } else if (type == 3) {
            if (!TextUtils.isEmpty(v)) {
                // The first and last characters are stripped, so "[0.12,-0.321]" becomes
                // "0.12,-0.321" before parsing; addFixedPoint replaces any earlier fixed point.
                addFixedPoint(Point.createByXy(v.substring(1, v.length() - 1)));
            }
            if (saPoint != null) {
                Integer id;
                AreaPoint areaPoint;
                Iterator iterator = saPoint.keySet().iterator();
                while (iterator.hasNext()) {
                    id = (Integer) iterator.next();
                    areaPoint = saPoint.get(id);
                    areaPoint.setCleaned(0);
                    areaPoint.setSelect(false);
                }
            }
        }
        cleanType = type;
        notifyDataChanged();
    }

    /**
     * The bitmaps always load, but the sender and initData are only set up when the context
     * implements OnMessageSendImp; otherwise there is no Handler and neither timer runs until
     * initData is called.
     */
    public BaseMapData(Context context) {
        mNormal = BitmapFactory.decodeResource(context.getResources(), R.drawable.zhujichangtai);
        mWork = BitmapFactory.decodeResource(context.getResources(), R.drawable.zhujigongzuoshi);
        chargeSolt = BitmapFactory.decodeResource(context.getResources(), R.drawable.charge_location);
        if (context instanceof OnMessageSendImp) {
            mOnMessageSendImp = (OnMessageSendImp) context;
            initData();
        }
    }

    /**
     * Sends the startup requests first, then creates the Handler on the calling thread's Looper
     * and schedules the first auto-report 85 s later.
     */
    public void initData() {
        sendMessage("<ctl id=\"%s\" td=\"GetMapInfo\"/>", UnibotApi.getRequestId());
        sendMessage("<ctl td=\"GetWorkState\"/>");
        sendMessage("<ctl td=\"GetBatteryInfo\"/>");
        sendMessage(UnibotApi.getSyncTimeApi());
        sendMessage("<ctl td=\"Map\" type=\"SetAutoReport\" on=\"%s\" last=\"%s\"/>", "1", "90");
        handler = new Handler();
        handler.postDelayed(autoReport, 85000);
    }

    /**
     * Requests each seq from "0" to pathNum-1 that has no segment yet, e.g. pathNum 3 with keys
     * "0" and "2" requests seq "1". With no segments at all it pulls the whole map. A missing
     * charge point is requested again but does not set needCheck, so on its own it does not keep
     * the polling alive.
     */
    protected void checkData() {
        if (!TextUtils.isEmpty(mapMid)) {
            if (mapOutLine != null && !mapOutLine.isEmpty()) {
                for (int i = 0; i < pathNum; i++) {
                    if (mapOutLine.get("" + i) == null) {
                        sendMessage("<ctl id=\"%s\" td=\"PullMap\" mid=\"%s\" seq=\"%s\"/>", UnibotApi.getRequestId(), mapMid, "" + i);
                        needCheck = true;
                    }
                }
            } else {
                sendMessage("<ctl id=\"%s\" td=\"PullMap\" mid=\"%s\"/>", UnibotApi.getRequestId(), mapMid);
                needCheck = true;
            }
        }
        if (chargePoint == null) {
            sendMessage("<ctl td=\"GetMapAvai\" type=\"%s\"/>", "Point");
        }
    }

    /**
     * The cast is unchecked, so callers must expect the matching type: a List of Point for
     * TYPE_MAP_OUTLINE (or null before the outline is built), a List of lists for
     * TYPE_MAP_OUTLINE_ALL, and the live maps for wifi and areas.
     */
    @SuppressWarnings("unchecked")
    public <T> T getMapData(int type) {
        switch (type) {
            case TYPE_MAP_OUTLINE:
                if (pointlists != null && pointlists.size() > 0) {
                    return (T) pointlists.get(0);
                }
                break;
            case TYPE_CHARGING_STAND:
                return (T) chargePoint;
            case TYPE_ROBIT_POSITION:
                return (T) getCurrentDeebot();

            case TYPE_MAP_WIFI:
                return (T) wfPoints;
            case TYPE_MAP_OUTLINE_ALL:
                return (T) pointlists;
            case TYPE_MAP_SAPOINT:
                return (T) saPoint;
            case TYPE_MAP_DEEBOTPOINT:
                return (T) deebotPoint;
        }
        return null;
    }

    /**
     * Moves drawPoint linearly by elapsed time, e.g. startPoint x 100, mAnimX 40 and 500 ms
     * elapsed gives 100 + 40*500/2000 = 110. From 2000 ms on it snaps to deebotPoint, which ends
     * the animation.
     */
    private Point getCurrentDeebot() {
        if (drawPoint == null) {
            return null;
        }
        if (startPoint != null) {
            // A reference comparison: the animation is pending while drawPoint is not the very
            // object stored in deebotPoint.
            if (drawPoint != deebotPoint) {
                int x = startPoint.getX();
                int y = startPoint.getY();
                int a = startPoint.getAngle();
                long delta = System.currentTimeMillis() - mSetPointTime;
                if (delta >= 2000) {
                    drawPoint = deebotPoint;
                } else {
                    drawPoint.setX(x + (int) (mAnimX * delta / 2000));
                    drawPoint.setY(y + (int) (mAnimY * delta / 2000));
                    drawPoint.setAngle(a + (int) (mAnimAngle * delta / 2000));
                }
            }
        }
        return drawPoint;
    }

    /**
     * True while a position animation is in progress, so the caller keeps redrawing until
     * getCurrentDeebot snaps to the target.
     */
    public boolean needRefresh() {
        return drawPoint != deebotPoint;
    }

    public String getBatteryInfo() {
        return batteryInfo;
    }

    /**
     * @param seq    地图序列码二进制标识
     * @param points
     */
    @SuppressWarnings("unchecked")
    public void addPoints(String seq, List<Point> points) {
        // An empty seq or empty list is ignored; a repeated seq overwrites its segment. The
        // outline is rebuilt when the count reaches pathNum or is exactly 11, which matches
        // needShow treating more than 10 segments as showable.
        if (TextUtils.isEmpty(seq) || points.size() == 0) {
            return;
        }
        mapOutLine.put(seq, points);
        //是否接收完,
        if (mapOutLine.keySet().size() >= pathNum || mapOutLine.keySet().size() == 11) {
            initPointsList();
            notifyDataChanged();
        }
    }

    /**
     * Closed segments (first point equals last) go straight into pointlists. Open ones are joined
     * to pending chains, newest chain first: A=[p,q] then B=[q,r] gives [p,q,r], and B=[r,p] gives
     * [r,p,q]. A chain that closes moves to pointlists, and open chains are added at the end.
     * Results depend on HashMap key order.
     */
    private void initPointsList() {
        pointlists = new ArrayList<>();
        //连线点的坐标
        List<List<Point>> connectionTemp = new ArrayList<>();
        if (!mapOutLine.isEmpty()) {
            List<Point> temp;
            for (String s : mapOutLine.keySet()) {
                //闭环
                temp = new ArrayList<>(mapOutLine.get(s));
                // Segments of zero or one point cannot form a line and are dropped.
                if (temp.size() <= 1) {
                    continue;
                }
                if (temp.get(0).equals(temp.get(temp.size() - 1))) {
                    addToList(temp);
                    continue;
                }
                if (connectionTemp.size() > 0) {
                    List<Point> l;
                    boolean isAdded = false;
                    for (int i = connectionTemp.size() - 1; i >= 0; i--) {
                        l = connectionTemp.get(i);
                        if (l.get(l.size() - 1).equals(temp.get(0))) {
                            temp.remove(0);
                            l.addAll(temp);
                            isAdded = true;
                        } else if (l.get(0).equals(temp.get(temp.size() - 1))) {
                            l.remove(0);
                            l.addAll(0, temp);
                            isAdded = true;
                        }
                        if (isAdded) {
                            if (l.get(0).equals(l.get(l.size() - 1))) {
                                addToList(l);
                                connectionTemp.remove(i);
                            }
                            break;
                        }
                    }
                    if (!isAdded) {
                        connectionTemp.add(temp);
                    }
                } else {
                    connectionTemp.add(temp);
                }
            }
        }
        for (List<Point> l : connectionTemp) {
            addToList(l);
        }
    }

    /**
     * Index 0 always holds the largest list so far; on a tie the new list goes in front.
     */
    private void addToList(List<Point> l) {
        if (pointlists.size() > 0) {
            if (pointlists.get(0).size() > l.size()) {
                pointlists.add(l);
            } else {
                pointlists.add(0, l);
            }
        } else {
            pointlists.add(l);
        }
    }

    public void drawAnbotHead(Canvas canvas, float prex, float prey) {

    }

    /**
     * Must be called before positions are tested against areas, since getPath and the position
     * test both use these values.
     */
    public void setX_YCoordinate(float x, float y, float scale, float startScale) {
        this.x_ = x;
        this.y_ = y;
        this.scale = scale;
        this.startScale = startScale;
    }

    /**
     * False until MapInfo gives a nonzero count, then true once every segment or more than 10 have
     * arrived.
     */
    public boolean needShow() {
        return pathNum == 0 ? false : (mapOutLine.size() >= pathNum || mapOutLine.size() > 10);
    }

    protected void clearData() {

    }

    public Bitmap getImage(int type) {
        switch (type) {
            case BITMAP_CHARGING:
                return chargeSolt;
            case BITMAP_ROBIT:
                return mNormal;
            case BITMAP_DRAW_ROBIT:
                if (drawRobitImage == null) {
                    drawRobitImage = mNormal;
                }
                return drawRobitImage;
            default:
                return null;
        }
    }

    /**
     * A position equal to the stored one only counts repeats, e.g. three identical reports give
     * keepTimes 1 then 2, and at 2 the icon reverts to mNormal. A new position sets the icon,
     * updates the track and starts the animation.
     */
    public void setDeebotPoint(DeebotPoint deebotPoint) {
        if (this.deebotPoint != null && this.deebotPoint.equals(deebotPoint)) {
            keepTimes++;
            if (keepTimes > 1 && drawRobitImage != mNormal) {
                drawRobitImage = mNormal;
            }
            return;
        }
        if (this.deebotPoint == null) {
            drawRobitImage = mNormal;
        } else {
            drawRobitImage = mWork;
        }
        keepTimes = 0;
        this.deebotPoint = deebotPoint;
        retainTrack();
        // Types 1 and 3 record every new position. Type 2 records a position only when it falls
        // inside a selected area that has more than 3 points.
        if (cleanType == 1 || cleanType == 3) {
            mCleanTrack.addDeebotPoint(new DeebotPoint(deebotPoint));
        } else if (cleanType == 2) {
            if (!saPoint.isEmpty()) {
                Integer i;
                boolean isOver = false;
                Iterator it = saPoint.keySet().iterator();
                AreaPoint area;
                // Stops at the first matching area, so a position is added to the track at most
                // once.
                while (!isOver && it.hasNext()) {
                    i = (Integer) it.next();
                    area = saPoint.get(i);
                    if (area.isSelect() && area.getPoints().size() > 3) {
                        int x = (int) deebotPoint.getX(x_, scale / startScale);
                        int y = (int) deebotPoint.getY(y_, scale / startScale);
                        if (isContentPoint(getPath(area.getPoints()), x, y)) {
                            isOver = true;
                            mCleanTrack.addDeebotPoint(new DeebotPoint(deebotPoint));
                        }
                    }
                }
            }
        }
        // The first position is shown at once without animation.
        if (drawPoint == null) {
            drawPoint = this.deebotPoint;
        } else {
            startPoint = new DeebotPoint(drawPoint);
            mAnimX = this.deebotPoint.getX() - drawPoint.getX();
            mAnimY = this.deebotPoint.getY() - drawPoint.getY();
            mAnimAngle = this.deebotPoint.getAngle() - drawPoint.getAngle();
            // Wraps the turn into -180..180 so the icon rotates the short way, e.g. from 350 to 10
            // the raw -340 becomes +20.
            if (mAnimAngle < -180) {
                mAnimAngle = mAnimAngle + 360;
            } else if (mAnimAngle > 180) {
                mAnimAngle = mAnimAngle - 360;
            }
            mSetPointTime = System.currentTimeMillis();
        }
    }

    /**
     * Hook called on each new position before the track is updated; it does nothing here.
     */
    protected void retainTrack() {

    }

    /**
     * Keeps at most one point, replacing any earlier one; a null point leaves the current one in
     * place. It does not notify listeners itself.
     */
    public void addFixedPoint(Point point) {
        if (point != null) {
            if (fixedAdd.size() != 0) {
                fixedAdd.clear();
            }
            fixedAdd.add(point);
        }
    }

    /**
     * Listeners are notified even when there was nothing to clear.
     */
    public void clearFixedPoint() {
        if (fixedAdd != null) {
            if (fixedAdd.size() > 0) {
                fixedAdd.clear();
            }
        }
        notifyDataChanged();
    }

    /**
     * Replaces any existing area with the same id in wfPoints, which is created when a MapSet wf
     * reply arrives.
     */
    public void addWifiArea(Integer id, WifiArea wifiArea) {
        wfPoints.put(id, wifiArea);
    }

    public boolean isWifiAreaEmpty() {
        return wfPoints == null || wfPoints.isEmpty();
    }

    /**
     * @param id     wifi区域编号
     * @param points
     */
    @SuppressWarnings("unchecked")
    public void addWifiPoints(Integer id, List<Point> points) {
        // Points for an id with no known area are dropped, but listeners are still notified.
        if (points == null || points.size() == 0) {
            return;
        }
        WifiArea area = wfPoints.get(id);
        if (area != null) {
            area.setPoints(points);
        }
        notifyDataChanged();
    }

    /**
     * Dispatches on the td, type and tp attributes. It returns true only for Map2, Point and Pos
     * replies; every other reply returns false.
     */
    public boolean onReceive(ResponseXmlData data) {
        data.isMatching("td", "Pos");
        if (data.isMatching("td", "MapInfo")) {
            int p = data.getAttrInt("p");//地图按照索引返回
            // setPathNum runs before the PullMap request, so old map data is cleared and polling
            // starts before new segments arrive.
            if (p != 0) {
                sendMessage("<ctl td=\"GetMapAvai\" type=\"%s\"/>", "Point");
                mapMid = data.getAttrString("mid");
                setPathNum(p);
                if (!TextUtils.isEmpty(mapMid)) {
                    sendMessage("<ctl id=\"%s\" td=\"PullMap\" mid=\"%s\"/>", UnibotApi.getRequestId(), mapMid);
                    sendMessage("<ctl td='GetMapSet' id='%s' tp='%s'/>", UnibotApi.getRequestId(), "sa");
                }
            }
            return false;
        } else if (data.isMatching("td", "Map2")) {
            List<Point> l = Point.createByPoints(data.getAttrString("m"));
            addPoints(data.getAttrString("seq"), l);
            return true;
        } else if (data.isMatching("type", "Point")) {
            ResponseXmlData p = data.getElementData("Point");
            if (p != null && p.isMatching("type", "ChargeSlot")) {
                String respT = p.getContentValue();
                // The content is bracketed like the v of setCleanType, so one character is
                // stripped from each end.
                Point temp = Point.createByXy(respT.substring(1, respT.length() - 1));
                chargePoint = temp;
            }
            return true;
        } else if (data.isMatching("td", "Pos")) {
            ResponseXmlData pos = data.getElementData("pos");
            if (pos != null) {
                // Only pos elements of type pv update the position.
                if (pos.isMatching("type", "pv")) {
                    Point point = Point.createByXy(pos.getAttrString("pos"));
                    if (point != null) {
                        setDeebotPoint(new DeebotPoint(point, pos.getAttrInt("angle")));
                    }
                }
            }
            return true;
        } else if (data.isMatching("td", "BatteryInfo")) {
            batteryInfo = data.getChildAttrString("battery", "power");
        } else if (data.isMatching("td", "MapSet")) {
            // Starts a fresh wifi map, then asks for each area's points with PullMap3; Map3 wf
            // replies fill them in later through addWifiPoints.
            if (data.isMatching("tp", "wf")) {
                wfPoints = new HashMap<>();
                List<ResponseXmlData> maps = data.getElementList("m");
                if (maps != null) {
                    for (ResponseXmlData map : maps) {
                        int id = map.getAttrInt("id");
                        addWifiArea(id, new WifiArea(id, map.getAttrInt("quality")));
                        sendMessage("<ctl td='PullMap3' id='%s' tp='%s' msid='%s' mid='%s'/>", UnibotApi.getRequestId(), "wf", map.getAttrString("msid"), map.getAttrString("id"));
                    }
                }
            }
        } else if (data.isMatching("td", "Map3")) {
            List<Point> l = Point.createByPoints(data.getAttrString("m"));
            // The mid attribute of a Map3 reply is the area id used as the key in saPoint or
            // wfPoints.
            if (data.isMatching("tp", "sa")) {
                addSaPoints(data.getAttrInt("mid"), l);
            } else if (data.isMatching("tp", "wf")) {
                addWifiPoints(data.getAttrInt("mid"), l);
            }
        } else if (data.isMatching("td", "version")) {
            String name = data.getChildAttrString("ver", "name");
            // Only the version entry named FW is kept as deviceVersion.
            if ("FW".equals(name)) {
                deviceVersion = data.getElementData("ver").getContentValue();
            }
        }
        return false;
    }

    /**
     * Without a Handler there are no timers to stop and auto-report is not turned off; listeners
     * are always dropped.
     */
    public void close() {
        if (handler != null) {
            handler.removeCallbacks(autoReport);
            handler.removeCallbacks(checkData);
            sendMessage("<ctl td=\"Map\" type=\"SetAutoReport\" on=\"%s\" last=\"%s\"/>", "0", "0");
        }
        onRefreshListeners.clear();
    }

    /**
     * Format and arguments go to the sender as they are; this class builds no string itself.
     */
    public void sendMessage(String format, Object... values) {
        if (mOnMessageSendImp != null) {
            mOnMessageSendImp.sendMessage(format, values);
        }
    }

    public void setmOnMessageSendImp(OnMessageSendImp mOnMessageSendImp) {
        this.mOnMessageSendImp = mOnMessageSendImp;
    }

    public int getPathNum() {
        return pathNum;
    }

    /**
     * Listeners run synchronously on the calling thread, in the order they were added.
     */
    public void notifyDataChanged() {
        for (OnRefreshListener onRefreshListener : onRefreshListeners) {
            onRefreshListener.onRefreshListener();
        }
    }

    public void clearTrack() {
        System.out.println("====clearTrack===");
        if (mCleanTrack != null) {
            mCleanTrack.clear();
        }
        notifyDataChanged();
    }

    public CleanTrack getmCleanTrack() {
        return mCleanTrack;
    }

    private boolean isContentPoint(Path path, Point point) {
        int x = (int) point.getX(x_, scale / startScale);
        int y = (int) point.getY(y_, scale / startScale);
        return isContentPoint(path, x, y);
    }

    /**
     * Builds an open polyline in view coordinates; Region.setPath fills it as a closed shape for
     * the containment test.
     */
    private Path getPath(List<Point> points) {
        Path path = new Path();
        Point point;
        for (int i = 0; i < points.size(); i++) {
            point = points.get(i);
            if (i == 0) {
                path.moveTo(point.getX(x_, scale / startScale), point.getY(y_, scale / startScale));
            } else {
                path.lineTo(point.getX(x_, scale / startScale), point.getY(y_, scale / startScale));
            }
        }
        return path;
    }

    //是否在封闭空间内,x,y点坐标
    private boolean isContentPoint(Path path, int x, int y) {
        // Region.setPath needs a clip region, which is taken from the path bounds cut down to
        // whole numbers; x and y must be in the same view coordinates.
        Region r1 = new Region();
        RectF rectF = new RectF();
        path.computeBounds(rectF, true);
        r1.setPath(path, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));
        return r1.contains(x, y);
    }

    /**
     * Creates the area if it is unknown, so a cleaned state can arrive before the area's outline
     * does.
     */
    public void addCleanArea(Integer id, int cleaned, String msid) {
        AreaPoint area = saPoint.get(id);
        if (area == null) {
            area = new AreaPoint();
            saPoint.put(id, area);
        }
        area.setCleaned(cleaned).setMsid(msid);
        notifyDataChanged();
    }

    /**
     * A new map count throws away the outline segments, areas, wifi areas and walls, but keeps
     * pointlists until the next rebuild. When a Handler exists, polling restarts at once if p is
     * positive.
     */
    public void setPathNum(int p) {
        if (mapOutLine != null && !mapOutLine.isEmpty()) {
            mapOutLine.clear();
        }
        if (saPoint != null && !saPoint.isEmpty()) {
            saPoint.clear();
        }
        if (wfPoints != null && !wfPoints.isEmpty()) {
            wfPoints.clear();
        }
        if (vWallAdd != null) {
            vWallAdd.clear();
        }
        if (vWallSet != null) {
            vWallSet.clear();
        }
        pathNum = p;
        if (handler != null) {
            handler.removeCallbacks(checkData);
            if (p > 0) {
                handler.post(checkData);
            }
        }
    }

    /**
     * Empty or null point lists are ignored; otherwise the area gets its points and the centre of
     * their bounding box.
     */
    public void addSaPoints(Integer id, List<Point> points) {
        if (points == null || points.size() == 0) {
            return;
        }
        AreaPoint area = saPoint.get(id);
        if (area == null) {
            area = new AreaPoint();
            saPoint.put(id, area);
        }
        area.setMiddlePoint(getMidPoint(points)).setPoints(points);
        notifyDataChanged();
    }

    /**
     * Returns the centre of the bounding box using integer division, e.g. points (0,0) and (5,10)
     * give (2,5); callers pass a non-empty list.
     */
    private Point getMidPoint(List<Point> points) {
        int minX = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        int minY = Integer.MAX_VALUE;
        for (Point p : points) {
            minX = Math.min(minX, p.getX());
            minY = Math.min(minY, p.getY());
            maxX = Math.max(maxX, p.getX());
            maxY = Math.max(maxY, p.getY());
        }
        return new Point((minX + maxX) / 2, (minY + maxY) / 2);
    }

    public void addOnRefreshListener(OnRefreshListener onRefreshListener) {
        onRefreshListeners.add(onRefreshListener);
    }

    public void removeOnRefreshListener(OnRefreshListener onRefreshListener) {
        onRefreshListeners.remove(onRefreshListener);
    }

    public interface OnRefreshListener {
        void onRefreshListener();
    }

    public void setOnPostDelayedListener(OnPostDelayedListener onPostDelayedListener) {
        this.mOnPostDelayedListener = onPostDelayedListener;
    }

    /**
     * Called on each auto-report tick, after the two requests are sent.
     */
    public interface OnPostDelayedListener {
        void onPostDelayedListener();
    }
}
