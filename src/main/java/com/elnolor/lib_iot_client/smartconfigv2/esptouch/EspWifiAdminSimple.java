package com.elnolor.lib_iot_client.smartconfigv2.esptouch;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The Wi-Fi network the phone is joined to, as EsptouchTask needs it.
 */
public class EspWifiAdminSimple {
    private final Context mContext;

    public EspWifiAdminSimple(Context context) {
        mContext = context;
    }

    /**
     * The joined network's SSID without quotes, or ssid when the phone is on none.
     */
    public String getWifiConnectedSsidAscii(String ssid) {
        WifiInfo info = getConnectionInfo();
        if (info == null || info.getSSID() == null || info.getSSID().contains("unknown ssid")) {
            return ssid;
        }
        String s = info.getSSID();
        if (s.length() > 1 && s.startsWith("\"") && s.endsWith("\"")) {
            s = s.substring(1, s.length() - 1);
        }
        return s;
    }

    /**
     * The joined access point's BSSID, or null when the phone is on no Wi-Fi network.
     */
    public String getWifiConnectedBssid() {
        WifiInfo info = getConnectionInfo();
        return info == null ? null : info.getBSSID();
    }

    private WifiInfo getConnectionInfo() {
        WifiManager wm = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm == null ? null : wm.getConnectionInfo();
    }
}
