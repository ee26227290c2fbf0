/*
 * Maps each point cleaning state to a one-digit string code, from "0" for IDLE to "4" for
 * CLEAN_FAIL.
 */
package com.elnolor.lib_iot_client.robot;

public enum AirCleanPointState_Enum {
    IDLE("0"), UNCLEAN("1"),
    CLEANING("2"), CLEANED("3"),
    CLEAN_FAIL("4");
    private final String VALUE;

    private AirCleanPointState_Enum(String VALUE) {
        this.VALUE = VALUE;
    }

    public String getValue() {
        return VALUE;
    }

    /**
     * Reverse lookup by linear scan with exact string equality; "5", "" or null match no constant
     * and return null.
     */
    public static AirCleanPointState_Enum getEnum(String value) {
        for (AirCleanPointState_Enum type : values()) {
            if (type.getValue().equals(value)) {
                return type;
            }
        }
        return null;
    }
}
