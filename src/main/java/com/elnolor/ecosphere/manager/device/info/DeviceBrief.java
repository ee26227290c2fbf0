package com.elnolor.ecosphere.manager.device.info;

import com.elnolor.ecosphere.manager.device.DeviceInfo;

/**
 * A device found on the network: DeviceInfo plus its class and the channel it answered on.
 */
public class DeviceBrief extends DeviceInfo {
	private String deviceClass;
	private String currentChannel;

	public String getDeviceClass() {
		return deviceClass;
	}

	public void setDeviceClass(String deviceClass) {
		this.deviceClass = deviceClass;
	}

	public void setCurrentChannel(String currentChannel) {
		this.currentChannel = currentChannel;
	}
}
