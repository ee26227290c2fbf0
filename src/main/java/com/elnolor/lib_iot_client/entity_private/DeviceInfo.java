/*
 * Serializable bean for a device record. The jid, verify key, device type and source IP are
 * private fields with getters and setters, while c is a public field with no accessor.
 */
package com.elnolor.lib_iot_client.entity_private;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
    private String jid;
    private String verifyKey;
    private String deviceType;
    private String srcIp;
    public String c;

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getVerifyKey() {
        return verifyKey;
    }

    public void setVerifyKey(String verifyKey) {
        this.verifyKey = verifyKey;
    }

    public String getSrcIp() {
        return srcIp;
    }

    public void setSrcIp(String srcIp) {
        this.srcIp = srcIp;
    }
}
