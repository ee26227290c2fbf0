/*
 * Plain data holder for one device push message: public fields with no methods, so any code may
 * read or overwrite them directly.
 */
package com.elnolor.lib_iot_client;

/**
 * 设备推送消息
 */
public class IOTDeviceMessage {

    public String id;
    public String did;
    public String cid;
    public String title;
    public String name;
    public String type;
    public String icon;
    public boolean read;
    public String body;
    public long ts;
    public String url;
    public String eventTypeId;
    public String appLogicId;

}
