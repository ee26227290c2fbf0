/*
 * Single-method callback interface that receives a TraceInfo; a lambda can implement it.
 */
package com.elnolor.lib_iot_client.robot;

public interface TraceChangeListener {
    void onTraceChange(TraceInfo traceInfo);
}
