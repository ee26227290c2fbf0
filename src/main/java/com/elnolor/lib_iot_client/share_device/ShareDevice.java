package com.elnolor.lib_iot_client.share_device;

/**
 * Gson fills this from the "devices" array, so field names must match the JSON keys.
 */
public class ShareDevice {
    public String did;//设备did
    public String deviceName;//设备名
    public String icon;//设备图片
    public String mid;//设备型号
    public String resource;//设备资源
    public ShareInfo ownUsers;//拥有者
    public ShareInfo[] shareUsers;//分享用户列表
}
