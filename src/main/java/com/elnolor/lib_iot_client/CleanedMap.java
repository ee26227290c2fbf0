/*
 * Serializable holder that pairs a MapInfo with its TraceInfo and is delivered through
 * CleanedMapListener.
 */
package com.elnolor.lib_iot_client;

import com.elnolor.lib_iot_client.robot.MapInfo;
import com.elnolor.lib_iot_client.robot.TraceInfo;

import java.io.Serializable;

public class CleanedMap implements Serializable {
    public MapInfo mapInfo;
    public TraceInfo traceInfo;
}
