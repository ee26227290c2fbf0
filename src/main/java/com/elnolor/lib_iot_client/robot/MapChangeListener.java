/*
 * Single-method callback that receives a MapInfo carrying map data.
 */
package com.elnolor.lib_iot_client.robot;

public interface MapChangeListener {

	/**
	 * 返回地图数据，可以在此函数中进行地图的绘制
	 */
	public void onMapChange(MapInfo mapinfo);
}
