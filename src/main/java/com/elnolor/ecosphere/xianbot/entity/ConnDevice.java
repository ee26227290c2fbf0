/*
 * A mutable pair of an int picture id and a device name. Both are set by the constructor and can
 * be changed later through setters.
 */
package com.elnolor.ecosphere.xianbot.entity;

public class ConnDevice {
    int picId;
    String deviceName;

    public ConnDevice(int picId, String deviceName) {
        super();
        this.picId = picId;
        this.deviceName = deviceName;
    }

    public int getPicId() {
        return picId;
    }

    public void setPicId(int picId) {
        this.picId = picId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

}
