/*
 * Plain holder for an entry's name and its online, connection and xsi strings.
 */
package com.elnolor.lib_iot_client.robot;

public class EcoRobotDCStatus {
	public String name;
	/** 在线状态*/
	public String on;
	/** 连接状态*/
	public String conn;
	/** 是否支持xsi*/
	public String xsi;
}
