package com.elnolor.lib_iot_client.robot;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 预约信息
 */
public class Schedule implements Serializable  {

    /** 预约ID */
    public String td;

    /** 预约小时 */
    public int hour = 0;

    /** 预约分钟 */
    public int minute = 0;
    /** 重复日期 */
    public ArrayList<Day> repeat;
    /** 清洁类型 */
    public CleanType type;
    /** 是否启用 */
    public boolean on;


    /** 清洁方式（非必须，有的机型不支持） */
    public int[] mids;
    /** 清洁区域映射 */
    public String[] pids;
    /** 清洁区域*/
    public ArrayList<Position> locations;

    /** 预约名称（非必须，有的机型不支持） */
    public String name;
    /** 预约来源（非必须，有的机型不支持） */
    public SchedSource schedSource;
    /** 吸力（非必须，有的机型不支持） */
    public CleanSpeed speed;

}
