/*
 * Reasons for heading to charge, each carried as a one- or two-letter code. getEnum matches whole
 * strings only, so "wa" gives AUTO_FINISH, "wp" gives SPOT_FINISH, and a bare "w" matches nothing
 * and returns null.
 */
package com.elnolor.lib_iot_client.robot;

/**
 * 返回充电状态枚举类
 * */
public enum ChargeGoingReason {
    APP("a"), IR("i"),
    BUTTON("b"), LOW_BATTERY("r"),
    AUTO_FINISH("wa"), SPOT_FINISH("wp"),
    BORDER_FINISH("ws"), BLOCK_START("d"),
    SCHED_OVER("s"), TIME_OUT("to"),
    ERROR("e"), BUILT_MAP("m");
    private final String VALUE;

    private ChargeGoingReason(String VALUE) {
        this.VALUE = VALUE;
    }

    public String getValue() {
        return VALUE;
    }

    public static ChargeGoingReason getEnum(String value) {
        for (ChargeGoingReason e : values()) {
            if (e.getValue().equals(value)) {
                return e;
            }
        }
        return null;
    }
}
