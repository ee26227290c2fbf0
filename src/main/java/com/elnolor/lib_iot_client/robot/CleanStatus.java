/*
 * Clean run states: cleaning, paused, halted, or UNKNOW, whose code is the word "unknow". getEnum
 * returns null rather than UNKNOW for codes it does not know.
 */
package com.elnolor.lib_iot_client.robot;

/**
 * 清洁状态枚举类
 * */
public enum CleanStatus {
    CLEANNING("s"), PAUSED("p"), HALTED("h"), UNKNOW("unknow");
    private final String VALUE;
    private CleanStatus(String VALUE) {
        this.VALUE = VALUE;
    }
    public String getValue() {
        return VALUE;
    }
    public static CleanStatus getEnum(String value){
        for(CleanStatus type: values()){
            if(type.getValue().equals(value)){
                return type;
            }
        }
        return null;
    }
}
