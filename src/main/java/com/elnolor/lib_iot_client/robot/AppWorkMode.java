/*
 * App work modes keyed by one-letter codes that are case-sensitive: STANDBY is "I" and CHARGING is
 * "i", so they map to different modes.
 */
package com.elnolor.lib_iot_client.robot;

/**
 * A65 app状态枚举类
 * */
public enum AppWorkMode {
    GOING_CHARGE("g"), CHARGING("i"),
    CLEANING("c"), CLEAN_PAUSE("p"),
    IR("r"), ERROR("e"),
    STANDBY("I"), UNKNOW("u");
    private final String VALUE;
    private AppWorkMode(String VALUE){
        this.VALUE = VALUE;
    }
    public String getValue(){
        return VALUE;
    }
    /**
     * Compares whole strings with equals, so "I" gives STANDBY, "i" gives CHARGING, and any
     * unlisted letter or null gives null.
     */
    public static AppWorkMode getEnum(String value){
        for(AppWorkMode e:values()){
            if(e.getValue().equals(value)){
                return e;
            }
        }
        return null;
    }
}
