/*
 * Schedule origins, each tied to a one-letter code; getEnum finds a value by exact, case-sensitive
 * code match, e.g. "q" gives SCHEDULE_FROM_DEVICE, and returns null for unknown or null codes.
 */
package com.elnolor.lib_iot_client.robot;

/**
 * 预约来源
 */
public enum SchedSource {
    /** 来自App预约 */
    SCHEDULE_FROM_APP("p"),
    /** 来自台控预约 */
    SCHEDULE_FROM_DEVICE("q"),
    /** 来自红外预约 */
    SCHEDULE_FROM_IR("i");

    private final String value;

    SchedSource(String v){
        value = v;
    }

    public String getValue() {
        return value;
    }

    public static SchedSource getEnum(String value) {
        for (SchedSource s : SchedSource.values()) {
            if (s.getValue().equals(value)) {
                return s;
            }
        }
        return null;
    }
}
