/*
 * Data holder for a version string and a name, no behaviour.
 */
package com.elnolor.lib_iot_client.robot;

public class EcoRobotWKVer {
	public String ver;
	public String name;
}
