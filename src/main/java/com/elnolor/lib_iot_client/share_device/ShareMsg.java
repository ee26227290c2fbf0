/*
 * One entry of ShareMessage.msgs, filled by Gson, so the field names must match the reply's JSON
 * keys.
 */
package com.elnolor.lib_iot_client.share_device;

public class ShareMsg {
    public String id;
    public String mid;
    public String did;
    public String deviceName;
    public String resource;
    public String icon;
    public String action;//分享动作
    public String message;//提示信息
    public String shareStatus;
    public long ts;
    public boolean isRead;
}
