/*
 * Data holder for time and memory figures as public strings, no behaviour.
 */
package com.elnolor.lib_iot_client.robot;

public class EcoRobotSysInfo {
	public String time;
	public String totalMemory;
	public String memory;
}
