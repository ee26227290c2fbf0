/*
 * Pause reasons with the codes "bp" and "dnd". getEnum compares whole strings, so any other value,
 * including "b" or null, returns null.
 */
package com.elnolor.lib_iot_client.robot;

/**
 * 暂停原因
 */
public enum CleanPauseReason {
    PAUSE_FROM_BREAK("bp"), PAUSE_FROM_DISTURB("dnd");

    private String value;

    CleanPauseReason(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static CleanPauseReason getEnum(String value) {
        for (CleanPauseReason e : values()) {
            if (e.getValue().equals(value)) {
                return e;
            }
        }
        return null;
    }
}
