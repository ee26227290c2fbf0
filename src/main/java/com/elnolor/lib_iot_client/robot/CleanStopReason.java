/*
 * Reasons a clean stopped, each with a one-letter code except WIRE_CHARGING's "wc". The same "wc"
 * appears in CleanStartReason, so the enum type, not the code, fixes the meaning.
 */
package com.elnolor.lib_iot_client.robot;

/**
 * 停止清扫的各种原因
 */
public enum CleanStopReason {
    CLEAN_SUCCESSFUL("s"), BATTERY_LOW("r"),
    STOPPED_BY_APP("a"), STOPPED_BY_IR("i"),
    STOPPED_BY_BUTTON("b"), STOPPED_BY_WARNING("w"),
    STOPPED_BY_NO_DISTURB("f"), STOPPED_BY_CLEARMAP("m"),
    /**
     * 在清扫中、回充中均返回，出现无路径的情况时上报无路径
     */
    STOPPED_BY_NO_PATH("n"),
    /**
     * 不在地图内
     */
    STOPPED_BY_NOT_IN_MAP("u"),
    /**
     * 你被虚拟墙停止了
     */
    STOPPED_BY_VIRTUAL_WALL("v"),
    /**
     * 有线充电中
     */
    WIRE_CHARGING("wc");

    private String value;

    CleanStopReason(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Linear scan comparing whole strings: "w" gives STOPPED_BY_WARNING, never WIRE_CHARGING, and
     * unknown or null input gives null.
     */
    public static CleanStopReason getEnum(String value) {
        for (CleanStopReason e : values()) {
            if (e.getValue().equals(value)) {
                return e;
            }
        }
        return null;
    }

}
