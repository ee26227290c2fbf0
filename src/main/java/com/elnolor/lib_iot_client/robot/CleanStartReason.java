/*
 * Reasons a clean started, as short codes of which only WIRE_CHARGING uses two letters. getEnum
 * scans in declaration order, matches whole strings, and returns null when nothing matches.
 */
package com.elnolor.lib_iot_client.robot;

/**
 * 开始清扫原因
 */
public enum CleanStartReason {
    APP("a"), IR("i"),
    DEVICE_BUTTON("b"), APP_SCHED("p"),
    DEVICE_SCHED("q"), BREAKPOINT("c"),
    WIRE_CHARGING("wc");
    private String value;

    CleanStartReason(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static CleanStartReason getEnum(String value) {
        for (CleanStartReason e : values()) {
            if (e.getValue().equals(value)) {
                return e;
            }
        }
        return null;
    }
}
