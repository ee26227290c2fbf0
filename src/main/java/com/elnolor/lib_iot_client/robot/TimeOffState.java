/*
 * Plain public-field holder: an on value and two second counts, with no logic.
 */
package com.elnolor.lib_iot_client.robot;

public class TimeOffState {
    public String on;
    public long seconds;
    public long total_seconds;
}
