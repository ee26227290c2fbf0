package com.elnolor.ecosphere.engine.http.privatedata;

import java.io.Serializable;

/**
 * One device of the account's cloud device list: jid, class, nickname, name, whether it is
 * online, and for a group robot (class 127) the device it holds.
 */
public class PrivateData implements Serializable {
    private String jid;
    private String deviceClass;
    private String nickName;
    private String name;
    private boolean online;
    private PrivateData groupDevice;

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getDeviceClass() {
        return deviceClass;
    }

    public void setDeviceClass(String deviceClass) {
        this.deviceClass = deviceClass;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public PrivateData getGroupDevice() {
        return groupDevice;
    }

    public void setGroupDevice(PrivateData groupDevice) {
        this.groupDevice = groupDevice;
    }
}
