/*
 * Holds three public string fields, wd, mid and cls, with no behaviour.
 */
package com.elnolor.lib_iot_client.smartconfigv2;

public class SmartConfigDeviceInfo {
    public String wd;
    public String mid;
    public String cls;
}
