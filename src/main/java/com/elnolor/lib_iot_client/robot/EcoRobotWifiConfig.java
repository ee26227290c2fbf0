/*
 * Data holder for WiFi settings as three public strings, no behaviour.
 */
package com.elnolor.lib_iot_client.robot;

public class EcoRobotWifiConfig {
	public String passphrase;
	public String ssid;
	public String current;
}
