/*
 * Charge states keyed by string codes. GOING is the only constant that accepts two spellings; all
 * the others keep the unmatched default in value2.
 */
package com.elnolor.lib_iot_client.robot;

/**
 * 返回充电状态枚举类
 * */
public enum ChargeState {
    GOING("Going","going"), SLOT_CHARGING("SlotCharging"),
    WIRE_CHARGING("WireCharging"), IDLE("Idle"),
    UNKNOWN("unknown");
    private String value1;
    private String value2="xxx";//之所以赋值一个不可能的值，是因为只有going状态有两个可能

    ChargeState(String value){
        this.value1 = value;
    }

    ChargeState(String value1,String value2) {
        this.value1 = value1;
        this.value2 = value2;
    }

    public String getValue1() {
        return value1;
    }
    public String getValue2() {
        return value2;
    }
    /**
     * Returns the first constant whose value1 or value2 equals the input, so "Going" and "going"
     * both give GOING. The match is case-sensitive, so "idle" gives null while "Idle" gives IDLE,
     * and null input also gives null.
     */
    public static ChargeState getEnum(String value){
        for(ChargeState e: values()){
            if(e.getValue1().equals(value) || e.getValue2().equals(value)){
                return e;
            }
        }
        return null;
    }


}
