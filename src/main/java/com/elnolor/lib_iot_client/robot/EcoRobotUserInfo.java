/*
 * Data holder with one string field and a string array named access.
 */
package com.elnolor.lib_iot_client.robot;

public class EcoRobotUserInfo {
	public String id;
	public String[] access;
}
