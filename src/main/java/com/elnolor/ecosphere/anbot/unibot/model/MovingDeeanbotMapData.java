/*
 * Adds cleaning-route drawing to the moving-clean map. Route reports arrive as Lines messages,
 * sometimes split over several replies; addLines gathers their segments into linePoints. Once a
 * report marks the set complete, it builds drawLine by joining earlier segments onto the front of
 * the last one. It also supplies its own work-node icons under the same type keys as the parent,
 * so getImage here returns these instead.
 */
package com.elnolor.ecosphere.anbot.unibot.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.elnolor.ecosphere.anbot.model.Point;
import com.elnolor.ecosphere.anbot.model.ResponseXmlData;
import com.elnolor.ecosphere.intl.R;

import java.util.ArrayList;
import java.util.List;

public class MovingDeeanbotMapData extends MovingCleanMapData {
    public static final int WORKCENTER_BITMAP = 10;   //中心
    public static final int WORKNODECONFIM_BITMAP = 11;   //确定
    public static final int WORKNODEDELETE_BITMAP = 12;   //删除
    public static final int WORKNODEBG_BITMAP = 13;   //背景


    private final Bitmap workCenter;//中心

    private final Bitmap workNodeConfim;//确定点
    private Bitmap workNodeDelete; //删除点
    private final Bitmap workNodeBg; //背景图

    /**
     * lineFlags carries over from the previous report. When it is true, the next report replaces
     * the stored segments instead of adding to them.
     */
    private List<List<Point>> linePoints; //上报的线路数据
    private boolean lineFlags = true; //是否要清空已有线路
    private List<Point> drawLine; //绘制合适的清扫路线
    private boolean showAllLine = false; //绘制的line点 是否显示全部点

    public List<List<Point>> getLinePoints() {
        return linePoints;
    }

    public List<Point> getDrawLine() {
        return drawLine;
    }

    public boolean isShowAllLine() {
        return showAllLine;
    }

    /**
     * 构造函数
     *
     * @param context
     */
    public MovingDeeanbotMapData(Context context) {
        super(context);
        workNodeDelete = BitmapFactory.decodeResource(context.getResources(), R.drawable.delete_work_node);
        workNodeBg = BitmapFactory.decodeResource(context.getResources(), R.drawable.select_work_bg);
        workNodeConfim = BitmapFactory.decodeResource(context.getResources(), R.drawable.confim_work_node);
        workCenter = BitmapFactory.decodeResource(context.getResources(), R.drawable.select_work_node);
    }


    @Override
    public boolean onReceive(ResponseXmlData data) {
        // AirCleanRoute lines are ignored. goon="N" marks the report that closes a route,
        // CruiseRoute asks for every point to be shown, and the reply always continues on to the
        // parent handlers afterwards.
        if (data.isMatching("td", "Map")) {
            if (data.isMatching("type", "Lines")) { //画线路相关协议
                ResponseXmlData linesData = data.getElementData("Lines");
                String lineStr = linesData.getContentValue().trim();
                if (!TextUtils.isEmpty(lineStr)) {
                    List<List<Point>> lines = Point.createByLine(lineStr);
                    if (!linesData.isMatching("type", "AirCleanRoute")) {
                        addLines(lines, linesData.isMatching("goon", "N"), linesData.isMatching("type", "CruiseRoute"));
                    }
                }
            }
        }
        return super.onReceive(data);
    }


    @Override
    public Bitmap getImage(int type) {
        switch (type) {
            case WORKCENTER_BITMAP:
                return workCenter;
            case WORKNODECONFIM_BITMAP:
                return workNodeConfim;
            case WORKNODEDELETE_BITMAP:
                return workNodeDelete;
            case WORKNODEBG_BITMAP:
                return workNodeBg;
        }
        return super.getImage(type);
    }

    /**
     * 添加 线路  由于线路会多次上报，这里做拼接处理
     *
     * @param lines
     * @param showAllLine 是否显示所有点
     */
    public void addLines(List<List<Point>> lines, boolean isNewLine, boolean showAllLine) {
        // The first list passed in becomes linePoints itself. Clearing depends on the flag left by
        // the previous call, so a report that follows a closing report starts over.
        if (linePoints == null) {
            linePoints = lines;
        } else {
            if (lineFlags) { //最新的线路
                linePoints.clear();
            }
            linePoints.addAll(lines);
        }
        this.lineFlags = isNewLine;

        // drawLine is only rebuilt, and listeners only notified, when this report closes the
        // route.
        if (this.lineFlags) {

            //取最后一条线
            List<Point> newLine = linePoints.get(linePoints.size() - 1);
            drawLine = new ArrayList<>();
            for (Point p : newLine) {
                drawLine.add(Point.createNewPoint(p));
            }
            this.showAllLine = showAllLine;
            // Joins segments backwards until the head of drawLine equals the first point of the
            // first segment. For example, with segments [a,b,c] and [c,d], drawLine starts as
            // [c,d] with head c. Scanning [a,b,c] collects a and b, matches c, and puts them in
            // front, giving [a,b,c,d] with head a, which ends the loop.
            if (this.showAllLine == false && linePoints.size() > 1) {
                //寻找与末端连接的点, 找到归类
                Point first = linePoints.get(0).get(0);
                Point pTmp = drawLine.get(0);
                int count = 0;
                while (!pTmp.equals(first)) {
                    // Caps the number of passes at one more than the number of segments, so heads
                    // that never lead back to the first point still end the loop.
                    if (count > linePoints.size()) { //防止线路数据错乱，死循环
                        break;
                    }
                    count++;
                    for (int i = 0; i < linePoints.size() - 1; i++) {
                        List<Point> lineTmp = linePoints.get(i);
                        //每条线路单独处理
                        List<Point> sortLine = new ArrayList<>();
                        for (int j = 0; j < lineTmp.size(); j++) {
                            Point pt = lineTmp.get(j);
                            // A match at the very first point of a segment adds nothing, because
                            // nothing was collected before it, so the scan goes on.
                            if (pTmp.equals(pt)) {
                                //将点贴入正确位置
                                if (sortLine.size() > 0) {
                                    for (int s = sortLine.size() - 1; s >= 0; s--) {
                                        drawLine.add(0, sortLine.get(s));
                                    }
                                    //更新尾点
                                    pTmp = drawLine.get(0);
                                    break;
                                }
                            }
                            sortLine.add(pt);
                        }
                        // A shorter sortLine means points were just put in front, so this pass
                        // stops and the next pass starts from the new head.
                        if (sortLine.size() != lineTmp.size()) {
                            break;
                        }
                    }
                }
            }
            notifyDataChanged();
        }


    }


    /***
     * 清理绘制数据
     */
    public void deleteListData() {
        // Empties both lists but keeps them, and leaves lineFlags unchanged.
        if (linePoints != null) {
            linePoints.clear();
        }
        if (drawLine != null) {
            drawLine.clear();
        }
    }


}
