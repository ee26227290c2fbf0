/*
 * Carries a single flag telling whether access control is switched on.
 */
package com.elnolor.lib_iot_client.robot;

public class EcoRobotAccessControl {
	/** 是否已开启访问控制*/
	public boolean enable;
}
