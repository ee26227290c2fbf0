/*
 * Data holder for a robot's network connection details, with no behaviour.
 */
package com.elnolor.lib_iot_client.robot;

public class EcoRobotNetInfo {
	public String ssid;
	public String mac;
	public String address;
	public String strength;
	public String passphrase;
}
