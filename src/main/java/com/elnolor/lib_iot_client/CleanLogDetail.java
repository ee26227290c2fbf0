/*
 * Serializable record of one cleaning run: type, start time, stop reason, area, duration, power at
 * start and end, and distance.
 */
package com.elnolor.lib_iot_client;

import com.elnolor.lib_iot_client.robot.CleanStopReason;
import com.elnolor.lib_iot_client.robot.CleanType;

import java.io.Serializable;

public class CleanLogDetail implements Serializable {
    public CleanType CleanType;
    public long StartCleanTimestamp;
    public CleanStopReason FinishReason;
    public int CleanedArea;
    public long LastSeconds;
    public int startPower;
    public int stopPower;
    public int distance;
    @Override
    public String toString() {
        // Shows only the stop reason's value, so FinishReason must be set before the record is
        // printed.
        return FinishReason.getValue();
    }
}
