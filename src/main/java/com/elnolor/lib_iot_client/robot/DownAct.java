/*
 * Names two download actions by their wire strings, otaDown and voiceDown.
 */
package com.elnolor.lib_iot_client.robot;

public enum DownAct {

    OTADOWN("otaDown"),

    VOICEDOWN("voiceDown");

    private final String value;

    DownAct(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Matching is exact and case-sensitive; any other string, or null, returns null.
     */
    public static DownAct getEnum(String val) {
        for (DownAct _enum : DownAct.values()) {
            if (_enum.getValue().equals(val)) {
                return _enum;
            }
        }
        return null;
    }
}
