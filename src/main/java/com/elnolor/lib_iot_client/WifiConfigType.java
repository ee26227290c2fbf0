package com.elnolor.lib_iot_client;

public enum WifiConfigType {
    SCM0, SPA, SCM, APM, HK_AP, MQ_AP, MQ_SP, FY_AP;

    /**
     * The constant with this name, or null if none has it.
     */
    public static WifiConfigType getWifiConfigTypeFromName(String name) {
        for (WifiConfigType e : values()) {
            if (e.name().equals(name)) {
                return e;
            }
        }
        return null;
    }
}
