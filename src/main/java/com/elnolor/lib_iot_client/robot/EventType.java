/*
 * Maps the numeric string codes "1" to "16" found in device event reports onto named constants,
 * the type EcoRobotListener.onEvent receives; getEnum does the reverse lookup.
 */
package com.elnolor.lib_iot_client.robot;

public enum EventType {

    SCHED_START_IN_CLEANING("1"),
    SCHED_START_LOW_BATTERY("2"),
    SCHED_START_IN_BLOCK("3"),
    SCHED_START_IN_IR("4"),
    SCHED_START_IN_ERROR("5"),
    MAP_BUILT_COMPLETE("6"),
    CHARGE_GOING_FAIL("7"),
    RECOVERY_MAP_FAIL("8"),
    SCHED_START_IN_WIRE_CHARGING("9"),
    SCHED_START_IN_BUILDING_MAP("10"),
    DEVICE_OUT_TRACE("11"),
    REPEAD_BUILD_MAP("12"),
    MOVE_TO_CHARGE_RECOVERY_MAP("13"),
    NO_MAP_PURITY("14"),
    WORK_FINISH_CHANGE_TO_SPOT_PURITY("15"),
    LOW_BATTERY_CHANGE_TO_SPOT_PURITY("16");

    private final String value;

    EventType(String val) {
        this.value = val;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * Linear scan with case-sensitive String.equals; a code with no match, null or space-padded
     * included, returns null, so check before switching on the result.
     */
    public static EventType getEnum(String value){
        for(EventType v : values()){
            if(v.getValue().equals(value)){
                return v;
            }
        }

        return null;  
    }
}
