/*
 * Details of one purification run: duration, cleaning type, stop reason and resulting air quality.
 */
package com.elnolor.lib_iot_client;

import com.elnolor.lib_iot_client.robot.CleanStopReason;
import com.elnolor.lib_iot_client.robot.CleanType;

public class PurifyLogDetail {
    public long LastSeconds;    // 已清扫时长
    public CleanType CleanType;
    public CleanStopReason FinishReason;
    public int airQuality; //净化后空气质量
}
