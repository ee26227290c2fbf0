/*
 * Time block made of a start and an end, each given as hour and minute.
 */
package com.elnolor.lib_iot_client.robot;

/**
 * 按时间段块设置
 */
public class BlockTime {
    public int startHour;
    public int startMinute;
    public int endHour;
    public int endMinute;
}
