/*
 * Two-value work state tied to the lowercase strings "working" and "idle".
 */
package com.elnolor.lib_iot_client.robot;

public enum WorkState {

    WORKING("working"),
    IDLE("idle"),

    ;

    private final String value;

    private WorkState(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns null for any string other than those two exact values, including null.
     */
    public static WorkState getEnum(String value)
    {
        for (WorkState val : WorkState.values()) {
            if (val.getValue().equals(value)) {
                return val;
            }
        }
        return null;
    }
}
