/*
 * Clean commands start, pause, resume and stop as one-letter codes. These codes overlap with
 * BuildMapAction, so the enum type decides their meaning, and getEnum returns null for any other
 * code.
 */
package com.elnolor.lib_iot_client.robot;

public enum CleanAction {
    START("s"), PAUSE("p"),
    RESUME("r"), STOP("h");
    private final String VALUE;
    private CleanAction(String VALUE) {
        this.VALUE = VALUE;
    }
    public String getValue() {
        return VALUE;
    }
    public static CleanAction getEnum(String value){
        for(CleanAction e: values()){
            if(e.getValue().equals(value)){
                return e;
            }
        }
        return null;
    }
}
