package com.elnolor.lib_iot_client.robot;

/**
 * Map layer, sent as the "tp" attribute of GetMapM and PullMP. ST is the Wi-Fi signal-strength map.
 */
public enum MapType {
    ST("st");
    private final String VALUE;
    private MapType(String VALUE) {
        this.VALUE = VALUE;
    }
    public String getValue() {
        return VALUE;
    }
}
