/*
 * Stateless, lazily created singleton for Wi-Fi queries. isWifiAvailable checks whether the Wi-Fi
 * network state reported by ConnectivityManager is CONNECTED. getWifiName and getWifiInfo return
 * null unless it is, and otherwise read the current connection from WifiManager.
 */
package com.elnolor.ecosphere.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WifiStatueManager {
	
	private static WifiStatueManager wifiStatueManager;
	private WifiStatueManager(){
		
	}
	public static WifiStatueManager getInstance() {
		if (wifiStatueManager == null) {
			wifiStatueManager = new WifiStatueManager();
		}
		return wifiStatueManager;
	}
	
	  /**
     * 获取当前wifi名称
     */
    public  String getWifiName(Context context) {
    	String wifiName = null;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // When Wi-Fi is not connected, null is returned; callers must handle null as well as a
        // real name.
        if (!this.isWifiAvailable(context)) {
            return null;
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            // The SSID comes straight from WifiInfo and may be wrapped in double quotes, so
            // compare it with that in mind.
            wifiName = wifiInfo.getSSID();
        }

        return wifiName;
    }
	
	  /**
     * 获取WifiInfo信息
     */
	public  WifiInfo getWifiInfo(Context context){
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (!isWifiAvailable(context)) {
			return null;
		}
		wifiManager.getConnectionInfo();
		// Returns the current WifiInfo object from WifiManager.
		return wifiManager.getConnectionInfo();
	}
	 /**
     * 判断wifi是否已连接
     */
    public  boolean isWifiAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only for the CONNECTED state; connecting, disconnected and other states all return
        // false.
        if (connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
            return true;
        }
        return false;
    }
    
    
}
