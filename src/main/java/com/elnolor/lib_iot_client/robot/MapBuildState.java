/*
 * Groups the four parsed map-building fields passed to EcoRobotListener.onMapSt.
 */
package com.elnolor.lib_iot_client.robot;

public class MapBuildState {
	public MapBuildInfo mapBuildInfo;
	public MapBuildStatus mapStatus;
	public MapBuildMethod mapMethod;
	public MapBuildReloc mapBuildReloc;
}
