/*
 * Clean types named by mixed-case strings such as "singleRoom" and "SpotArea". getEnum matches
 * them exactly, so callers such as CleanDataUtil get null, not UNKNOWN, for an unlisted or
 * differently cased type.
 */
package com.elnolor.lib_iot_client.robot;

public enum CleanType {
    AUTO("auto"), BORDER("border"),
    SINGLE_ROOM("singleRoom"), SPOT_AREA("SpotArea"),
    CUSTOM_AREA("CustomArea"), IR("IR"),
    SPOT("spot"), STOP("stop"),
    UNKNOWN("UNKONW");
    private final String VALUE;
    private CleanType(String VALUE) {
        this.VALUE = VALUE;
    }
    public String getValue() {
        return VALUE;
    }
    public static CleanType getEnum(String value){
        for(CleanType e: values()){
            if(e.getValue().equals(value)){
                return e;
            }
        }
        return null;
    }
}
