/*
 * Keeps the map state for a moving air-purify mode: route lines, purify work points, a spot point
 * and purify schedule events. checkData requests each missing dataset from the device, and
 * onReceive parses the XML replies into these fields and calls notifyDataChanged for lines, spot
 * and delete replies. Callers read the results through getMapData, getImage and the getters.
 * drawAnbotHead picks the robot marker from the attached PurifyController, so setPurifyController
 * must be called before drawing. Work points are keyed by pid, and a key with a leading "-" marks
 * a point still awaiting confirmation.
 */
package com.elnolor.ecosphere.anbot.unibot.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.elnolor.ecosphere.anbot.model.Event;
import com.elnolor.ecosphere.anbot.model.Point;
import com.elnolor.ecosphere.anbot.model.ResponseXmlData;
import com.elnolor.ecosphere.anbot.ui.cleanpurify.PurifyController;
import com.elnolor.ecosphere.anbot.unibot.api.UnibotApi;
import com.elnolor.ecosphere.intl.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MovingPurifyMapData extends BaseMapData {

    /**
     * When true, the next batch of lines starts a fresh route and replaces the list. addLines sets
     * it from the reply's goon attribute: goon="N" sets it true, so the next batch clears the
     * list; any other value makes the next batch append.
     */
    private boolean lineFlags = true;
    private List<List<Point>> linePoints;
    private Map<String, Point> workPoints;
    private Point               spotPoint;

    /**
     * Each three-slot array is indexed 0 good, 1 fine, 2 bad, matching the AirQuality cases in
     * drawAnbotHead. nomal holds idle icons, work holds AUTO/SPOT icons and pm holds PM display
     * icons.
     */
    private Bitmap[] nomalAirQuality = new Bitmap[3];
    private Bitmap[] workAirQuality = new Bitmap[3];
    private Bitmap[] pmQuality = new Bitmap[3];

    private Bitmap workNodeStatus;
    private Bitmap workNodeBg;
    private Bitmap workNodeConfim;
    private Bitmap workNodeDelete;
    private Paint mPaint;

    private PurifyController mPurifyController;

    private Bitmap workCenter;

    private Context context;
    private List<Event> events;

    public MovingPurifyMapData(Context context) {
        super(context);
        this.context = context;
        workCenter = BitmapFactory.decodeResource(context.getResources(), R.drawable.select_work_node);
        workNodeBg = BitmapFactory.decodeResource(context.getResources(), R.drawable.select_work_bg);
        workNodeDelete = BitmapFactory.decodeResource(context.getResources(), R.drawable.delete_work_node);
        workNodeConfim = BitmapFactory.decodeResource(context.getResources(), R.drawable.confim_work_node);
        workNodeStatus = BitmapFactory.decodeResource(context.getResources(), R.drawable.aircleanpoint);
        // Assigns the inherited mWork bitmap, so this mode draws its own work icon.
        mWork = BitmapFactory.decodeResource(context.getResources(), R.drawable.unibot_humi_move);
        mPaint = new Paint();
        initAirQuality(context);
    }

    private void initAirQuality(Context context) {
        nomalAirQuality[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.deebot_airclean_good);
        nomalAirQuality[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.deebot_airclean_fine);
        nomalAirQuality[2] = BitmapFactory.decodeResource(context.getResources(), R.drawable.deebot_airclean_bad);
        workAirQuality[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.deebot_airclean_good_running);
        workAirQuality[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.deebot_airclean_fine_running);
        workAirQuality[2] = BitmapFactory.decodeResource(context.getResources(), R.drawable.deebot_airclean_bad_running);
        pmQuality[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.unibot_goodpm_show);
        pmQuality[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.unibot_midpm_show);
        pmQuality[2] = BitmapFactory.decodeResource(context.getResources(), R.drawable.unibot_badpm_show);
    }

    @Override
    protected void checkData() {
        if (linePoints == null) {
            sendMessage("<ctl td='GetMapAvai' type='Lines' linesType='%s'/>", "AirCleanRoute");
            needCheck = true;
        }
        if (workPoints == null) {
            sendMessage("<ctl td='GetAirCleanPoints' id='%s'/>", UnibotApi.getRequestId());
            needCheck = true;
        }
        if (wfPoints == null){
            sendMessage("<ctl td='GetMapSet' id='%s' tp='%s'/>", UnibotApi.getRequestId(),"wf");
            needCheck = true;
        }

        super.checkData();
    }

    @Override
    public <T> T getMapData(int type) {
        switch (type) {
            case TYPE_MAP_WORK_LINES:
                return (T) linePoints;
            case TYPE_MAP_WORK_POINTS:
                return (T) workPoints;
            case TYPE_MAP_WORK_SPOT_POINT:
                return (T) spotPoint;
        }
        return super.getMapData(type);
    }

    @Override
    public Bitmap getImage(int type) {
        switch (type) {
            case BITMAP_DRAW_WORKNODE_BG:
                return workNodeBg;
            case BITMAP_DRAW_WORKNODE_DELETE:
                return workNodeDelete;
            case BITMAP_DRAW_WORKNODE_CONFIM:
                return workNodeConfim;
            case BITMAP_DRAW_WORKNODE_CENTER:
                return workCenter;
            case BITMAP_DRAW_WORKNODE_STATUS:
                return workNodeStatus;
        }
        return super.getImage(type);
    }

    public PurifyController getPurifyController() {
        return mPurifyController;
    }

    public void setPurifyController(PurifyController purifyController) {
        this.mPurifyController = purifyController;
    }


    /**
     * The first batch becomes the list object itself. Later batches clear it first only when the
     * previous batch ended a route. For example, batches A (goon other than N) then B (goon N)
     * give A+B and one notify; a later batch C then replaces them.
     */
    private void addLines(List<List<Point>> points, boolean _goon) {
        if (linePoints == null) {
            linePoints = points;
        } else {
            if (lineFlags) {
                linePoints.clear();
            }
            linePoints.addAll(points);
        }
        lineFlags = _goon;
        if (lineFlags) {
            notifyDataChanged();
        }
    }

    /**
     * Returns the first "-"-prefixed key in HashMap iteration order with the dash removed, for
     * example "-3" gives "3". Returns null when there is no map or no pending key, and returns an
     * arbitrary one if several are pending.
     */
    public String getConfimPid() {
        if (workPoints != null && !workPoints.isEmpty()) {
            for (String key : workPoints.keySet()) {
                if (key.startsWith("-")) {
                    return key.substring(1, key.length());
                }
            }
        }
        return null;
    }

    /**
     * Creates the map on first use; a pid that is already present has its point replaced.
     */
    public void addWorkPoint(String pid, Point point) {
        if (workPoints == null) {
            workPoints = new HashMap<>();
        }
        workPoints.put(pid, point);
    }

    public List<List<Point>> getLinePoints() {
        return linePoints;
    }

    public Map<String, Point> getWorkPoints() {
        return workPoints;
    }

    /**
     * Empties the collections in place instead of nulling them, so checkData will not request them
     * again; the spot point is dropped.
     */
    public void clearWorkPoints() {
        if (linePoints != null) {
            linePoints.clear();
        }
        if (workPoints != null) {
            workPoints.clear();
        }
        spotPoint = null;
    }

    public boolean hasWorkPoint() {
        return workPoints != null && !workPoints.isEmpty();
    }

    @Override
    public void initData() {
        super.initData();
    }

    /**
     * Requires mPurifyController to be non-null. PM mode takes priority over the running
     * (AUTO/SPOT) icons, which take priority over the idle icons. If the air quality is none of
     * the three cases, b stays null and nothing is drawn.
     */
    @Override
    public void drawAnbotHead(Canvas canvas, float x, float y) {
        Bitmap b = null;
        if (mPurifyController.isUsePm()) {
            switch (mPurifyController.getAirQuality()) {
                case GOOD:
                    b = pmQuality[0];
                    break;
                case FINE:
                    b = pmQuality[1];
                    break;
                case BAD:
                    b = pmQuality[2];
                    break;
            }
        } else if (mPurifyController.getPuffifyStatus() == PurifyController.PuffifyStatus.AUTO || mPurifyController.getPuffifyStatus() == PurifyController.PuffifyStatus.SPOT) {
            switch (mPurifyController.getAirQuality()) {
                case GOOD:
                    b = workAirQuality[0];
                    break;
                case FINE:
                    b = workAirQuality[1];
                    break;
                case BAD:
                    b = workAirQuality[2];
                    break;
            }
        } else {
            switch (mPurifyController.getAirQuality()) {
                case GOOD:
                    b = nomalAirQuality[0];
                    break;
                case FINE:
                    b = nomalAirQuality[1];
                    break;
                case BAD:
                    b = nomalAirQuality[2];
                    break;
            }
        }

        if (b != null) {
            drawBitmap(canvas, b, x, y);
            if (mPurifyController.isUsePm()) {
                String pm25 = "PM2.5 : " + mPurifyController.getPm();
                mPaint.setTextSize(35);
                mPaint.setColor(Color.WHITE);
                // Centres the text vertically in the top 117/135 of the icon using integer maths.
                // For example, with height 135, h is 117 and the baseline is y - 135 + 58 +
                // ascent/2.
                int h = b.getHeight()*117/135;
                float h2 = Math.abs(mPaint.getFontMetrics().ascent);
                float y2 = y - b.getHeight() + h/2+ h2/2;
                mPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(pm25, x, y2, mPaint);
            }
        }
    }

    /**
     * The bitmap is drawn at its own size with its bottom centre at (x, y). ex and ey use integer
     * division, so a width of 51 gives ex = 25.
     */
    private void drawBitmap(Canvas canvas, Bitmap b, float x, float y) {
        float ex = b.getWidth() / 2;
        float ey = b.getHeight() / 2;
        canvas.drawBitmap(b, new Rect(0, 0, b.getWidth(), b.getHeight()), new RectF(x - ex, y - 2 * ey, x + ex, y), mPaint);
    }


    public List<Event> getEvents() {
        return events;
    }

    @Override
    public boolean onReceive(ResponseXmlData respData) {
        if (respData.isMatching("td", "Map") && respData.isMatching("type", "Lines")) { // 线段
            ResponseXmlData lineXml = respData.getElementData("Lines");
            if (lineXml.isMatching("type", "AirCleanRoute")) {
                // The list is created before the content check, so even an empty route reply
                // leaves linePoints non-null and stops checkData from re-requesting it.
                if (linePoints == null) {
                    linePoints = new ArrayList<List<Point>>();
                }
                String xy = lineXml.getContentValue().trim();
                if (!TextUtils.isEmpty(xy)) {
                    addLines(Point.createByLine(xy), lineXml.isMatching("goon", "N"));
                    return true;
                }
            }

        } else if (respData.isMatching("td", "AirCleanPoints")) { // 空气净化工作点
            // A full point list replaces the whole map, so points absent from the reply are
            // dropped. The "[x,y]" brackets are stripped before parsing.
            workPoints = new HashMap<String, Point>();
            List<ResponseXmlData> apXmls = respData.getElementList("Ap");
            if (apXmls != null && apXmls.size() > 0) {
                for (ResponseXmlData apXml : apXmls) {
                    addWorkPoint(apXml.getAttrString("pid"), Point.createByXy(apXml.getElementData("Pose").getContentValue().replaceAll("\\[|\\]", "")));
                }
            }
        } else if (respData.isMatching("td", "AirCleanPoints2")) {
            // An Add reply with no coordinates moves the point stored under the reply id to key
            // "-" + pid, marking it pending. An Add reply with coordinates stores the point under
            // the plain pid.
            if (respData.isMatching("type", "Add")) {
                String id = respData.getAttrString("id");
                String xy = respData.getElementData("Ap").getContentValue();
                String pid = respData.getChildAttrString("Ap", "pid");
                if (TextUtils.isEmpty(xy)) {
                    if (workPoints != null) {
                        Point p = workPoints.remove(id);
                        if (p != null) {
                            addWorkPoint("-" + pid, p);
                        }
                    }
                } else {
                    addWorkPoint(pid, Point.createByXy(xy.replaceAll("\\[|\\]", "")));
                }
            } else if (respData.isMatching("type", "Mod")) {
                String xy = respData.getElementData("Ap").getContentValue();
                String pid = respData.getChildAttrString("Ap", "pid");
                if (workPoints != null) {
                    workPoints.remove("-" + pid);
                    addWorkPoint(pid, Point.createByXy(xy.replaceAll("\\[|\\]", "")));
                }
            }
        } else if (respData.isMatching("td", "PushRobotNotify")) {
            // An automatic spot purify sets the spot point; any other robot notify clears it. Both
            // cases redraw and report the reply as unhandled.
            if (respData.isMatching("type", "SpotAirClean") && respData.isMatching("act", "Auto")) {   // 局部净化
                spotPoint = Point.createByXy(respData.getElementData("pose").getContentValue().replaceAll("\\[|\\]", ""));
                notifyDataChanged();
                return false;
            }else{
                spotPoint = null;
                notifyDataChanged();
                return false;
            }
        } else if (respData.getElementSize("Ap") == 1) {                     // 确认工作点
            String id = respData.getAttrString("id");
            if (id.startsWith("-") && workPoints != null) {
                Point p = workPoints.remove(id);
                if (p != null) {
                    addWorkPoint(id.substring(1), p);
                }
            }
        } else if (respData.isMatching("td", "DelAirCleanPoints") && respData.isMatching("ret", "ok")) {   // 删除净化工作点
            clearWorkPoints();
            notifyDataChanged();
            return true;
        }  else if(respData.isMatching("td", "Sched2")){
            // A reply with class 127.128 rebuilds the whole event list from every "s" element. Any
            // other schedule reply appends its single "s" element, and only when its ctl td is
            // ScheAirClean.
            if (respData.isMatching("class","127.128")){

                if (events == null){
                    events = new ArrayList<Event>();
                }
                events.clear();
                List<ResponseXmlData> list = respData.getElementList("s");
                if (list!= null && list.size()>0){
                    for (ResponseXmlData temp: list){
                        Event event = new Event(context);
                        event.setLast(temp.getAttrInt("last"));
                        event.setName(temp.getAttrString("n"));
                        event.setOn(temp.getAttrString("o"));
                        event.setRepeat(temp.getAttrString("r"));
                        event.setStartTime(temp.getAttrString("t"));
                        event.setType(temp.getChildAttrString("ctl","td"));
                        events.add(event);
                    }
                }
            }else{
                ResponseXmlData temp = respData.getElementData("s");
                if (temp!= null && "ScheAirClean".equals(temp.getChildAttrString("ctl","td"))){
                    Event event = new Event(context);
                    event.setLast(temp.getAttrInt("last"));
                    event.setName(temp.getAttrString("n"));
                    event.setOn(temp.getAttrString("o"));
                    event.setRepeat(temp.getAttrString("r"));
                    event.setStartTime(temp.getAttrString("t"));
                    event.setType(temp.getChildAttrString("ctl","td"));
                    if (events == null){
                        events = new ArrayList<Event>();
                    }
                    events.add(event);
                }
            }
            return false;
        }
        return super.onReceive(respData);
    }
}
