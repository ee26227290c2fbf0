/*
 * Power-off reasons keyed by a code string; getEnum matches codes exactly and case-sensitively,
 * returning null for any unknown or null code.
 */
package com.elnolor.lib_iot_client.robot;

/**
 * 关机原因
 */
public enum PowerOffReason {
    /**
     * 没电关机
     */
    NO_POWER("b");

    private final String type;

    PowerOffReason(String str) {
        type = str;
    }

    public String getValue() {
        return type;
    }

    public static PowerOffReason getEnum(String value) {
        for (PowerOffReason r : PowerOffReason.values()) {
            if (r.getValue().equals(value)) {
                return r;
            }
        }
        return null;
    }
}
