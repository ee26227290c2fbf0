/*
 * Serializable description of one device. IOTDevice reads its vendor field to choose the
 * transport.
 */
package com.elnolor.lib_iot_client;

import java.io.Serializable;

/**
 * IOTDeviceInfo用于描述一个设备
 * 通过IOTClient可以拿到IOTDevice实例
 */

public class IOTDeviceInfo implements Serializable {
    public IOTDeviceType iotDeviceType;
    public String nickName;
    public String name;
    public String deviceName;
    public String resource;
    public String mid;
    /**
     * IOTAliDevice uses this value to identify its PanelDevice.
     */
    public String sn;
    public String icon;
    public boolean ota;
    public boolean offmap;
    /**
     * In IOTDevice, ng selects IOTMqDevice and living selects IOTAliDevice. Any other value leaves
     * the device without a transport.
     */
    public Vendor vendor;
    public IOTUpdateInfo updateInfo;
    public String appLogicId;
    public String sharedFrom;
}
