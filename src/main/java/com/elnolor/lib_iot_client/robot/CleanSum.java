package com.elnolor.lib_iot_client.robot;

/**
 * 清扫统计汇总
 * */
public class CleanSum {
    /**
     * 历史清扫总面积
     */
    public int cleanedArea;
    /**
     * 上次清扫的时间，时间戳
     */
    public long lastTime;
    /**
     * 历史清扫总次数
     */
    public int count;
}
