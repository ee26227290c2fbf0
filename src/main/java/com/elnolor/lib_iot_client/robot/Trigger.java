/*
 * Sources that can start or pause an action, each tied to its short wire code.
 */
package com.elnolor.lib_iot_client.robot;

public enum Trigger {
    APP("a"), // APP
    IR("i"), // 遥控器
    BUTTON("b"), // 机器按键
    SCHEDULE("s"), // 定时
    SCHEDULE_FROM_APP("p"), // 定时，由app发定时下来
    SCHEDULE_FROM_DEVICE("q"), // 定时，由机器自己的定时功能触发
    PAUSE_FROM_BREAK("bp"), // 断点续扫
    PAUSE_FROM_DISTURB("dnd"), // 勿扰
    ERROR("e")
    ;

    private final String value;

    private Trigger(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Linear scan matching the wire code exactly and case-sensitively. An unknown or null code
     * returns null rather than throwing, so callers must handle null.
     */
    public static Trigger getEnum(String value) {
        for (Trigger trigger : values()) {
            if (trigger.getValue().equals(value)) {
                return trigger;
            }
        }
        return null;
    }
}
