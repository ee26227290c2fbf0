/*
 * Snapshot of a clean's progress and outcome, combining enum-typed type, trigger and stop reason
 * with raw area, time, point and mids data.
 */
package com.elnolor.lib_iot_client.robot;

public class CleanStatistics {
    /**
     * 已经清扫的面积,单位平方米
     */
    public int cleanedArea;
    /**
     * 上次清扫的时间，时间戳
     */
    public long lastTime;
    /**
     * 设备点数据
     */
    public Position points[];
    /**
     * 设备的暗码
     */
    public String mids[];
    public CleanType cleanType;
    public Trigger trigger;
    /**
     * 清扫开始时间的时间戳
     * */
    public long startCleanTimestamp;
    /**
     * 清扫停止原因
     * */
    public CleanStopReason cleanStopReason;
}
