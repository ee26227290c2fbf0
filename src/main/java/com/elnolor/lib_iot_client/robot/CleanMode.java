/*
 * Cleaning modes RANDOM ("R") and PLAN ("S"), the letter prefixes used in CleanInfo.pid. getEnum
 * returns null for any other string, lowercase letters included.
 */
package com.elnolor.lib_iot_client.robot;

/**
 * 清扫方式枚举类
 * */
public enum CleanMode {
    RANDOM("R"), PLAN("S");
    private final String VALUE;

    private CleanMode(String VALUE) {
        this.VALUE = VALUE;
    }

    public String getValue() {
        return VALUE;
    }

    public static CleanMode getEnum(String value) {
        for (CleanMode e : values()) {
            if (e.getValue().equals(value)) {
                return e;
            }
        }
        return null;
    }
}
