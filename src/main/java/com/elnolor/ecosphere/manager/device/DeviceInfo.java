/*
 * Serializable holder for a device's jid, type, verify key and IP address, kept as plain get/set
 * pairs with no checks; AtombotManager reads only the jid from it.
 */
package com.elnolor.ecosphere.manager.device;

import java.io.Serializable;

public class DeviceInfo implements Serializable{
	private String jid;//设备的jid
	private String deviceType;//设备类型
    private String verifyKey;//设备的verifyKey
    private String srcIp; //设备的ip
    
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
