/*
 * Pairs a RectF with an int colour value; both are fixed by the constructor and have only getters.
 */
package com.elnolor.ecosphere.debot930.bean;

import android.graphics.RectF;

public class WiFiMapBean {
	private RectF wifiRect;
	private int colorValue;
	
	public RectF getWifiRect() {
		return wifiRect;
	}


	public int getColorValue() {
		return colorValue;
	}

	public WiFiMapBean(RectF wifiRect, int colorValue) {
		super();
		this.wifiRect= wifiRect;
		this.colorValue = colorValue;
	}
}
