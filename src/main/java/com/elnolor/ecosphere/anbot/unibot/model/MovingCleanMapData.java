/*
 * Holds the map state for area cleaning: cleaning areas, saved and pending virtual walls, the
 * charger position and the icons drawn on the map. Robot XML replies come in through onReceive,
 * which updates these collections, sends follow-up requests through sendMessage and calls
 * notifyDataChanged. checkData sends requests for any area points or virtual walls that are still
 * missing. Drawing code reads the state through getImage and getMapData by the integer type keys
 * declared here, and anything not handled here goes to BaseMapData.
 */
package com.elnolor.ecosphere.anbot.unibot.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;

import com.elnolor.ecosphere.RobotBase.BaseActivity;
import com.elnolor.ecosphere.anbot.model.AreaPoint;
import com.elnolor.ecosphere.anbot.model.Point;
import com.elnolor.ecosphere.anbot.model.ResponseXmlData;
import com.elnolor.ecosphere.anbot.model.VirtualWall;
import com.elnolor.ecosphere.anbot.unibot.api.UnibotApi;
import com.elnolor.ecosphere.intl.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MovingCleanMapData extends BaseMapData {
    private Handler handler;
    Context context;

    /**
     * Keys for getImage. Values 10 to 12 repeat the getMapData keys below, but the two sets are
     * only matched in separate switches, so they do not collide.
     */
    public static final int MAREANOMAL_BITMAP = 8;    //普通图标
    public static final int MAREASELECT_BITMAP = 9;   //选中图标
    public static final int WORKCENTER_BITMAP = 10;   //中心
    public static final int WORKNODECONFIM_BITMAP = 11;   //确定
    public static final int WORKNODEDELETE_BITMAP = 12;   //删除
    public static final int WORKNODEBG_BITMAP = 13;   //背景
    public static final int SPOTPOINT_BITMAP = 14;   //定点清扫点
    public static final int WORKFIXEDPOINT_BITMA = 15;   //定点清扫点

    private Point chargePoint; //充电器位置

    public static final int VWALLSET_DATA = 10; //保存的虚拟墙数据
    public static final int VWALLADD_DATA = 11; //添加中的虚拟墙数据
    public static final int FIXEDADD_DATA = 12; //定点清扫点

    private final Bitmap mAreaNomal; //普通图标
    private final Bitmap mAreaSelect; //选中图标
    private final Bitmap workCenter;//中心
    private final Bitmap workNodeConfim;//确定点
    private final Bitmap workNodeDelete; //删除点
    private final Bitmap workNodeBg; //背景图
    private final Bitmap spotPoint; //定点清扫图标
    private final Bitmap fixedPoint; //定点清扫运行中选中图标

    /**
     * Creates the inherited collections before any reply can arrive, and decodes every icon once
     * up front so getImage only hands back the same bitmaps.
     */
    public MovingCleanMapData(Context context) {
        super(context);
        this.context = context;
        pointMap = new HashMap<>();
        vWallAdd = new ArrayList<>();
        vWallSet = new HashMap<>();
        fixedList = new ArrayList<>();
        mAreaNomal = BitmapFactory.decodeResource(context.getResources(), R.drawable.quyu_weixuanze);
        mAreaSelect = BitmapFactory.decodeResource(context.getResources(), R.drawable.unibot_quyu_xuanze);
        workCenter = BitmapFactory.decodeResource(context.getResources(), R.drawable.select_work_node);
        workNodeConfim = BitmapFactory.decodeResource(context.getResources(), R.drawable.confim_work_node);
        workNodeDelete = BitmapFactory.decodeResource(context.getResources(), R.drawable.delete_work_node);
        workNodeBg = BitmapFactory.decodeResource(context.getResources(), R.drawable.select_work_bg);
        spotPoint = BitmapFactory.decodeResource(context.getResources(), R.drawable.spot_point);
        fixedPoint = BitmapFactory.decodeResource(context.getResources(), R.drawable.fixed_point_bitmap);
    }

    @Override
    public boolean onReceive(ResponseXmlData data) {
        // A MapSet reply of type sa lists areas; each one is stored and then its outline is
        // requested with PullMap3 using its msid and id. The reply is not marked handled here, so
        // it still reaches super.onReceive.
        if (data.isMatching("td", "MapSet")) {
            if (data.isMatching("tp", "sa")) {
                List<ResponseXmlData> msgList = data.getElementList("m");
                if (msgList != null) {
                    for (ResponseXmlData msgData : msgList) {
                        int cleaned = msgData.getAttrInt("cleaned");
                        int id = msgData.getAttrInt("id");
                        String msid = msgData.getAttrString("msid");
                        addCleanArea(id, cleaned, msid);
                        //请求分区数据
                        sendMessage("<ctl td='PullMap3' id='%s' tp='%s' msid='%s' mid='%s'/>", UnibotApi.getRequestId(), "sa", msid, msgData.getAttrString("id"));
                    }
                }
            }
        } else if (data.isMatching("td", "Map")) {
            if (data.isMatching("type", "VWall")) {
                try {
                    // With no n attribute, the reply carries a single wall in its own content
                    // under vid; otherwise n greater than zero means each m child holds one wall.
                    if (TextUtils.isEmpty(data.getAttrString("n"))) {
                        if (!TextUtils.isEmpty(data.getContentValue())) {
                            addVirtualWall(data.getAttrInt("vid"), data.getContentValue());
                        }
                    } else if (data.getAttrInt("n") > 0) {
                        List<ResponseXmlData> vdataList = data.getElementList("m");
                        for (ResponseXmlData vData : vdataList) {
                            int vid = vData.getAttrInt("vid");
                            addVirtualWall(vid, vData.getContentValue());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            } else if (data.isMatching("type", "MVWallResult")) {
                ResponseXmlData mvWallResultData = data.getElementData("MVWallResult");
                // A confirmed delete removes the wall by vid. While clean type is 1 or 2, a tip
                // dialog is shown, but only when the context is a BaseActivity.
                if (mvWallResultData.isMatching("action", "DelResult")) {
                    if (mvWallResultData.isMatching("result", "ok")) { //删除虚拟墙的结果
                        delVirtualWall(mvWallResultData.getAttrInt("vid"));
                        if (getCleanType() == 1 || getCleanType() == 2) {
                            if (context instanceof BaseActivity) {
                                ((BaseActivity) context).showDialogTip(context.getString(R.string.nuNiQiang_clean), context.getString(R.string.i_see), null, null, null);
                            }
                        }
                    }
                } else if (mvWallResultData.isMatching("action", "AddResult")) {
                    if (mvWallResultData.isMatching("result", "ok")) { //添加虚拟墙的结果
                        // A confirmed add takes the oldest wall in the pending list and gives it
                        // the vid that the robot assigned.
                        updateVirtualWall(mvWallResultData.getAttrInt("vid"));
                        if (getCleanType() == 1 || getCleanType() == 2) {
                            if (context instanceof BaseActivity) {
                                ((BaseActivity) context).showDialogTip(context.getString(R.string.nuNiQiang_clean), context.getString(R.string.i_see), null, null, null);
                            }
                        }
                    }
                }
                return true;
            }
        }
        // Any other reply, including a MapSet that is not sa, is passed to the base class.
        return super.onReceive(data);
    }


    /**
     * 验证数据 没数据自动请求
     */
    @Override
    protected void checkData() {
        // Any stored area whose point list is still empty is requested again with PullMap3. If
        // there are no areas at all, the whole map set is requested instead. In both cases
        // needCheck is set.
        if (null != saPoint && !saPoint.isEmpty()) {
            Set<Integer> sets = saPoint.keySet();
            for (Integer key : sets) {
                AreaPoint aPoint = saPoint.get(key);
                if (null != aPoint && aPoint.getPoints().size() == 0) {
                    sendMessage("<ctl td='PullMap3' id='%s' tp='%s' msid='%s' mid='%s'/>",
                            UnibotApi.getRequestId(), "sa", aPoint.getMsid(), key + "");
                    needCheck = true;
                }
            }
        } else {
            sendMessage("<ctl td='GetMapSet' id='%s' tp='%s'/>", UnibotApi.getRequestId(), "sa");
            needCheck = true;
        }
        // Virtual walls are requested only while none have been saved.
        if (vWallSet == null || vWallSet.isEmpty()) {
            sendMessage("<ctl td=\"GetMapAvai\" type=\"%s\"/>", "VWall");
        }
        super.checkData();
    }


    public void initData() {
        super.initData();
    }

    public void close() {
        super.close();
    }

    /**
     * Parses a flat list in which coordinates alternate y then x. For example, "[10,20,30,40]"
     * loses its brackets, splits into four tokens and gives Point(20,10) and Point(40,30). An odd
     * trailing token is dropped, and a token that is not a number throws NumberFormatException. A
     * wall with the same vid is replaced.
     */
    public void addVirtualWall(Integer vid, String points) {
        List<Point> mVirWallList = new ArrayList<>();
        //解析点
        points = points.replace("[", "");
        points = points.replace("]", "");
        String s[] = points.split(",");
        int x = -1, y = -1;
        for (int i = 0; i < s.length; i++) {
            if (i % 2 == 0) {
                y = Integer.valueOf(s[i]);
            } else {
                x = Integer.valueOf(s[i]);
            }
            if (x != -1 && y != -1) {
                mVirWallList.add(new Point(x, y));
                x = -1;
                y = -1;
            }
        }
        vWallSet.put(vid, new VirtualWall().setPoints(mVirWallList).setVid(vid));
        notifyDataChanged();
    }

    //删除虚拟墙数据
    public void delVirtualWall(int vid) {
        vWallSet.remove(vid);
        notifyDataChanged();
    }

    /**
     * Relies on add confirmations arriving in the same order the walls were queued, since it
     * always takes index 0. With an empty queue it only notifies.
     */
    public void updateVirtualWall(Integer vid) {
        if (vWallAdd.size() > 0) {
            VirtualWall vWall = vWallAdd.remove(0);
            vWall.setVid(vid).setAddTime(0);
            vWallSet.put(vid, vWall);
        }
        notifyDataChanged();
    }


    public boolean hasVWall() {
        if ((vWallSet != null && !vWallSet.isEmpty()) || (vWallAdd != null && vWallAdd.size() > 0)) {
            return true;
        }
        return false;
    }

    /**
     * Looks only at the most recently queued wall and reports whether its addTime is 0.
     */
    public boolean hasUnAddVWall() {
        if (vWallAdd.size() > 0) {
            return vWallAdd.get(vWallAdd.size() - 1).getAddTime() == 0;
        }
        return false;
    }

    public void addChargePoint(Point p) {
        this.chargePoint = p;
    }

    public Point getChargePoint() {
        return chargePoint;
    }

    public Map<Integer, AreaPoint> getSaPoint() {
        return saPoint;
    }


    /**
     * Unknown types fall through to the base class images.
     */
    @Override
    public Bitmap getImage(int type) {
        switch (type) {
            case MAREANOMAL_BITMAP:
                return mAreaNomal;
            case MAREASELECT_BITMAP:
                return mAreaSelect;
            case WORKCENTER_BITMAP:
                return workCenter;
            case WORKNODECONFIM_BITMAP:
                return workNodeConfim;
            case WORKNODEDELETE_BITMAP:
                return workNodeDelete;
            case WORKNODEBG_BITMAP:
                return workNodeBg;
            case SPOTPOINT_BITMAP:
                return spotPoint;
            case WORKFIXEDPOINT_BITMA:
                return fixedPoint;
        }
        return super.getImage(type);
    }


    /**
     * T is chosen by the caller and is not checked. VWALLADD_DATA gives the pending List and
     * VWALLSET_DATA gives the Map keyed by vid, so asking for the wrong T fails with
     * ClassCastException where the result is used.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> T getMapData(int type) {
        switch (type) {
            case VWALLADD_DATA:
                return (T) vWallAdd;
            case VWALLSET_DATA:
                return (T) vWallSet;
            case FIXEDADD_DATA:
                return (T) fixedAdd;
        }
        return super.getMapData(type);
    }

}
