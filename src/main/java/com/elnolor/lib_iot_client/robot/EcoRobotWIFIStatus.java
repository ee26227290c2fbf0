/*
 * Public string fields holding a WiFi status with its network name and passphrase.
 */
package com.elnolor.lib_iot_client.robot;

public class EcoRobotWIFIStatus {
	public String status;
	public String ssid;
	public String passphrase;
}
