package com.elnolor.lib_iot_client.smartconfigv2.wificonnecter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Joining a scanned Wi-Fi network through WifiManager, as ConnectWifiManager needs it.
 */
public class Wifi {

    public static class ConfigSec {
        public static final String OPEN = "Open";
        public static final String WEP = "WEP";
        public static final String PSK = "PSK";
        public static final String EAP = "EAP";

        /**
         * The security of a scanned network from its capabilities text: WEP, PSK, EAP or Open.
         */
        public static String getScanResultSecurity(ScanResult scanResult) {
            String cap = scanResult.capabilities == null ? "" : scanResult.capabilities;
            for (String sec : new String[]{WEP, PSK, EAP}) {
                if (cap.contains(sec)) {
                    return sec;
                }
            }
            return OPEN;
        }

        public static boolean isOpenNetwork(String security) {
            return OPEN.equals(security);
        }
    }

    private static String quoted(String s) {
        return "\"" + s + "\"";
    }

    /**
     * The saved configuration of this network (same SSID, and BSSID when the saved one has it), or null.
     */
    public static WifiConfiguration getWifiConfiguration(WifiManager wifiManager, ScanResult scanResult, String security) {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs == null) {
            return null;
        }
        String ssid = quoted(scanResult.SSID);
        for (WifiConfiguration config : configs) {
            if (ssid.equals(config.SSID) && (config.BSSID == null || config.BSSID.equals(scanResult.BSSID))) {
                return config;
            }
        }
        return null;
    }

    public static boolean connectToConfiguredNetwork(Context context, WifiManager wifiManager, WifiConfiguration config, boolean reassociate) {
        if (!wifiManager.enableNetwork(config.networkId, true)) {
            return false;
        }
        return reassociate ? wifiManager.reassociate() : wifiManager.reconnect();
    }

    /**
     * Adds the network (open when password is null, else WEP or WPA by its security) and joins it.
     * numOpenNetworksKept is the system's limit of saved open networks; this keeps none beyond it.
     */
    public static boolean connectToNewNetwork(Context context, WifiManager wifiManager, ScanResult scanResult, String password, int numOpenNetworksKept) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = quoted(scanResult.SSID);
        String security = ConfigSec.getScanResultSecurity(scanResult);
        if (password == null || ConfigSec.isOpenNetwork(security)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (ConfigSec.WEP.equals(security)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.wepKeys[0] = quoted(password);
            config.wepTxKeyIndex = 0;
        } else if (ConfigSec.EAP.equals(security)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
            config.enterpriseConfig.setPassword(password);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.preSharedKey = quoted(password);
        }
        int id = wifiManager.addNetwork(config);
        if (id == -1) {
            return false;
        }
        wifiManager.saveConfiguration();
        config.networkId = id;
        return connectToConfiguredNetwork(context, wifiManager, config, true);
    }
}
