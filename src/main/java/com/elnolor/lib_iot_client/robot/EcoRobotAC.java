/*
 * Holds one access-control entry: a name and its allow or deny setting.
 */
package com.elnolor.lib_iot_client.robot;

public class EcoRobotAC {
	/** 名称*/
	public String name;
	/** 权限allow/deny*/
	public String allow;
}
