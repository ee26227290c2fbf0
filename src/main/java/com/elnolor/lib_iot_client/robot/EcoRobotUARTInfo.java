/*
 * Data holder with four public string fields and no behaviour.
 */
package com.elnolor.lib_iot_client.robot;

public class EcoRobotUARTInfo {
	public String tx;
	public String tr;
	public String rx;
	public String rr;
}
