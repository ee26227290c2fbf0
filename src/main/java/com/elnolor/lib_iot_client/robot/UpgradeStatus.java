/*
 * Firmware upgrade stages, each mapped to its lowercase wire string.
 */
package com.elnolor.lib_iot_client.robot;

public enum UpgradeStatus {

    IDLE("idle"),
    DOWNLOADING("downloading"),
    UPGRADING("upgrading"),
    FAIL("fail"),
    SUCCESS("success"),
    ;

    private final String value;

    private UpgradeStatus(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Exact string match over values(); an unmatched or null string yields null.
     */
    public static UpgradeStatus getEnum(String value)
    {
        for (UpgradeStatus val : UpgradeStatus.values()) {
            if (val.getValue().equals(value)) {
                return val;
            }
        }
        return null;
    }
}
