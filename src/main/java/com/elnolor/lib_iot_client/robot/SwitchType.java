/*
 * Switch kinds, each tied to the short code used on the wire.
 */
package com.elnolor.lib_iot_client.robot;

public enum SwitchType {
    BLOCK("b"), //勿扰
    SILENT("s"), //静音
    LED("l"), //灯
    BREAKPOINT_CONTINUE("g"), //断点续扫
    CHILD_LOCK("cl"),
    DEEP_SLEEP("ds"),
    SIMPLE_MODE("m"),
    CARPET_STRONG("c"), //地毯增强
    ION_STERILIZE("IonSterilize"), // 离子杀菌
    AIR_DETECTION("ad"), //空气质量检测
    ;

    private String value;

    private SwitchType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Reverse lookup by linear scan over values(). It returns null when no code matches, including
     * for a null argument, so callers must check the result.
     */
    public static SwitchType getEnum(String value)
    {
        for (SwitchType val : SwitchType.values()) {
            if (val.getValue().equals(value)) {
                return val;
            }
        }
        return null;
    }
}
