/*
 * Plain holder for a device log reply: three status strings and the log entries as JSON.
 */
package com.elnolor.lib_iot_client.interfaces_private;

import org.json.JSONArray;

public class IOTDeviceLog {
    public String ret;
    public String error;
    public String errno;
    public JSONArray logs;
}
