/*
 * Cleaning speed settings carried as lowercase words. getEnum needs the exact spelling, so
 * "Standard" or "STRONG" gives null rather than a constant.
 */
package com.elnolor.lib_iot_client.robot;

/**
 * 清扫模式枚举类
 * */
public enum CleanSpeed {
    STANDARD("standard"), SILENT("silent"), INTELLIGENT("intelligent"), STRONG("strong");
    private final String VALUE;
    private CleanSpeed(String VALUE) {
        this.VALUE = VALUE;
    }
    public String getValue() {
        return VALUE;
    }
    public static CleanSpeed getEnum(String value){
        for(CleanSpeed e: values()){
            if(e.getValue().equals(value)){
                return e;
            }
        }
        return null;
    }
}
