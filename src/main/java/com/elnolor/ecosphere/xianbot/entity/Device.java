/*
 * A serializable pair of a DeviceInfo and its PrivateData. Both are set in the constructor and can
 * be replaced through setters, and neither is checked for null.
 */
package com.elnolor.ecosphere.xianbot.entity;

import com.elnolor.ecosphere.engine.http.privatedata.PrivateData;
import com.elnolor.ecosphere.manager.device.DeviceInfo;

import java.io.Serializable;

public class Device implements Serializable{
    /**
     * Java serialization of a Device also writes device and privateData, so both of those types
     * must be serializable or writing fails.
     */
    private static final long serialVersionUID = 1L;
    private DeviceInfo device;
    private PrivateData privateData;

    public DeviceInfo getDevice() {
        return device;
    }

    public void setDevice(DeviceInfo device) {
        this.device = device;
    }

    public PrivateData getPrivateData() {
        return privateData;
    }

    public void setPrivateData(PrivateData privateData) {
        this.privateData = privateData;
    }

    public Device(DeviceInfo device, PrivateData privateData) {
        super();
        this.device = device;
        this.privateData = privateData;
    }


}
