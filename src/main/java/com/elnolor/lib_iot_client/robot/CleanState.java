/*
 * Live state of one clean: type, status, mode, speed and targets, progress figures, and the
 * enum-typed trigger and start, pause and stop reasons. Only type and status have non-null
 * defaults.
 */
package com.elnolor.lib_iot_client.robot;

import java.util.ArrayList;

public class CleanState {
    /**
     * type and status start as their unknown constants rather than null, so a freshly made state
     * can be read without null checks on these two fields.
     */
    public CleanType type = CleanType.UNKNOWN;
    public CleanStatus status = CleanStatus.UNKNOW;
    /**
     * 用于确定一次清扫，其它状态与此字段没有关系
     * */
    public CleanMode mode = null;
    /**
     * 当点对点时，point保存了点对点坐标点
     * */
    public Position[] point;
    public CleanSpeed speed;
    public int deep;
    /**
     * 待需确认辅料的子型号的标准的操作系统上KEY-mid值
     */
    public int[] mids;
    /**
     * 待需要自定区域清扫时，长期保存点到点数据
     */
    public String[] pids;
    /**
     * 已清扫面积
     */
    public int areaSize;
    /**
     * 最后距离（米)
     */
    public int last_distance;
    /**
     * 用时(秒)
     */
    public long time;
    public ArrayList<Position> locations;
    /**
     * 触发条件
     * */
    public Trigger trigger;
    /**
     * 原因
     * */
    public CleanStopReason stopReason;
    /**
     * 暂停原因
     * */
    public CleanPauseReason pauseReason;
    /**
     * 开始清扫原因
     * */
    public CleanStartReason startReason;
    public long startTime;
}
