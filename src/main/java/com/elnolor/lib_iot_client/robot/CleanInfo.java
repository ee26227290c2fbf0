/*
 * Record of one clean with a total, start and end times, and two string fields, one of which
 * encodes the mode and area ids.
 */
package com.elnolor.lib_iot_client.robot;

public class CleanInfo {
    public int total;
    public long startTime;
    public long endTime;
    public String p;
    /**
     * 格式：R:1,1，由清扫模式:区域配置id组成，
     * R:随机模式，S:智能（分区）模式
     * S:1,1这里会用到CleanPointAreaInfo的id
     * 两者都加上共同的id为实际区域id
     */
    public String pid;
}
