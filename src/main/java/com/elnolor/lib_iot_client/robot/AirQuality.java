package com.elnolor.lib_iot_client.robot;

public class AirQuality {
    /**
     * 其值-1 0 1 2
     * -1错误
     * 0 优
     * 1 良好
     * 2 差
     */
    public String PM;
    /**
     * Readings are kept as the strings received; only time is a number.
     */
    public String gas;
    public String val;
    public long time;
}
