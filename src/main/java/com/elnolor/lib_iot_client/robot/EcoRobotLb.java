/*
 * Holds one server value in the public svr field and has no behaviour.
 */
package com.elnolor.lib_iot_client.robot;

public class EcoRobotLb {
	/** 服务器*/
	public String svr;
}
