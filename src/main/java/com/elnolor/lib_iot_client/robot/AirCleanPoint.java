/*
 * Plain data record for one air-cleaning point; its cleaning state uses the
 * AirCleanPointState_Enum constants, while the charge flag stays a raw string.
 */
package com.elnolor.lib_iot_client.robot;

public class AirCleanPoint {
    /**
     * 点id
     */
    public String pid;
    /**
     * 中文名字,用于在UI界面展示,
     * 必须先进行chinese_ellipsize操作,否则可能导致太长放不下
     */
    public String name;
    /**
     * 点位置
     */
    public Position loction;
    /**
     * 是否在充电位
     */
    public String isCharge;
    /**
     * android端广告语，发送到安卓板的东西
     */
    public String ad;
    /**
     * 点清洁状态
     */
    public AirCleanPointState_Enum airCleanPointState_enum;
}
